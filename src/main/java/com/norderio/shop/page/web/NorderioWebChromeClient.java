package com.norderio.shop.page.web;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the app's web pages; the platform's handling serves them as it is.
 */
public class NorderioWebChromeClient extends WebChromeClient {
}
