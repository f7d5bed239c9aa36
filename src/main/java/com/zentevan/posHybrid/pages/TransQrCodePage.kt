/*
 * Scans a payment code with a full-screen camera view, then asks the user to confirm charging the
 * given amount against it. Two remembered states drive the screen: an empty scannedCode shows the
 * scanner, and once a code arrives showConfirmDialog chooses between the confirm dialog and a
 * loading indicator. Confirming launches confirmScannedCode in a coroutine, which creates the
 * transaction through the page view model, passes the result to the shared TransactionViewModel,
 * opens the detail activity with the serialized transaction and finishes the hosting activity.
 * Dismissing or cancelling the dialog only finishes the activity.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.google.gson.Gson
import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.ui.TransactionDetailActivity
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.blue
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewComponents.CodeScanner
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import com.zentevan.posHybrid.viewModel.TransQrCodePageViewModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

import kotlinx.coroutines.launch

@Composable
fun TransQrCodePage(
    amount: String,
    merchantReference: String?,
    transactionViewModel: TransactionViewModel
) {
    // This is created without remember, so each recomposition builds a new instance; the OK click
    // uses whichever instance its lambda captured.
    val transViewModel = TransQrCodePageViewModel()
    val coroutineScope = rememberCoroutineScope()
    // The empty string stands for "nothing scanned yet", and both the branch below and the guard
    // in confirmScannedCode rely on it.
    val scannedCode = remember { mutableStateOf("") }
    val showConfirmDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(blue),
        contentAlignment = Alignment.TopStart
    ) {
        // The scanner stays visible only while no code is stored; the scan callback stores the
        // code and raises the dialog in one step.
        if (scannedCode.value.isEmpty()) {
            CodeScanner(
                modifier = Modifier.fillMaxSize(),
                onCodeScanned = { code ->
                    scannedCode.value = code
                    showConfirmDialog.value = true
                }
            )
        } else {
            // After OK, showConfirmDialog is false while the code is still stored, so the loading
            // dialog covers the request until confirmScannedCode clears the code.
            if (showConfirmDialog.value) {
                AlertDialog(
                    onDismissRequest = {
                        if (context is Activity) {
                            // Finishing happens only when the context is an Activity; in any other
                            // context the request is ignored and the dialog stays.
                            context.finish()
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            coroutineScope.launch {
                                // The coroutine belongs to the composition's scope, so it is
                                // cancelled if this page leaves composition before the request
                                // returns.
                                confirmScannedCode(transViewModel, amount, context, merchantReference,
                                    scannedCode, showConfirmDialog, transactionViewModel
                                )
                            }
                        })
                        {
                            Text(
                                text = context.getString(R.string.dialog_ok),
                                fontSize = FontSize.medium
                            )
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            if (context is Activity) {
                                context.finish()
                            }
                        }) {
                            Text(
                                text = context.getString(R.string.dialog_cancel),
                                fontSize = FontSize.medium
                            )
                        }
                    },
                    text = {
                        Text(
                            text = context.getString(R.string.qr_confirm) + amount.toDouble(),
                            fontSize = FontSize.small
                        )
                    },
                )
            } else {
                LoadingDialog(null, context.getString(R.string.qr_processing))
            }
        }
    }
}

// Creates a transaction for the scanned code, opens its details on success and closes the page.
private suspend fun confirmScannedCode(
    viewModel: TransQrCodePageViewModel,
    amount: String,
    context: Context,
    merchantReference: String?,
    scannedCode: MutableState<String>,
    showConfirmDialog: MutableState<Boolean>,
    transactionViewModel: TransactionViewModel,
) {
    // This returns early once the code has been cleared, for example on a confirm that arrives
    // after an earlier request has finished.
    if (scannedCode.value.length <= 0) return
    // Hiding the dialog first swaps the screen to the loading indicator for the duration of the
    // request.
    showConfirmDialog.value = false

    val confirmedCode = scannedCode.value
    // A missing store id is sent as an empty string rather than stopping the request.
    val storeId = IntegrationApp().getStoreId(context) ?: ""
    val res = viewModel.createTransaction(
        amount,
        confirmedCode,
        storeId,
        merchantReference
    )
    // The code is cleared on both success and failure, before the result is examined.
    scannedCode.value = ""
    // A success without the created transaction has nothing to show, so it gets the toast too.
    if (res.success && res.data != null) {
        val data: TransactionModel? = res.data
        if (data != null) {
            transactionViewModel.setupTransactionData(data)
        }

        // The transaction is recorded as done only when the response carries an id.
        data?.transactionId?.let { InputPageManager.saveTransactionsDone(context, it) }

        val gson = Gson()
        // This serializes the view model's state, which now holds the response's data.
        val json: String =
            gson.toJson(transactionViewModel.state.value.transactionData)
        val intent =
            Intent(context, TransactionDetailActivity::class.java).apply {
                putExtra("transactionDetailData", json)
                putExtra("requiredPrint", true)
                putExtra("requiredRefresh", true)
            }
        context.startActivity(intent)
    } else {
        Utils.toastMessage(context, res.message.toString())
    }
    // The page closes after either outcome, once the detail activity has been started or the toast
    // has been shown.
    if (context is Activity) {
        context.finish()
    }
}
