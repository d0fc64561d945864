/*
 * Hosts a WebView with JavaScript enabled and the project's own chrome and page clients, plus a
 * back button that closes the page. The system back key first walks the WebView's history, so the
 * page closes only when no earlier page remains.
 */
package com.norderio.shop.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norderio.base.NorderioFragment;
import com.norderio.shop.R;
import com.norderio.shop.page.web.NorderioWebChromeClient;
import com.norderio.shop.page.web.NorderioWebViewClient;

public class WebViewFragment extends NorderioFragment {

    WebView mWebView;
    /**
     * Kept as a field so the client's state stays reachable after setup.
     */
    NorderioWebViewClient mNorderioWebViewClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        View back = view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mNorderioWebViewClient = new NorderioWebViewClient();
        mWebView.setWebChromeClient(new NorderioWebChromeClient());
        mWebView.setWebViewClient(mNorderioWebViewClient);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press inside the WebView; false lets the host handle
        // it, which normally closes the page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
