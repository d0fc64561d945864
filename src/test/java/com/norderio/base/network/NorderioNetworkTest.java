/*
 * Sends requests through NorderioNetwork.getInstance().connect to the local ShopServer and checks
 * what reaches the listener. Every listener in the class writes whatever it hears, a result or an
 * error, into the shared heard list, and send clears that list, connects and waits for the first
 * entry. The tests check that the listener's class decides the result's type, that an inner-class
 * entity's parameters leave out its outer reference, and that a 400 status, a stopped server and a
 * cancelled request each behave as expected. The URL configuration is loaded before every test.
 */
package com.norderio.base.network;

import com.norderio.shop.ShopTestCase;
import com.norderio.shop.download.DownloadManager;
import com.norderio.shop.feedback.FeedbackEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.ShopServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Beyond the app's own requests: the answer is typed by the listener's class, an inner
 * class's entity sends only its own fields, every failure reaches onError, a cancelled request
 * calls back nothing.
 */
public class NorderioNetworkTest extends ShopTestCase {

    /**
     * Both onError and onResult append here. heard.get(0) belongs to the current request only
     * because each request clears the list before it connects.
     */
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void loadUrls() {
        // Runs before each test, so the configuration is loaded with that test's context before
        // any connect call.
        UrlConfiguration.loadUrlConfiguration(context);
    }

    @Test
    public void answerIsTypedByTheListenersClass() throws Exception {
        // ProductPage is sent three times and only the listener changes. A StringListener gets the
        // page as text.
        String page = (String) send(new ProductPage(), new NetworkListener.StringListener() {
            public void onError(NorderioNetworkError e) { heard.add(e); }
            public void onResult(String result) { heard.add(result); }
        });
        assertTrue(page, page.contains("<button id=\"buy\">"));
        // A RawDataListener gets the body bytes. They equal the string's UTF-8 bytes, so the
        // string form is the UTF-8 decoding of the same body.
        assertArrayEquals(page.getBytes(UTF_8), (byte[]) send(new ProductPage(), new NetworkListener.RawDataListener() {
            public void onError(NorderioNetworkError e) { heard.add(e); }
            public void onResult(byte[] result) { heard.add(result); }
        }));
        // A JsonListener fails to parse HTML, so send returns the NorderioNetworkError from
        // onError instead of a result.
        assertTrue("HTML is no JSON", send(new ProductPage(), json()) instanceof NorderioNetworkError);

        // An instance of an inner class keeps a reference to its enclosing DownloadManager. parse
        // has to leave that reference out of the parameters.
        UrlDeclaredEntity check = new DownloadManager(context).new DownloadCheckParameter();
        DefaultUrlBuilder builder = new DefaultUrlBuilder();
        // parse reads the entity together with its own class annotation and fills getParameters().
        builder.parse(check, check.getClass().getAnnotation(NorderioNetWorkParameter.class));
        assertEquals("no outer reference, no empty field", "{platform=android}", builder.getParameters().toString());
        // Sent for real, the same entity gets a JSON answer whose isLatest is false.
        assertFalse(((JSONObject) send(check, json())).getBoolean("isLatest"));
    }

    @Test
    public void failuresReachOnErrorAndACancelledRequestIsSilent() throws Exception {
        FeedbackEntity entity = new FeedbackEntity();
        // An entity with no fields set is refused by the server. The 400 status shows up in the
        // error message.
        NorderioNetworkError status = (NorderioNetworkError) send(entity, json());
        assertTrue(status.getMessage(), status.getMessage().contains("400"));

        // With categoryId set the request is accepted. heard is cleared by hand because send would
        // wait for a callback that must never come.
        entity.categoryId = "3";
        heard.clear();
        NetworkListener.Cancelable request = NorderioNetwork.getInstance().connect(entity, json());
        // Polls every 5 ms until the server has the feedback, so the cancel comes after the
        // request reached the server.
        while (server.getFeedback().isEmpty()) {
            Thread.sleep(5);
        }
        request.cancel();
        // Waiting on the clock lets a full second pass, which gives any late callback time to land
        // in heard.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertTrue(heard.isEmpty());

        // After the stop the connection itself fails, and that failure too has to arrive through
        // onError.
        server.stop();
        server = null;
        assertTrue(send(entity, json()) instanceof NorderioNetworkError);
    }

    /** Sends the entity and waits for what the listener hears. */
    private Object send(UrlDeclaredEntity entity, NetworkListener listener) {
        // Clearing first keeps an earlier request's callbacks out of the result. Only the first
        // callback is returned.
        heard.clear();
        NorderioNetwork.getInstance().connect(entity, listener);
        waitUntil(() -> !heard.isEmpty());
        return heard.get(0);
    }

    private NetworkListener json() {
        // A new JsonListener on each call, all writing into the same heard list.
        return new NetworkListener.JsonListener() {
            public void onError(NorderioNetworkError e) { heard.add(e); }
            public void onResult(JSONObject result) { heard.add(result); }
        };
    }

    /** A GET of the server stand-in's HTML page of product p01. */
    @NorderioNetWorkParameter(host = "page", method = "get", bulder = PageUrl.class)
    public static class ProductPage implements UrlDeclaredEntity {
    }

    public static class PageUrl extends DefaultUrlBuilder {
        @Override
        public String getUrl() {
            // getUrl returns a fixed address on the server's port, so ProductPage's URL does not
            // depend on its host value.
            return "http://127.0.0.1:" + ShopServer.PORT + "/products/p01.html";
        }
    }
}
