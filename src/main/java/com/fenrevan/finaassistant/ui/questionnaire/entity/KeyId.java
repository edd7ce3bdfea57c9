/*
 * Mutable, serializable group of two key/id couples. The constructor sets all four values, and
 * each can later be read or replaced on its own through its getter and setter.
 */
package com.fenrevan.finaassistant.ui.questionnaire.entity;

import java.io.Serializable;

/**
 * No equals or hashCode is declared, so two instances with equal fields are still different keys
 * in sets and maps.
 */
public class KeyId implements Serializable {
    private String firstKey;
    private String firstId;
    private String secondKey;
    private String secondId;

    /**
     * The four values are stored exactly as passed, including nulls. No check ties a key to its
     * id.
     */
    public KeyId(String firstKey, String firstId, String secondKey, String secondId) {
        this.firstKey = firstKey;
        this.firstId = firstId;
        this.secondKey = secondKey;
        this.secondId = secondId;
    }

    public String getFirstKey() {
        return firstKey;
    }

    public String getFirstId() {
        return firstId;
    }

    public String getSecondKey() {
        return secondKey;
    }

    public String getSecondId() {
        return secondId;
    }

    public void setFirstKey(String firstKey) {
        this.firstKey = firstKey;
    }

    public void setFirstId(String firstId) {
        this.firstId = firstId;
    }

    public void setSecondKey(String secondKey) {
        this.secondKey = secondKey;
    }

    public void setSecondId(String secondId) {
        this.secondId = secondId;
    }
}
