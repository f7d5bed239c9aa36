/*
 * Builds a full-size WebView that loads the URL it was created with, for use as a view factory.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class SpeedTestWebViewFactory(private val url: String) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        return WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            loadUrl(this@SpeedTestWebViewFactory.url)
        }
    }

}
