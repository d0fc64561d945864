/*
 * Searches the red picture and takes the similarity grid as the first child of the result's pager,
 * then opens a product. The detail page's WebView is worked through its Robolectric shadow: the
 * last loaded url, the WebViewClient called by hand, the last evaluated JavaScript and the
 * interface registered as "obtain". The evaluated script is compared with what the start stored in
 * prefs "name", read through script(). Buying and script errors are checked as analytics lines.
 */
package com.norderio.shop;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.page.ProductDetailFragment;
import com.norderio.shop.page.item.RadioSearchItem.RadioProduct;
import com.norderio.shop.page.web.NorderioWebViewClient.JavaScriptClickCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product's page in the WebView with its retailer's monitor script and the "obtain" bridge;
 * the Taobao button and Taobao mode only for taobao/tmall products.
 */
public class ProductDetailTest extends ShopTestCase {

    @Test
    public void taobaoProductPageRunsTheStoredScriptAndLogsTheBuy() throws Exception {
        NorderioActivity activity = home();
        GridView grid = similarityPage(search(activity, 0xFFC81E1E));
        // The red dress p01 (taobao, 129.00) heads the result.
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout1).findViewById(R.id.iv).performClick());
        idle();
        NorderioFragment detail = top(activity);
        assertEquals(ProductDetailFragment.class, detail.getClass());
        WebView web = (WebView) detail.getView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        String url = "http://127.0.0.1:" + ShopServer.PORT + "/products/p01.html";
        assertEquals(url, shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // The shadow loads nothing, so onPageFinished is called directly, and the script it
        // evaluates must contain the one stored for the product's retailer.
        client.onPageFinished(web, url);
        assertTrue(shadow.getLastEvaluatedJavascript().contains(script("taobao")));
        // For this product, links in the retailer's own scheme are taken over (true), while plain
        // http links load normally.
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/products/p02.html"));

        ((JavaScriptClickCallback) shadow.getJavascriptInterface("obtain")).onClick();
        String buy = analytics().get(analytics().size() - 1);
        // The price and retailer match p01, and poi is logged as null.
        assertTrue(buy, buy.startsWith("onEvent 10062 {") && buy.contains("poi=null")
                && buy.contains("price=129.00") && buy.contains("retailer=taobao"));

        View taobao = detail.getView().findViewById(R.id.right);
        assertTrue(taobao.isShown());
        assertEquals(context.getString(R.string.go_to_taobao), ((TextView) taobao.findViewById(R.id.right_text)).getText().toString());
        click(activity, R.id.right);
        assertEquals(context.getString(R.string.no_taobao), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jdProductHasNoTaobaoModeAndScriptErrorsAreReportedOnceAfterNavigation() throws Exception {
        NorderioActivity activity = home();
        GridView grid = similarityPage(search(activity, 0xFFC81E1E));
        // The scan starts at index 3 and needs a product with retailer jd at that index or later.
        int jd = 3;
        while (!"jd".equals(((RadioProduct) grid.getAdapter().getItem(jd)).getProduct().getRetailer())) {
            jd++;
        }
        // performItemClick with a null view opens the product through the grid's item listener
        // instead of the image.
        grid.performItemClick(null, jd, 0);
        idle();
        View page = top(activity).getView();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(((RadioProduct) grid.getAdapter().getItem(jd)).getProduct().getProductUrl(), shadow.getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.right).isShown());
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains(script("jd")));

        JavaScriptClickCallback obtain = (JavaScriptClickCallback) shadow.getJavascriptInterface("obtain");
        // The history's current entry is the product page itself.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        obtain.onError("jd: first"); // on the product page itself: not reported
        idle(); // the report is posted to the UI thread
        // Following a link moves history off the product page; of the two errors that follow, only
        // the first is expected in the log.
        shadow.pushEntryToHistory("http://127.0.0.1:" + ShopServer.PORT + "/cart.html"); // a link followed
        obtain.onError("jd: buy button not found");
        obtain.onError("jd: again");
        idle();
        String errors = "";
        // All 10061 lines are joined; finding no second "onEvent" after index 0 proves there is
        // exactly one.
        for (String line : analytics()) {
            errors += line.startsWith("onEvent 10061 ") ? line : "";
        }
        assertTrue(errors, errors.startsWith("onEvent 10061 {") && errors.contains("error=jd: buy button not found")
                && errors.indexOf("onEvent", 1) < 0);
    }

    private static GridView similarityPage(NorderioFragment result) {
        return (GridView) ((ViewGroup) result.getView().findViewById(R.id.viewpager)).getChildAt(0);
    }

    /** The retailer's monitor script as the start stored it. */
    private String script(String retailer) {
        // The default text cannot be part of any evaluated script, so a missing entry fails the
        // contains check.
        return context.getSharedPreferences("name", 0).getString(retailer, "no script stored");
    }
}
