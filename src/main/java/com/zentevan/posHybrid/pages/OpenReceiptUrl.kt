/*
 * Opens the receipt URL in whatever app handles a view intent. It reads the state value at call
 * time, so later edits to the URL are used.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

internal class OpenReceiptUrl(
    private val context: Context,
    private val receiptUrl: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Any failure to start the activity, such as no app for the URI, shows a toast instead of
        // crashing.
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(receiptUrl.value)
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(context.applicationContext, "Invalid URL. Cannot open", Toast.LENGTH_LONG).show()
        }
    }
}
