/*
 * Turns an annotated entity into an HTTP request and runs it on a pool of three threads. connect
 * reads the entity's NorderioNetWorkParameter and creates the named UrlBuilder, which parses the
 * entity into a url and parameters. A Request sends them with HttpURLConnection, converts the body
 * by the listener's type and posts the result or a NorderioNetworkError to the main thread. The
 * Cancelable that connect returns shares the Request's volatile flag and connection with the
 * worker thread, so it can both drop delivery and break off a transfer in progress.
 */
package com.norderio.base.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends the request an entity declares through NorderioNetWorkParameter on a background thread
 * and hands the answer to the listener on the main thread.
 */
public class NorderioNetwork {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static final String CRLF = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static NorderioNetwork sInstance;

    /**
     * At most three requests run at once; later ones wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    public static synchronized NorderioNetwork getInstance() {
        if (sInstance == null) {
            sInstance = new NorderioNetwork();
        }
        return sInstance;
    }

    /**
     * The entity is read at once by the annotation's builder. The listener later gets, on the main
     * thread, a JSONObject, the bytes or the text as its class asks (a plain NetworkListener gets
     * the text), or a NorderioNetworkError; after cancel() it gets nothing.
     */
    public NetworkListener.Cancelable connect(UrlDeclaredEntity entity, NetworkListener listener) {
        // The entity's class must carry this annotation; it gives the host, method, multipart flag
        // and builder class.
        NorderioNetWorkParameter parameter = entity.getClass().getAnnotation(NorderioNetWorkParameter.class);
        UrlBuilder builder;
        try {
            // The builder class needs a public no-argument constructor; any reflection failure is
            // thrown to the caller before anything is queued.
            builder = parameter.bulder().getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + parameter.bulder(), e);
        }
        builder.parse(entity, parameter);
        final Request request = new Request(builder, parameter, listener);
        final Future<?> future = mExecutor.submit(request);
        return new NetworkListener.Cancelable() {
            @Override
            public void cancel() {
                // Set first, so a result already posted to the main thread is dropped even when
                // the worker has finished.
                request.mCancelled = true;
                // Interrupts a running worker, or keeps a still-queued request from ever starting.
                future.cancel(true);
                // Disconnecting breaks off a blocking socket read or write, which the interrupt
                // alone does not end.
                HttpURLConnection connection = request.mConnection;
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }

    private static class Request implements Runnable {
        private final String mUrl;
        private final Map<String, Object> mParameters;
        private final NorderioNetWorkParameter mParameter;
        private final NetworkListener mListener;
        /**
         * Bound to the main looper, so deliveries run on the main thread whichever worker posts
         * them.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /** Read on the main thread right before delivery, so nothing follows a cancel() made there. */
        volatile boolean mCancelled;
        /**
         * Written by send on the worker thread and read by cancel on another; volatile makes the
         * new connection visible there.
         */
        volatile HttpURLConnection mConnection;

        Request(UrlBuilder builder, NorderioNetWorkParameter parameter, NetworkListener listener) {
            mUrl = builder.getUrl();
            mParameters = builder.getParameters();
            mParameter = parameter;
            mListener = listener;
        }

        @Override
        public void run() {
            // A result and a failure travel as one Object; delivery tells them apart by type.
            Object result;
            try {
                result = convert(send());
            } catch (NorderioNetworkError e) {
                result = e;
            }
            final Object answer = result;
            mHandler.post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (mCancelled) {
                        return;
                    }
                    if (answer instanceof NorderioNetworkError) {
                        mListener.onError((NorderioNetworkError) answer);
                    } else {
                        mListener.onResult(answer);
                    }
                }
            });
        }

        /**
         * A multipart request is always a POST; otherwise "get" puts the parameters in the query
         * and anything else posts them as a form. Returns the body of a 2xx answer.
         */
        private byte[] send() throws NorderioNetworkError {
            // A builder that found no url for the host ends here, reported to the listener rather
            // than thrown.
            if (mUrl == null) {
                throw new NorderioNetworkError("no url for host \"" + mParameter.host() + "\"");
            }
            // Multipart overrides the method; the comparison ignores case, so "GET" counts too.
            boolean get = !mParameter.multipart() && "get".equalsIgnoreCase(mParameter.method());
            try {
                String query = mParameter.multipart() ? null : formEncode();
                // With no parameters a GET url ends in a bare "?".
                mConnection = (HttpURLConnection) new URL(get ? mUrl + "?" + query : mUrl).openConnection();
                mConnection.setConnectTimeout(TIMEOUT);
                mConnection.setReadTimeout(TIMEOUT);
                if (!get) {
                    mConnection.setRequestMethod("POST");
                    mConnection.setDoOutput(true);
                    if (mParameter.multipart()) {
                        // The current time in milliseconds follows "norderio"; part contents are
                        // written raw, so this text must not occur inside them.
                        String boundary = "norderio" + System.currentTimeMillis();
                        mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        writeMultipart(mConnection.getOutputStream(), boundary);
                    } else {
                        mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = mConnection.getOutputStream();
                        out.write(query.getBytes(UTF_8));
                        out.close();
                    }
                }
                int status = mConnection.getResponseCode();
                // Only 2xx succeeds: 200 or 204 pass, while 304 or 404 become an error naming the
                // status.
                if (status / 100 != 2) {
                    throw new NorderioNetworkError("HTTP status " + status + " from " + mUrl);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = mConnection.getInputStream();
                copy(in, body);
                in.close();
                return body.toByteArray();
            } catch (IOException e) {
                throw new NorderioNetworkError("request to " + mUrl + " failed: " + e);
            } finally {
                // Runs on success and failure alike, so the connection is released before the
                // result is posted.
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            }
        }

        /**
         * Keys and values are UTF-8 URL-encoded and joined with '&' in map order; e.g. name "a b"
         * and id "7&8" give "name=a+b&id=7%268". A File goes as its path text.
         */
        private String formEncode() throws IOException {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            return query.toString();
        }

        /**
         * Each parameter is a part; a File goes as a file part with its name and content.
         */
        private void writeMultipart(OutputStream out, String boundary) throws IOException {
            for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
                Object value = entry.getValue();
                StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                        .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
                if (value instanceof File) {
                    head.append("; filename=\"").append(((File) value).getName()).append('"').append(CRLF)
                            .append("Content-Type: application/octet-stream");
                }
                // CRLF twice ends the part's headers before its content.
                out.write(head.append(CRLF).append(CRLF).toString().getBytes(UTF_8));
                if (value instanceof File) {
                    // Streamed from disk in 4096-byte chunks rather than read whole into memory.
                    InputStream in = new FileInputStream((File) value);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write(String.valueOf(value).getBytes(UTF_8));
                }
                out.write(CRLF.getBytes(UTF_8));
            }
            out.write(("--" + boundary + "--" + CRLF).getBytes(UTF_8));
            out.close();
        }

        /**
         * Turns the body into what the listener's class takes, off the main thread.
         */
        private Object convert(byte[] body) throws NorderioNetworkError {
            // Tested first, so a listener that is also a JsonListener still gets the bytes.
            if (mListener instanceof NetworkListener.RawDataListener) {
                return body;
            }
            // Decoded as UTF-8 whatever charset the server declares.
            String text = new String(body, UTF_8);
            try {
                // Parsed on the worker thread, so a malformed answer reaches onError instead of
                // failing on the main thread.
                return mListener instanceof NetworkListener.JsonListener ? new JSONObject(text) : text;
            } catch (JSONException e) {
                throw new NorderioNetworkError("answer from " + mUrl + " is not JSON: " + e.getMessage());
            }
        }

        /**
         * Copies until end of stream; the callers close both streams.
         */
        private static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }
}
