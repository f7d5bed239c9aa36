/*
 * Activities that each host one Compose page; all of them extend BaseActivity, so the saved
 * language applies. Each one reads its intent extras in onCreate and gets view models from a
 * ViewModelProvider bound to the activity, so the view models outlive configuration changes. It
 * then passes both to its page. The two detail activities share one implementation that differs
 * only in the extra key they read.
 */
package com.zentevan.posHybrid.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.UIModeManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.pages.HomePage
import com.zentevan.posHybrid.pages.InputPage
import com.zentevan.posHybrid.pages.LoginPage
import com.zentevan.posHybrid.pages.QRCodePayment
import com.zentevan.posHybrid.pages.SettingsScreen
import com.zentevan.posHybrid.pages.SimpleHomeActivity
import com.zentevan.posHybrid.pages.SpeedTestPage
import com.zentevan.posHybrid.pages.TransQrCodePage
import com.zentevan.posHybrid.pages.TransactionDetail
import com.zentevan.posHybrid.posApi.gson
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.viewComponents.ActionButton
import com.zentevan.posHybrid.viewModel.GatewayViewModel
import com.zentevan.posHybrid.viewModel.InputPageViewModel
import com.zentevan.posHybrid.viewModel.MeViewModel
import com.zentevan.posHybrid.viewModel.QRCodeViewModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

// The app's start
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val meViewModel = ViewModelProvider(this)[MeViewModel::class.java]
        // Because the provider is bound to the activity, LoginPage keeps the same MeViewModel
        // across a configuration change.
        setContent { LoginPage(meViewModel) }
    }
}

// The home screen where a UI mode is chosen; the simple mode is kept for the next login
class UIModeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            HomePage(stringResource(R.string.choose_ui_mode)) {
                ActionButton(Modifier.fillMaxWidth(), text = R.string.simple_mode) {
                    UIModeManager.saveMode(this@UIModeActivity, true)
                    // Simple mode is saved before the home starts, so navMain opens
                    // SimpleHomeActivity directly on the next login unless the connection mode is
                    // HTTP.
                    startActivity(Intent(this@UIModeActivity, SimpleHomeActivity::class.java))
                    finish()
                }
            }
        }
    }
}

// "type" is the TransactionType's name
class InputActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        // A missing extra means SALE, while a name that is not a TransactionType makes valueOf
        // throw IllegalArgumentException.
        val type = TransactionType.valueOf(intent.getStringExtra("type") ?: TransactionType.SALE.name)
        setContent { InputPage(provider[InputPageViewModel::class.java], provider[GatewayViewModel::class.java], type) }
    }
}

/**
 * Shows the transaction in "transactionDetailData" (JSON), or fetches the one in "transactionId".
 */
open class TransactionDetailActivity : BaseActivity() {
    /**
     * Subclasses override only this key; for example, AuthDetailActivity reads "authDetailData"
     * and otherwise behaves the same.
     */
    protected open val dataExtra = "transactionDetailData"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this)
        val transactionViewModel = provider[TransactionViewModel::class.java]
        // When both extras are present, the JSON data is set up first and the fetch by id is then
        // started as well.
        intent.getStringExtra(dataExtra)?.let { transactionViewModel.setupTransactionData(gson.fromJson(it, TransactionModel::class.java)) }
        intent.getStringExtra("transactionId")?.let { transactionViewModel.getTransactionData(it) }
        // An absent extra gives null rather than false, so "not given" stays distinguishable from
        // an explicit false.
        val requiredRefresh = if (intent.hasExtra("requiredRefresh")) intent.getBooleanExtra("requiredRefresh", false) else null
        setContent {
            TransactionDetail(transactionViewModel, provider[MeViewModel::class.java], intent.getBooleanExtra("requiredPrint", false), requiredRefresh)
        }
    }
}

class AuthDetailActivity : TransactionDetailActivity() {
    override val dataExtra = "authDetailData"
}

class TransQrCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transactionViewModel = ViewModelProvider(this)[TransactionViewModel::class.java]
        // A missing amount becomes "0", while a missing merchantReference is passed on as null.
        setContent { TransQrCodePage(intent.getStringExtra("amount") ?: "0", intent.getStringExtra("merchantReference"), transactionViewModel) }
    }
}

// With "amount" the page shows a code for that amount
class QRCodePaymentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // amount is set before the page composes, and it is null when the extra is absent.
        val qrCodeViewModel = ViewModelProvider(this)[QRCodeViewModel::class.java].apply { amount = intent.getStringExtra("amount") }
        setContent { QRCodePayment(qrCodeViewModel) }
    }
}

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SettingsScreen() }
    }
}

// The page is the system property "posHybrid.speedTestUrl", by default the cloud's speed test
class SpeedTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "speedtest" is appended directly, so the result relies on baseUrl ending in a slash, as
        // the default does.
        val url = System.getProperty("posHybrid.speedTestUrl") ?: (CloudApi.baseUrl + "speedtest")
        setContent { SpeedTestPage(url) }
    }
}
