/*
 * Contract for turning a plain byte array into its encrypted bytes.
 */
package com.fenrevan.finaassistant.common.cipher;

public interface Encrypt {

    byte[] encrypt(byte[] bytes);
}
