package com.norderio.base.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptMd5 implements IEncrypt<Object> {

    @Override
    public String encrypt(Object plainText) {
        return encrypt(plainText, "MD5");
    }

    /**
     * Hashes with the named MessageDigest algorithm (also used by EncryptSha1). A File is hashed by
     * its content; a text, or a number's String.valueOf text, by its UTF-8 bytes. A null input
     * throws at toString.
     */
    static String encrypt(Object plainText, String algorithm) {
        String ret;
        if (plainText instanceof File) {
            ret = EncryptMd5.getDigest((File) plainText, algorithm);
        } else if (plainText instanceof String) {
            ret = EncryptMd5.digest(((String) plainText).getBytes(UTF_8), algorithm);
        } else if (plainText instanceof Integer || plainText instanceof Float
                || plainText instanceof Double || plainText instanceof Long) {
            ret = EncryptMd5.digest(String.valueOf(plainText)
                    .getBytes(UTF_8), algorithm);
        } else {
            ret = EncryptMd5.digest(plainText.toString().getBytes(UTF_8), algorithm);
        }
        return ret;
    }

    /**
     * Every Java platform has MD5 and SHA-1, so an unknown algorithm is a programming error.
     */
    private static String digest(byte[] bytes, String algorithm) {
        try {
            return byteToHexString(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    final static char[] hexdigits = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The file is read in 2048-byte chunks and the stream is always closed. Any failure returns
     * null instead of throwing.
     */
    static String getDigest(File file, String algorithm) {
        FileInputStream fis = null;
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            fis = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            ret = byteToHexString(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
            }
        }
        return ret;
    }

    /**
     * Turns every byte into two lowercase hex characters (a 16-byte MD5 gives 32). The &
     * 0xf drops the sign-extended bits: byte -85 becomes int 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, &
     * 0xf gives 0xA, so the output is "ab".
     */
    private static String byteToHexString(byte[] bytes) {
        char chars[] = new char[bytes.length * 2];
        int k = 0;
        // 表示转换结果中对应的字符位置
        for (int i = 0; i < bytes.length; i++) {
            // 从第一个字节开始，对摘要的每一个字节
            byte b = bytes[i];
            // 取第 i 个字节
            chars[k++] = hexdigits[b >>> 4 & 0xf];
            // 取字节中高 4 位的数字转换
            // >>> 为逻辑右移，将符号位一起右移
            chars[k++] = hexdigits[b & 0xf];
            // 取字节中低 4 位的数字转换
        }
        return new String(chars);
    }
}
