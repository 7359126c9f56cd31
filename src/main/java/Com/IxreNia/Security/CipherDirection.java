/*
 * Two-valued enum telling a cipher transform whether to encrypt or decrypt.
 */
package Com.IxreNia.Security;

/**
 * 变换方式
 */
public enum CipherDirection {
    Encryption, Decryption
}
