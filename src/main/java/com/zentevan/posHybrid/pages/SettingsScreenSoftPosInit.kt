/*
 * Enables SoftPOS, initialising the payment SDK first when needed, then passes the SoftPosResult
 * to settingsScreenSoftPosResultUpdate. Only that update is moved to Dispatchers.Main, since it
 * writes Compose state and shows UI.
 */
package com.zentevan.posHybrid.pages

import android.content.Context

import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.SoftPosResult
import com.zentevan.posHybrid.handler.PaymentHandler
import com.zentevan.posHybrid.utils.Utils

import kotlin.Pair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun settingsScreenSoftPosInit(
    context: Context,
    isLoading: MutableState<Boolean>,
    dialogContent: MutableState<Pair<String, String>>,
    showDialog: MutableState<Boolean>
) {
    // Without a device id the SDK has to be initialised before enabling SoftPOS
    val result = if (Utils.getDeviceId(context).isNotEmpty()) {
        performSoftPosEnablement(context)
    } else {
        // The application context must be an IntegrationApp or this cast throws; the first value
        // of initSdk's pair is the success flag.
        val initResult = PaymentHandler.initSdk(context.applicationContext as IntegrationApp)
        if (initResult.first) {
            performSoftPosEnablement(context)
        } else {
            // A null init error message falls back to the generic unknown-error text.
            SoftPosResult.Failure(initResult.second ?: context.getString(R.string.error_unknown))
        }
    }

    withContext(Dispatchers.Main) {
        settingsScreenSoftPosResultUpdate(result, context, isLoading, dialogContent, showDialog)
    }
}
