/*
 * Shows a product page in the inherited web view, using the retailer, price and url taken from the
 * fragment's extras. Before the page loads, a bridge named "obtain" is registered whose callbacks
 * log buy clicks and script errors through the event agent. A retailer-specific monitor script,
 * kept in private shared preferences keyed by retailer, is passed to the web view client. For two
 * retailer values a header button is shown that opens the same url in an external app, or shows a
 * toast when that app is missing.
 */
package com.norderio.shop.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.poi.Poi;
import com.norderio.shop.R;
import com.norderio.shop.SharedPreferencesConstant;
import com.norderio.shop.data.DataCenter;
import com.norderio.shop.page.web.NorderioWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class ProductDetailFragment extends WebViewFragment{

	String retailer;
	String price;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View right = view.findViewById(R.id.right);
		
		retailer = getExtras().getString("retailer");
		price = getExtras().getString("price");
		mNorderioWebViewClient.setInterfaceName("obtain");
		
		// When no script is stored for this retailer, or it is empty, the client's monitor script
		// is left as it was.
		String monitorJs = getActivity().getSharedPreferences(SharedPreferencesConstant.PREFERENCE_JS_MONITOR.name.toString(), Context.MODE_PRIVATE).getString(retailer, null);
		if(!TextUtils.isEmpty(monitorJs)){
			mNorderioWebViewClient.setMonitorJs(monitorJs);
		}
		// Registered before loadUrl so that the first page load already exposes the bridge to page
		// scripts.
		mWebView.addJavascriptInterface(new JavaScriptObtainMessageCallback(), "obtain");

		if(!TextUtils.isEmpty(retailer)) {
			// The match ignores case, so "TMALL" is treated like "tmall".
			if(retailer.equalsIgnoreCase("taobao") || retailer.equalsIgnoreCase("tmall")) {
				mNorderioWebViewClient.setTaobao(true);
				right.setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.right_text)).setText(R.string.go_to_taobao);
			}
		}
		
		// Declared final so the click listener below can capture it for the external app.
		final String url = getExtras().getString("url");
		mWebView.loadUrl(url);
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toTaobaoClient(url);
			}
		});
		
		return view;
	}

	void toTaobaoClient(String url) {
		if(checkInstalled("com.taobao.taobao")){
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Targets one explicit activity; if it cannot be started, the catch turns the
				// failure into a toast instead of a crash.
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
			} catch (Exception e) {
				showToast(getString(R.string.operate_fail), Toast.LENGTH_LONG);
			}
		} else {
			showToast(getString(R.string.no_taobao), Toast.LENGTH_LONG);
		}
		// The click is logged on every tap, whether or not the app opened.
		EventAgent.getInstance().eventClick(EventIdConfig.ProductDetailPageTaobao);
	}
	
	boolean checkInstalled(String packageName) {
		boolean installed = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageInfo info = getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed;
	}

	class JavaScriptObtainMessageCallback implements NorderioWebViewClient.JavaScriptClickCallback {

		/** 是否已发送错误报告 */
		private boolean sendError = false;

		@Override
		@JavascriptInterface
		public void onClick() {
			Map<String, String> attr = new HashMap<String, String>();
			Poi poi = DataCenter.getInstance().getPoi();
			// Without a location, the literal text "null" is sent as the address.
			attr.put("poi", poi == null ? "null" : poi.getAddress());
			attr.put("price", price);
			attr.put("retailer", retailer);
			EventAgent.getInstance().eventClick(EventIdConfig.ProductDetailPageBuy, attr);
		}

		@Override
		@JavascriptInterface
		public void onError(final String error) {
			// Page scripts call this on the JavaScript bridge thread, and WebView methods must run on
			// the UI thread, so the check and the report are posted there.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					// The flag limits the report to at most once per callback instance, and only
					// when the web view has history to go back to.
					if (mWebView.canGoBack() && !sendError) {
						sendError = true;
						Map<String, String> attr = new HashMap<String, String>();
						attr.put("error", error);
						attr.put("url", mWebView.getUrl());
						EventAgent.getInstance().eventClick(EventIdConfig.ProductDetailPageJsError, attr);
					}
				}
			});
		}
	}
}
