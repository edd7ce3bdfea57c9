/*
 * Describes an image file by name, path and size in bytes, plus a selection flag.
 */
package com.fenrevan.finaassistant.ui.userimage.bean;

public class MobileImage {
    public String fileName;
    public String path;
    public long size;

    public boolean isSelect;
}
