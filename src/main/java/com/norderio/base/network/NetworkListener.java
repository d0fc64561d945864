/*
 * Defines a generic callback that receives either a NorderioNetworkError or a typed result. It
 * also holds a Cancelable handle and three abstract adapters that fix the result type to raw
 * bytes, a String or a JSONObject. Each adapter only redeclares both methods as abstract, so every
 * subclass must implement onError and onResult itself.
 */
package com.norderio.base.network;

import org.json.JSONObject;

public interface NetworkListener<T> {
    void onError(NorderioNetworkError e);

    void onResult(T result);

    interface Cancelable {
        void cancel();
    }

    abstract class RawDataListener implements NetworkListener<byte[]> {
        @Override
        public abstract void onError(NorderioNetworkError e);

        @Override
        public abstract void onResult(byte[] result);

    }

    abstract class StringListener implements NetworkListener<String> {
        @Override
        public abstract void onError(NorderioNetworkError e);

        @Override
        public abstract void onResult(String result);

    }

    abstract class JsonListener implements NetworkListener<JSONObject> {
        @Override
        public abstract void onError(NorderioNetworkError e);

        @Override
        public abstract void onResult(JSONObject result);
    }
}
