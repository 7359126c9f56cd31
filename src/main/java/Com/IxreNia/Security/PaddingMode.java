/*
 * Six named ways of padding a message, including no padding at all.
 */
package Com.IxreNia.Security;

/**
 * 报文补位模式
 */
public enum PaddingMode {
    None, PKCS7, ANSIX923, ISO10126, ISO7816, Zeros
}
