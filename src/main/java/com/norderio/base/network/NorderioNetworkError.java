/*
 * Checked exception carrying only a message, handed to NetworkListener.onError.
 */
package com.norderio.base.network;

public class NorderioNetworkError  extends Exception{
    public NorderioNetworkError(String message) {
        super(message);
    }
}
