/*
 * Contract for turning an encrypted byte array back into its plain bytes.
 */
package com.fenrevan.finaassistant.common.cipher;

public interface Decrypt {

    byte[] decrypt(byte[] bytes);
}
