/*
 * Update callback that loads the fixed URL into the given WebView.
 */
package com.zentevan.posHybrid.pages

import android.webkit.WebView

class SpeedTestLoadUrl(private val url: String) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        webView.loadUrl(url)
    }

}
