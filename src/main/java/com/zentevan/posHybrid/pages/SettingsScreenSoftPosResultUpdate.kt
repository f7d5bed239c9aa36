/*
 * Applies a SoftPOS setup result to the settings screen. Success shows a long toast and saves
 * SoftPOS as enabled, while failure opens an error dialog and saves it as disabled.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.SoftPosResult
import com.zentevan.posHybrid.managers.InputPageManager

import kotlin.Pair

internal fun settingsScreenSoftPosResultUpdate(
    result: SoftPosResult,
    context: Context,
    isLoading: MutableState<Boolean>,
    dialogContent: MutableState<Pair<String, String>>,
    showDialog: MutableState<Boolean>
) {
    // Loading is cleared before either branch runs, so both outcomes end the spinner.
    isLoading.value = false
    when (result) {
        is SoftPosResult.Success -> {
            Toast.makeText(
                context.applicationContext,
                R.string.softpos_setup_success,
                Toast.LENGTH_LONG
            ).show()
            InputPageManager.saveSoftPos(context, true)
        }

        is SoftPosResult.Failure -> {
            // The pair holds the fixed init-error heading first, then the result's own message.
            dialogContent.value =
                Pair(context.getString(R.string.softpos_init_error), result.errorMessage)
            showDialog.value = true
            InputPageManager.saveSoftPos(context, false)
        }
    }
}
