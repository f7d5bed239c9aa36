/*
 * Parses the receipt JSON from the launching intent with gson and sends one print job per copy. It
 * then shows the receipt lines in a column and finishes after 1.5 seconds.
 */
package com.zentevan.posHybrid.viewComponents

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.models.ReceiptBody
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.ui.BaseActivity
import devices.ReceiptPrinter
import kotlinx.coroutines.delay

/**
 * Prints the receipt in "requestIntentExtra" on the printer: "printType" 0 the merchant copy,
 * 1 the customer copy, 2 both. It shows the receipt for a moment, then closes.
 */
class ReceiptActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val body = intent.getStringExtra("requestIntentExtra")?.let { gson.fromJson(it, ReceiptBody::class.java) }
        // A missing printType defaults to 2. Any value other than 0 or 1 also prints both copies,
        // merchant first.
        val copies = when (intent.getIntExtra("printType", 2)) {
            0 -> listOf("MERCHANT COPY")
            1 -> listOf("CUSTOMER COPY")
            else -> listOf("MERCHANT COPY", "CUSTOMER COPY")
        }
        // Each job is the copy's header line followed by all receipt lines. Without the extra,
        // nothing is printed and the screen stays empty.
        body?.let { copies.forEach { copy -> ReceiptPrinter.print(listOf(copy) + it.lines) } }
        setContent {
            Column(Modifier.padding(16.dp)) {
                body?.lines?.forEach { Text(it) }
            }
            // Keyed on Unit, so the delay and finish run once for this content.
            LaunchedEffect(Unit) {
                delay(1500)
                finish()
            }
        }
    }
}
