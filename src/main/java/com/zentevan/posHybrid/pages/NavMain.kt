/*
 * Finishes a login in two stages. On the Play build it first initialises the payment SDK and
 * enables SoftPOS off the main thread, then saves and toasts the outcome. After that it starts the
 * home activity chosen by connection mode and saved UI mode, with no transition, and finishes the
 * calling activity. navMain suspends, so it must be called from a coroutine, and the loading flag
 * covers only the SoftPOS stage.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.MainActivity
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.SoftPosResult
import com.zentevan.posHybrid.handler.PaymentHandler
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.managers.UIModeManager
import com.zentevan.posHybrid.posApi.ConnectionMode
import com.zentevan.posHybrid.posApi.POSApiManager
import com.zentevan.posHybrid.ui.UIModeActivity
import com.zentevan.posHybrid.utils.Log
import com.zentevan.posHybrid.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import softpos.SoftPosSdk

/**
 * Enables tap-to-pay for the device the SDK registered.
 */
fun performSoftPosEnablement(context: Context): SoftPosResult =
    try {
        // Any exception here, including one thrown while reading the device id, becomes a Failure
        // carrying its message, or the generic unknown-error text when it has none.
        SoftPosSdk.enable(context, Utils.getDeviceId(context))
        SoftPosResult.Success
    } catch (e: Exception) {
        SoftPosResult.Failure(e.message ?: context.getString(R.string.error_unknown))
    }

/**
 * As LoginPage's own navMain: on the Play build SoftPOS is set up first, then the home that the
 * connection mode and the saved UI mode choose opens and the login page closes.
 */
suspend fun navMain(
    tag: String,
    context: Context,
    isLoading: MutableState<Boolean>,
    targetContext: Context,
    activity: Activity,
    isNewUI: MutableState<Boolean>,
) {
    if (AppManager.isPlayVersion()) {
        isLoading.value = true
        val init = withContext(Dispatchers.IO) { PaymentHandler.initSdk(context.applicationContext as IntegrationApp) }
        // SoftPOS is enabled only when initSdk reports success in its first element. Otherwise
        // result stays null, and the message shown is the one initSdk returned in its second
        // element.
        val result = if (init.first) withContext(Dispatchers.IO) { performSoftPosEnablement(context) } else null
        withContext(Dispatchers.Main) {
            val message = when (result) {
                is SoftPosResult.Success -> context.getString(R.string.softpos_setup_success)
                is SoftPosResult.Failure -> result.errorMessage
                null -> init.second ?: context.getString(R.string.error_unknown)
            }
            // Only a real attempt is saved, so a null result from a failed initialisation leaves
            // the stored SoftPOS setting as it was.
            result?.let { InputPageManager.saveSoftPos(context, it is SoftPosResult.Success) }
            Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show()
        }
        isLoading.value = false
    }
    withContext(Dispatchers.Main) {
        Log.d(tag, "isNewUI: ${isNewUI.value}")
        val target = when {
            // HTTP connection mode wins over the saved UI mode; for example, HTTP with simple mode
            // saved still opens MainActivity.
            POSApiManager.settings.connectionMode.value == ConnectionMode.HTTP -> MainActivity::class.java
            UIModeManager.loadMode(targetContext) -> SimpleHomeActivity::class.java
            else -> UIModeActivity::class.java
        }
        val options = ActivityOptions.makeCustomAnimation(targetContext, 0, 0)
        targetContext.startActivity(Intent(targetContext, target), options.toBundle())
        activity.finish()
    }
}
