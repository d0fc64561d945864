/*
 * Single-method contract that turns a value into an encoded string.
 */
package com.norderio.base.encrypt;

public interface IEncrypt<T> {
    String encrypt(T plainText);
}
