/*
 * Maps an encryption style to an IEncrypt implementation; MD5 returns an EncryptMd5, and every
 * other style returns null.
 */
package com.norderio.base.encrypt;

public class EncryptFactory {

    public enum EncryptStyle {
        MD5, DES, RSA, HASH, AES, SHA_1, HMAC
    }

    public static IEncrypt createInstance(EncryptStyle encrypt) {
        IEncrypt ret = null;
        switch (encrypt) {
            case MD5:
                ret = new EncryptMd5();
                break;
            default:
                break;
        }
        return ret;
    }
}
