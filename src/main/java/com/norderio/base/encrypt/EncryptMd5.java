package com.norderio.base.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class EncryptMd5 implements IEncrypt<Object> {

    /**
     * A File is hashed by its content, and numbers use their String.valueOf text. A null input
     * throws at toString.
     */
    @Override
    public String encrypt(Object plainText) {
        String ret;
        if (plainText instanceof File) {
            ret = EncryptMd5.getMD5((File) plainText);
        } else if (plainText instanceof String) {
            ret = EncryptMd5.byteToHexString(((String) plainText).getBytes());
        } else if (plainText instanceof Integer || plainText instanceof Float
                || plainText instanceof Double || plainText instanceof Long) {
            ret = EncryptMd5.byteToHexString(String.valueOf(plainText)
                    .getBytes());
        } else {
            ret = EncryptMd5.byteToHexString(plainText.toString().getBytes());
        }
        return ret;
    }

    final static char[] hexdigits = new char[]{'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * The file is read in 2048-byte chunks and the stream is always closed. Any failure returns
     * null instead of throwing.
     */
    static String getMD5(File file) {
        FileInputStream fis = null;
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            byte[] b = md.digest();
            ret = byteToHexString(b);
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
     * Turns the first 16 bytes into 32 lowercase hex characters; fewer than 16 bytes throws. The &
     * 0xf drops the sign-extended bits: byte -85 becomes int 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, &
     * 0xf gives 0xA, so the output is "ab".
     */
    private static String byteToHexString(byte[] tmp) {
        char strs[] = new char[32];
        // 用字节表示就是 16 个字节
        int k = 0;
        // 表示转换结果中对应的字符位置
        for (int i = 0; i < 16; i++) {
            // 从第一个字节开始，对 MD5 的每一个字节
            byte byte0 = tmp[i];
            // 取第 i 个字节
            strs[k++] = hexdigits[byte0 >>> 4 & 0xf];
            // 取字节中高 4 位的数字转换
            // >>> 为逻辑右移，将符号位一起右移
            strs[k++] = hexdigits[byte0 & 0xf];
            // 取字节中低 4 位的数字转换
        }
        String s = new String(strs);
        return s;
    }
}
