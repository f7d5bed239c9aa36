/*
 * A Compose home page with a top bar and a column of buttons, each of which starts one activity.
 * MainActivity and SimpleHomeActivity both show it, under different titles. The more slot lets a
 * caller add extra content below the fixed buttons.
 */
package com.zentevan.posHybrid.pages

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.ui.BaseActivity
import com.zentevan.posHybrid.ui.InputActivity
import com.zentevan.posHybrid.ui.QRCodePaymentActivity
import com.zentevan.posHybrid.ui.SettingsActivity
import com.zentevan.posHybrid.ui.SpeedTestActivity
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.viewComponents.ActionButton

/**
 * A home screen: every page of the app is one button away.
 */
@Composable
fun HomePage(title: String, more: @Composable ColumnScope.() -> Unit = {}) {
    val context = LocalContext.current
    // Sale and pre-authorization both open InputActivity and differ only in the "type" extra,
    // which holds the enum name such as "SALE". Pages opened without a type get no extra.
    fun open(page: Class<*>, type: TransactionType? = null) =
        context.startActivity(Intent(context, page).apply { type?.let { putExtra("type", it.name) } })
    Scaffold(topBar = { TopAppBar(title = { Text(title) }, backgroundColor = White) }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ActionButton(Modifier.fillMaxWidth(), text = R.string.sale) { open(InputActivity::class.java, TransactionType.SALE) }
            ActionButton(Modifier.fillMaxWidth(), text = R.string.pre_authorization) { open(InputActivity::class.java, TransactionType.AUTH) }
            // QR code, settings and speed test open without a type.
            ActionButton(Modifier.fillMaxWidth(), text = R.string.payment_qr_code) { open(QRCodePaymentActivity::class.java) }
            ActionButton(Modifier.fillMaxWidth(), text = R.string.settings) { open(SettingsActivity::class.java) }
            ActionButton(Modifier.fillMaxWidth(), text = R.string.speed_test) { open(SpeedTestActivity::class.java) }
            // Extra content goes after the five fixed buttons and shares their 12 dp spacing.
            more()
        }
    }
}

/**
 * Shows the same page under the simple-mode title, and does not read UIModeManager itself.
 */
class SimpleHomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { HomePage(stringResource(R.string.simple_mode)) }
    }
}
