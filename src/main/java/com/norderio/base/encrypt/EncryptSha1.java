package com.norderio.base.encrypt;

/**
 * SHA-1 of a text, a number or a file's content as 40 lowercase hex characters, hashed the way
 * EncryptMd5 hashes.
 */
public class EncryptSha1 implements IEncrypt<Object> {

    @Override
    public String encrypt(Object plainText) {
        return EncryptMd5.encrypt(plainText, "SHA-1");
    }
}
