/*
 * Holds only the text of the authorization terms, in Content.
 */
package com.fenrevan.finaassistant.entity;

import java.io.Serializable;

/**
 * 最新的电子授权条款
 */
public class Authorize implements Serializable {
    public String Content;
}
