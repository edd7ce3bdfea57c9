/*
 * An empty class, declaring no fields, methods or behavior.
 */
package com.fenrevan.finaassistant.wxapi;

public class YXEntryActivity {
}
