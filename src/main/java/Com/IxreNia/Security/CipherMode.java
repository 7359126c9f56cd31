package Com.IxreNia.Security;

/**
 * 加解密模式. Values from ECBCTS up are the ciphertext-stealing modes.
 */
public enum CipherMode {
    ECB, CBC, CFB, OFB, PCBC, CTR, ECBCTS, CBCCTS;

    public int getValue() {
        return ordinal();
    }
}
