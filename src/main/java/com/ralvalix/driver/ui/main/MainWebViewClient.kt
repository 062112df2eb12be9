package com.ralvalix.driver.ui.main

import android.webkit.WebViewClient

/**
 * A WebViewClient with no overrides, so the WebView keeps its default behavior.
 */
class MainWebViewClient : WebViewClient()
