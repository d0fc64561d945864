package com.norderio.shop.page.web;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs a retailer's monitor script in each loaded page and, in Taobao mode, keeps the WebView
 * from following links it can't open.
 */
public class NorderioWebViewClient extends WebViewClient {

    /**
     * The Java side that a monitor script reaches under the interface name.
     */
    public interface JavaScriptClickCallback {
        /** The page's buy button was pressed. */
        void onClick();

        /** The monitor script failed. */
        void onError(String error);
    }

    private String mInterfaceName;
    private String mMonitorJs;
    private boolean mTaobao;

    /**
     * The name the page's JavaScript interface is registered under.
     */
    public void setInterfaceName(String interfaceName) {
        mInterfaceName = interfaceName;
    }

    public void setMonitorJs(String monitorJs) {
        mMonitorJs = monitorJs;
    }

    /**
     * Taobao pages redirect to the Taobao app's own schemes (e.g. taobao://); in Taobao mode such
     * links are not followed and the page stays.
     */
    public void setTaobao(boolean taobao) {
        mTaobao = taobao;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        return mTaobao && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * Runs the monitor script, if any; an error it throws is reported through the interface's
     * onError.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mMonitorJs != null) {
            String script = "try{" + mMonitorJs + "\n}catch(e){" + mInterfaceName + ".onError(String(e));}";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(script, null);
            } else {
                view.loadUrl("javascript:" + script);
            }
        }
    }
}
