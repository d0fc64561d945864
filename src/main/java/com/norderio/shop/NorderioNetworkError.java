/*
 * Checked exception for network failures that carries only a detail message.
 */
package com.norderio.shop;

/**
 *
 * 网络错误, 并且封装消息
 */

public class NorderioNetworkError extends Exception {
    public NorderioNetworkError(String detailMessage) {
        super(detailMessage);
    }
}
