package com.norderio.base.encrypt;

public class EncryptSha1 implements IEncrypt<Object> {

    @Override
    public String encrypt(Object plainText) {
        String ret = null;
        return ret;
    }
}
