/*
 * Abstract base joining the Encrypt and Decrypt byte-array contracts, adding nothing itself.
 */
package com.fenrevan.finaassistant.common.cipher;

public abstract class Cipher implements Encrypt, Decrypt {

}
