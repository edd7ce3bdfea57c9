/*
 * Server reply to adding an avatar, carrying the created Avatar in Result.
 */
package com.fenrevan.finaassistant.ui.userimage.bean;

import java.io.Serializable;

public class AddHeadResult implements Serializable {
    public boolean Status;
    public String StatusCode;
    public String Message;
    public GetAvatar.Avatar Result;
}
