/*
 * Renders a transaction's detail screen in Compose and runs the refund, merchant-reference,
 * printing and receipt-QR dialogs off remembered flags. The transaction comes from
 * TransactionViewModel's state. Each change to that state recomposes the screen and recomputes the
 * displayed amount and currency. A LaunchedEffect keyed on a counter polls pending or pre-created
 * transactions while NonCancellableLoadingDialog is shown. UnionPay refunds report back through an
 * activity-result callback, which writes the returned JSON into the view model state. Other
 * gateways report through the isRefundSuccess flag. refreshTransactionData is the shared helper
 * that re-fetches by the transaction id currently held in state.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.TransactionStatus
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.managers.PrintManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.models.toReceiptBody
import com.zentevan.posHybrid.ui.theme.EditTextStyle
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.InputBorder
import com.zentevan.posHybrid.ui.theme.PaidDateTextStyle
import com.zentevan.posHybrid.ui.theme.RefundedDateTextStyle
import com.zentevan.posHybrid.ui.theme.TitleTextStyle
import com.zentevan.posHybrid.ui.theme.Transparent
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.utils.Log
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewComponents.CustomAlertDialog
import com.zentevan.posHybrid.viewComponents.LoadingDialog
import com.zentevan.posHybrid.viewComponents.LoadingDialogWithoutBackground
import com.zentevan.posHybrid.viewComponents.MerchantRefsDialog
import com.zentevan.posHybrid.viewComponents.PrintOptionsDialog
import com.zentevan.posHybrid.viewComponents.QRCodeReceiptDialog
import com.zentevan.posHybrid.viewComponents.ReceiptActivity
import com.zentevan.posHybrid.viewComponents.RefundDialog
import com.zentevan.posHybrid.viewModel.MeViewModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.text.Regex

/**
 * Entry screen. requiredPrint, when true, plays a success sound and may auto-print on first
 * composition if the transaction is PAID. requiredRefresh controls polling: null disables it, true
 * allows three refresh attempts and false allows one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionDetail(
    transactionViewModel: TransactionViewModel,
    meViewModel: MeViewModel,
    requiredPrint: Boolean?,
    requiredRefresh: Boolean? = null
) {

    // Delegated read of the view model state, so each new state value recomposes this function and
    // re-derives transactionData and isLoading below.
    val transactionState by transactionViewModel.state
    val transactionData = transactionState.transactionData
    val isLoading = transactionState.isLoading

    // Holds three states: null means no refund outcome is waiting, and true or false is an outcome
    // still to be handled. refundTransaction receives this flag, and the Scaffold body reads it
    // and resets it.
    val isRefundSuccess = remember { mutableStateOf<Boolean?>(null) }

    val context = LocalContext.current
    var isPrintingReceipt by remember { mutableStateOf(false) }
    var showPrintingDialog by remember { mutableStateOf(false) }
    val showReceiptQRCodeDialogState = remember { mutableStateOf(false) }
    var showReceiptQRCodeDialog by showReceiptQRCodeDialogState
    var printingDialogTitle by remember { mutableStateOf("") }
    // Holds the transaction fetched right before a manual print; the receipt intent block
    // serializes it.
    val printData = remember { mutableStateOf<TransactionModel?>(null) }
    val isAutoPrint by PrintManager.isAutoPrint().observeAsState()
    val refundDialogState = remember { mutableStateOf(false) }
    // Kept with rememberSaveable so the flag survives configuration changes; it is handed to the
    // refresh content.
    val storeInfoTitle = rememberSaveable { mutableStateOf(false) }
    var storeInfoTitleState by storeInfoTitle

    Utils.getPaxModel()
    val printState = remember { mutableStateOf(false) }

    // 0, 1 or 2, forwarded to the receipt screen as "printType"
    val printType = remember { mutableIntStateOf(0) }
    // Only ever reset to null here, when a refund outcome is consumed.
    val unionPayPinKey = remember { mutableStateOf<String?>(null) }

    val coroutineScope = rememberCoroutineScope()

    val dialogRefundInfoPair = remember { mutableStateOf<Pair<String, String>?>(null) }

    // A new Gson is built on every recomposition; it parses the launcher results and serializes
    // the receipt body.
    val gson = Gson()

    // The cast requires this screen to be hosted directly by an Activity, otherwise it throws
    // ClassCastException; back navigation and dismissal call finish() on it.
    val activityContext = LocalContext.current as Activity

    val receiptUrlState = remember { mutableStateOf("") }
    var receiptUrl by receiptUrlState

    // Key of the polling LaunchedEffect; each increment cancels and restarts that effect.
    val refreshCount = remember { mutableIntStateOf(0) }
    val isRefreshLoading = remember { mutableStateOf(false) }
    val isRefreshingState = remember { mutableStateOf(false) }
    var isRefreshing by isRefreshingState
    // True only when the transaction's authServiceType equals the TIPS type value.
    val isAdjustTips = transactionData?.authServiceType == TransactionType.TIPS.type

    val optionsExpandedState = remember { mutableStateOf(false) }

    //Merchant Refs
    val showMerchantRefDialogState = remember { mutableStateOf(false) }
    var showMerchantRefDialog by showMerchantRefDialogState
    var showMerchantRefConfirmDialog by remember { mutableStateOf(false) }
    // remember has no key, so this is seeded once from the first composition's transaction; later
    // data changes do not overwrite edits in progress.
    val merchantReferenceState = remember { mutableStateOf(transactionData?.merchantReference ?: "") }
    var merchantReference by merchantReferenceState
    var merchantRefError by remember { mutableStateOf<String?>(null) }

    // With DCC, the screen shows the converted quote amount formatted to two decimals, with the
    // quote currency. For example, amountQuote "12.8" displays as "12.80" with currencyQuote.
    // Without DCC, the raw amount and currency are shown, falling back to "UNKNOWN".
    val amount = if (transactionData?.dcc == null) {
        transactionData?.amount ?: "UNKNOWN"
    } else {
        Utils.convertDataToTwoDecimalString(transactionData.dcc?.amountQuote ?: "-1")
    }
    val currency = if (transactionData?.dcc == null) {
        transactionData?.currency ?: "UNKNOWN"
    } else {
        transactionData.dcc?.currencyQuote ?: "UNKNOWN"
    }

    // Both refund values are non-null only for DCC transactions and then carry the original amount
    // and currency. RefundDialog uses this to tell the two cases apart.
    val refundTransactionAmount = if (transactionData?.dcc == null) {
        null
    } else {
        transactionData.amount
    }
    val refundTransactionCurrency = if (transactionData?.dcc == null) {
        null
    } else {
        transactionData.currency
    }

    var result by remember { mutableStateOf<String?>(null) }
    // Result handler for the activity started during a UnionPay refund. On RESULT_OK, the "result"
    // extra is parsed and written straight into the current state, then re-fetched by its id.
    // Otherwise the "error" extra is shown in a long toast.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        onResult = { activityResult ->
            Log.d("TransactionDetail", "activityResult: $activityResult")
            if (activityResult.resultCode == Activity.RESULT_OK) {
                result = activityResult.data?.getStringExtra("result")
                Log.d("TransactionDetail", "result: $result")
                // The parsed model replaces transactionData inside the existing state object, so
                // refreshTransactionData picks up the id of the returned transaction.
                transactionViewModel.state.value.transactionData = gson.fromJson(result, TransactionModel::class.java)
                refreshTransactionData(transactionViewModel)

            } else {
                val errorString = activityResult.data?.getStringExtra("error")
                var cardServiceError: Any? = null
                if (errorString != null) {
                    Log.d("TransactionDetail", "error string: $errorString")
                    try {
                        // Tries to read the error JSON as a Throwable for logging; a syntax error
                        // is caught, and the finally block still shows the raw error text as a
                        // toast.
                        cardServiceError = gson.fromJson(errorString, Throwable::class.java)
                    } catch (e: JsonSyntaxException) {
                        cardServiceError = Log.e("TransactionDetail", "error: $e")
                    } finally {
                        Toast.makeText(
                            context.applicationContext,
                            errorString,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                Log.d("TransactionDetail", "CardService.Error: $cardServiceError")
            }
        }
    )

    // A constant key runs this block once when the screen enters composition. It sees the
    // transactionData and isAutoPrint values of that first composition only.
    LaunchedEffect(key1 = null) {
        if (requiredRefresh == true) {
            refreshTransactionData(transactionViewModel)
        }
        if (requiredPrint == true) {
            if (transactionData?.status == TransactionStatus.PAID.status) {

                // The success sound is skipped for the OCTOPUS_PAYFAC gateway, and the player
                // releases itself when playback completes.
                if (transactionData.gatewayCode != Gateway.OCTOPUS_PAYFAC.code)
                    MediaPlayer.create(context, R.raw.success).apply {
                        setOnCompletionListener { it.release() }
                        start()
                    }

                // Auto-print marks the transaction as printed before printing on the IO dispatcher
                // and selects print type 2.
                if (isAutoPrint == true) {
                    printType.intValue = 2
                    val transactionId = transactionData.transactionId
                    if (transactionId != null) {
                        InputPageManager.saveTransactionsPrinted(context, transactionId)
                        CoroutineScope(Dispatchers.IO).launch {
                            printTransactionReceipt(transactionViewModel, transactionId, printData, context, gson)
                        }
                    }
                }
            }
        }
    }

    // Polling loop driven by refreshCount. With requiredRefresh true, refreshTime is 3. While the
    // status is PENDING, PRE_CREATED or null, counts 0, 1 and 2 each wait one second, refresh,
    // then increment, which restarts the effect. At count 3, one last fetch is issued and the
    // loading dialog is hidden a second later. Any other status hides it at once.
    LaunchedEffect(refreshCount.value) {
        Log.d("TransactionDetail", "refreshCount: ${refreshCount.value}")
        if (requiredRefresh != null) {
            Log.d("TransactionDetail", "requiredRefresh: $requiredRefresh")
            // One attempt when the caller asked for no forced refresh, three when it did.
            val refreshTime = if (requiredRefresh) 3 else 1
            isRefreshLoading.value = true
            if (transactionData?.status == TransactionStatus.PENDING.status || transactionData?.status == TransactionStatus.PRE_CREATED.status || transactionData?.status == null) {
                if (refreshCount.value < refreshTime) {
                    Log.d("TransactionDetail", "refresh transaction retry: ${refreshCount.value}")
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(1000)
                        refreshTransactionData(transactionViewModel)
                        refreshCount.intValue += 1
                    }
                } else {
                    // Final fetch after retries run out; it is skipped when no transaction id is
                    // known.
                    transactionData?.transactionId?.let {
                        CoroutineScope(Dispatchers.IO).launch {
                            transactionViewModel.getTransactionData(it)
                        }
                    }
                    delay(1000)
                    isRefreshLoading.value = false
                }
            } else {
                isRefreshLoading.value = false
            }
        }
    }

    // System back and the toolbar arrow both clear the view model state before finishing the
    // activity, so the next screen starts without this transaction.
    BackHandler {
        transactionViewModel.clearState()
        activityContext.finish()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.transaction_detail)) },
                navigationIcon = {
                    IconButton(onClick = {
                        transactionViewModel.clearState()
                        activityContext.finish()
                    }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    TransactionDetailTopBarActions(
                        transactionData,
                        "TransactionDetail",
                        meViewModel,
                        optionsExpandedState,
                        refundDialogState,
                        merchantReferenceState,
                        transactionViewModel.state,
                        showMerchantRefDialogState,
                    )
                },
                backgroundColor = White,
            )
        },
    ) { padding ->

        val state = rememberPullToRefreshState()
        // The detail content and pull-to-refresh are composed only once a transaction exists; the
        // dialogs below still compose without it.
        if (transactionData != null) {
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = {
                    isRefreshing = true
                    refreshTransactionData(transactionViewModel)
                },
                modifier = Modifier,
                state = state,
            ) {
                // Content is invoked with TransactionDetailRefreshContent as receiver, built from
                // the derived amount and currency plus the shared dialog and refresh states.
                with(
                    TransactionDetailRefreshContent(
                        transactionData, amount, currency, isAdjustTips, context, transactionViewModel,
                        storeInfoTitle, printState, isRefreshingState, receiptUrlState, showReceiptQRCodeDialogState,
                    )
                ) { Content() }
            }
        }
        // The first callback closes the QR dialog; the second clears the stored receipt URL.
        if (showReceiptQRCodeDialog) {
            QRCodeReceiptDialog(
                context,
                receiptUrl,
                { showReceiptQRCodeDialog = false },
                { receiptUrl = "" }
            )
        }

        // Composed only while showPrintingDialog is true, showing printingDialogTitle.
        if (showPrintingDialog) {
            LoadingDialog(title = printingDialogTitle)
        }

        // Handles a refund outcome during composition: a failure shows a toast, and a success
        // re-fetches the transaction. Resetting the flag to null at the end stops the same outcome
        // from being handled again on the next recomposition.
        if (isRefundSuccess.value != null) {
            unionPayPinKey.value = null
            if (isRefundSuccess.value == false) {
                Toast.makeText(
                    context.applicationContext,
                    R.string.refund_fail,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                refreshTransactionData(transactionViewModel)
            }
            isRefundSuccess.value = null
        }
    }

    // Refund, merchant-reference and print dialogs all need a transaction with an id.
    val transactionId = transactionData?.transactionId
    if (transactionData != null && transactionId != null) {
        val gatewayCode = transactionData.gatewayCode
        if (gatewayCode != null) {
            // Argument order depends on DCC. Take an original amount of 100.00 in HKD quoted as
            // 12.80 USD. The dialog gets 100.00 HKD as the refund amount, 12.80 USD as the
            // secondary values, and true. Without DCC, it gets the displayed amount and currency,
            // two nulls, and false.
            RefundDialog(
                refundDialogState,
                transactionId,
                refundTransactionAmount ?: amount,
                refundTransactionCurrency ?: currency,
                if (refundTransactionAmount == null) null else amount,
                if (refundTransactionCurrency != null) currency else null,
                refundTransactionAmount != null,
            ) { refundInfoPair ->
                val refundGatewayCode =
                    if (transactionData.switchedGatewayCode == Gateway.UNIONPAY_ACQ.code) {
                        // A transaction whose switched gateway is UNIONPAY_ACQ is refunded under
                        // that gateway instead of its own gatewayCode.
                        Gateway.UNIONPAY_ACQ.code
                    } else gatewayCode
                // Keeps the dialog's pair of strings in state and logs both parts.
                dialogRefundInfoPair.value = refundInfoPair
                Log.d(
                    "TransactionDetail",
                    "dialogRefundInfoPair: ${dialogRefundInfoPair.value?.first}, ${dialogRefundInfoPair.value?.second}"
                )

                val refundCurrency = refundTransactionCurrency ?: currency
                // UNIONPAY and UNIONPAY_V2 refunds go through launchRefundProcess, which is given
                // the activity-result launcher above. Every other gateway calls refundTransaction
                // with isRefundSuccess, which feeds the outcome block in the Scaffold.
                if (refundGatewayCode == Gateway.UNIONPAY.code || refundGatewayCode == Gateway.UNIONPAY_V2.code) {
                    coroutineScope.launch {
                        launchRefundProcess(
                            "TransactionDetail", transactionData, refundInfoPair, refundCurrency, refundGatewayCode, context, launcher,
                        )
                    }
                } else {
                    coroutineScope.launch {
                        refundTransaction(
                            transactionViewModel, transactionData, refundInfoPair, refundGatewayCode, refundCurrency, isRefundSuccess, context,
                        )
                    }
                }
            }
        }
        if (showMerchantRefDialog) {
            // Based on the reference stored on the transaction, not on the text being edited.
            val isAlreadyHaveRef = !transactionData.merchantReference.isNullOrEmpty()
            MerchantRefsDialog(
                showMerchantRefDialog,
                merchantReference,
                merchantRefError,
                isAlreadyHaveRef,
                { showMerchantRefConfirmDialog = true },
                {
                    // Cancel path: clears the edited text and any error and closes the dialog
                    // without saving.
                    merchantReference = ""
                    showMerchantRefDialog = false
                    merchantRefError = null
                },
                {
                    // The trimmed text is written back before validation so the field shows what
                    // is checked. Over 40 characters gets the length message first. Otherwise the
                    // regex needs 1 to 40 letters, digits, underscores, hyphens or slashes. For
                    // example, " AB-12/x " passes as "AB-12/x", while "AB 12" or an empty entry
                    // fails.
                    val trimmedReference = merchantReference.trim()
                    merchantReference = trimmedReference
                    val regex = Regex("^[A-Za-z0-9_\\-/]{1,40}$")
                    if (trimmedReference.length > 40) {
                        merchantRefError = context.getString(R.string.max_40_characters)
                    } else if (!regex.matches(trimmedReference)) {
                        merchantRefError =
                            context.getString(R.string.merchant_reference_rules)
                    } else {
                        // The dialog closes before the update is launched, so a failed update does
                        // not reopen it.
                        showMerchantRefDialog = false
                        coroutineScope.launch {
                            updateMerchantReferenceValue(transactionViewModel, transactionData, trimmedReference, context)
                        }
                    }
                },
                {
                    // Each edit clears the previous error so stale messages do not remain.
                    merchantReference = it
                    merchantRefError = null
                }
            )
        }
        // Removal confirmation: confirming closes both dialogs, clears the local text and runs
        // updateMerchantReferenceState with the shared reference state.
        if (showMerchantRefConfirmDialog) {
            CustomAlertDialog(
                {
                    showMerchantRefConfirmDialog = false
                },
                {
                    showMerchantRefDialog = false
                    showMerchantRefConfirmDialog = false
                    merchantReference = ""
                    coroutineScope.launch {
                        updateMerchantReferenceState(transactionViewModel, transactionData, context, merchantReferenceState)
                    }
                },
                stringResource(R.string.dialog_remove_merchant_reference),
                stringResource(R.string.dialog_confirm_remove),
                showCancelButton = true,
            )
        }
        // Set from an IO coroutine after print data is fetched; the next composition builds and
        // starts the receipt intent, then resets the flag so it fires once.
        if (isPrintingReceipt) {
            // A done transaction not yet marked printed gets an original receipt, and anything
            // else prints as a copy. The transaction is then marked printed, so a second print of
            // the same id is a copy.
            var isCopy = false
            val printTransactionId = printData.value?.transactionId
            if (printTransactionId != null) {
                val loadIsTransactionDone = InputPageManager.loadIsTransactionDone(
                    context,
                    printTransactionId
                )
                if (loadIsTransactionDone && !InputPageManager.loadIsTransactionPrinted(
                        context,
                        printTransactionId
                    )
                ) {
                    isCopy = false
                } else {
                    isCopy = true
                }
                InputPageManager.saveTransactionsPrinted(
                    context,
                    printTransactionId
                )
            }
            Log.d("TransactionDetail", "isCopy: $isCopy")
            val intent = Intent(context, ReceiptActivity::class.java)
            val receiptData = printData.value
            if (receiptData != null) {
                // When printData is null, the intent goes out without the receipt body extra.
                // Otherwise the body is built as a SALE receipt, with the operator-name setting
                // read from PrintManager.
                intent.putExtra(
                    "requestIntentExtra",
                    gson.toJson(
                        receiptData.toReceiptBody(
                            isCopy,
                            TransactionType.SALE.type,
                            PrintManager.getIsPrintOperatorName(context)
                        )
                    )
                )
            }
            // Values other than 0 and 1 are sent as 2.
            when (printType.intValue) {
                0 -> intent.putExtra("printType", 0)
                1 -> intent.putExtra("printType", 1)
                else -> intent.putExtra("printType", 2)
            }
            context.startActivity(intent)
            isPrintingReceipt = false
        }

        // The chosen option becomes printType only after a fresh fetch of the transaction, so the
        // receipt reflects the latest server data.
        PrintOptionsDialog(printState) { option ->
            val printTransactionId = transactionData.transactionId
            if (printTransactionId != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    printData.value =
                        transactionViewModel.getTransactionData(printTransactionId)
                    printType.intValue = option
                    isPrintingReceipt = true
                }
            }
        }
    }

    // Once the view model stops loading, the pull-to-refresh indicator is cleared; this is what
    // ends a refresh started by onRefresh.
    if (isLoading) {
        LoadingDialogWithoutBackground()
    } else {
        isRefreshing = false
    }

    // Shown while the polling effect is active; the effect clears isRefreshLoading when polling
    // ends.
    if (isRefreshLoading.value) {
        NonCancellableLoadingDialog(
            modifier = Modifier
                .padding(
                    start = 5.dp,
                    top = 20.dp,
                    end = 5.dp,
                    bottom = 20.dp
                )
                .clip(RoundedCornerShape(8.dp)),
            transactionViewModel = transactionViewModel,
        )
    }
}

/**
 * Full-screen progress dialog with a ten-second countdown in its text. Reaching zero does not
 * close it; only the caller removes it. A dismiss request clears the view model state and finishes
 * the host activity, which requires context to be an Activity.
 */
@Composable
fun NonCancellableLoadingDialog(
    modifier: Modifier = Modifier,
    transactionViewModel: TransactionViewModel,
    context: Context = LocalContext.current,
) {
    // Remembered per appearance, so each time the dialog enters composition the count starts again
    // at 10.
    var timer by remember { mutableIntStateOf(10) }

    // Counts down one second per run; the key change restarts the effect
    LaunchedEffect(timer) {
        // Each decrement changes the key and restarts the effect, so the text counts 10, 9 down to
        // 0 and then stays at 0.
        if (timer > 0) {
            delay(1000)
            timer--
        }
    }

    Dialog(
        onDismissRequest = {
            transactionViewModel.clearState()
            (context as Activity).finish()
        }) {
        Box(
            modifier
                .fillMaxSize()
                .background(Transparent)
                .padding(20.dp)
                .clip(RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The 80% opaque white column lets the screen behind show faintly around the spinner.
            Column(
                Modifier
                    .fillMaxSize()
                    .background(White.copy(alpha = 0.8f)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(
                    Modifier
                        .width(120.dp)
                        .height(120.dp),
                    color = UIColor.primary,
                    backgroundColor = Transparent
                )
                Spacer(Modifier.height(5.dp))
                Text(
                    text = stringResource(R.string.processing, timer),
                    fontSize = FontSize.large
                )
            }
        }
    }
}

/**
 * Plain function so coroutines, callbacks and composition can all call it. It reads the id from
 * the current state at call time and does nothing when there is no transaction or id.
 */
fun refreshTransactionData(
    transactionViewModel: TransactionViewModel,
) {
    val transactionData = transactionViewModel.state.value.transactionData
    if (transactionData?.transactionId != null) {
        transactionViewModel.getTransactionData(transactionData.transactionId)
    }
}

/**
 * Status banner whose colour, title and icon all come from AppManager lookups on the status, with
 * a null status passed as an empty string.
 */
@Composable
fun TransactionDetailHeader(
    status: String?,
    amount: String?,
    currency: String?
) {
    val backgroundColor = AppManager.getTransactionStatusColor(status ?: "")
    val transactionTitle = stringResource(AppManager.getTransactionStatusTitle(status ?: ""))
    val transactionIcon = AppManager.getTransactionStatusIcon(status ?: "")

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(10.dp))
            .background(backgroundColor)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The inner box repeats the status background so the row sits on the same colour inside
        // the padded outer box.
        Box(
            modifier = Modifier
                .background(backgroundColor)
                .wrapContentHeight()
                .fillMaxWidth()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = transactionIcon),
                    contentDescription = "Transaction Status Icon",
                    modifier = Modifier.align(Alignment.CenterVertically)
                )
                Column(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = transactionTitle,
                        color = White,
                        fontSize = FontSize.XXLarge
                    )
                    // Amount and currency are separate texts, with a space appended to the amount
                    // between them.
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            text = amount + " ",
                            color = White,
                            fontSize = FontSize.XXLarge
                        )
                        Text(
                            text = currency.toString(),
                            color = White,
                            fontSize = FontSize.XXLarge
                        )
                    }
                }
            }
        }
    }
}

/**
 * Read-only labelled field. The text style is chosen by comparing the title with the localized
 * paid_at and refund_at strings, so passing exactly stringResource(R.string.paid_at) selects
 * PaidDateTextStyle and any other title gets EditTextStyle.
 */
@Composable
fun TransactionDetailTextField(
    data: String?,
    title: String,
    borderColor: Color = InputBorder,
    trailingIcon: Int? = null,
) {
    val textStyle = when (title) {
        stringResource(R.string.paid_at) -> PaidDateTextStyle
        stringResource(R.string.refund_at) -> RefundedDateTextStyle
        else -> EditTextStyle
    }
    // Nothing is drawn for null, empty or the literal text "null". The field is disabled and
    // ignores edits, so it only displays data.
    if (!data.isNullOrEmpty() && data != "null") {
        OutlinedTextField(
            value = data,
            onValueChange = { },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp, bottom = 6.dp),
            enabled = false,
            textStyle = textStyle,
            label = { Text(text = title, style = TitleTextStyle) },
            trailingIcon = {
                if (trailingIcon != null) {
                    // Optional trailing image, drawn at 24 by 24 dp and tinted with the primary
                    // colour.
                    Image(
                        painter = painterResource(id = trailingIcon),
                        contentDescription = "Clear",
                        modifier = Modifier
                            .height(24.dp)
                            .width(24.dp),
                        colorFilter = ColorFilter.tint(UIColor.primary)
                    )
                }
            },
            maxLines = 10,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                unfocusedBorderColor = borderColor,
            )
        )

    }
}
