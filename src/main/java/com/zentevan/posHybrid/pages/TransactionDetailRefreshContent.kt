/*
 * Renders the scrollable detail view of one transaction inside a Box, choosing which labelled rows
 * appear from the transaction's status, gateway, wallet, DCC, authorization, Octopus print data,
 * promotion and store fields. The constructor receives the transaction along with several
 * MutableState holders shared with the caller. Content writes storeInfoTitleState while composing,
 * and button clicks set printState, isRefreshing, receiptUrl and showReceiptQRCodeDialog, so the
 * caller acts on those values. Refreshing the transaction and fetching a webhook receipt are
 * handed to TransactionViewModel. Which floating button shows at the bottom-right depends on the
 * device model, whether AppManager reports the Play version, and the gateway.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.TransactionStatus
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.ui.theme.EditTextStyle
import com.zentevan.posHybrid.ui.theme.InputBorder
import com.zentevan.posHybrid.ui.theme.subtitleTextStyle
import com.zentevan.posHybrid.utils.Utils
import com.zentevan.posHybrid.viewComponents.ActionButton
import com.zentevan.posHybrid.viewModel.TransactionViewModel

/**
 * Holds everything the detail screen needs as private vals. transactionData cannot be replaced
 * inside an instance, so refreshed data is only shown when the caller builds a new instance with
 * the new model.
 */
internal class TransactionDetailRefreshContent(
    private val transactionData: TransactionModel,
    private val amount: String,
    private val currency: String,
    private val isAdjustTips: Boolean,
    private val context: Context,
    private val transactionViewModel: TransactionViewModel,
    private val storeInfoTitleState: MutableState<Boolean>,
    private val printState: MutableState<Boolean>,
    private val isRefreshing: MutableState<Boolean>,
    private val receiptUrl: MutableState<String>,
    private val showReceiptQRCodeDialog: MutableState<Boolean>
) {
    /**
     * Declared as a BoxScope extension, so it can only be called inside a Box content lambda. The
     * inner Box uses align(Alignment.BottomEnd) to place the floating buttons over the scrolling
     * column.
     */
    @Composable
    fun BoxScope.Content() {
        Box(modifier = Modifier) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp, end = 16.dp, bottom = 5.dp, top = 0.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(30.dp))

                // The header amount prefers afterRefund when it is non-null and non-empty. For
                // example, amount "100.00" with afterRefund "60.00" shows "60.00", while a null or
                // "" afterRefund keeps "100.00".
                var showingAmount = amount
                if (!transactionData.afterRefund.isNullOrEmpty()) {
                    showingAmount = transactionData.afterRefund
                }

                TransactionDetailHeader(
                    transactionData.status,
                    showingAmount,
                    currency
                )

                // Only triggers the view model; nothing in this method re-reads transactionData
                // after the call.
                ActionButton(
                    Modifier.fillMaxWidth().padding(top = 10.dp),
                    text = R.string.refresh_transaction,
                    onClick = {
                        transactionViewModel.refreshTransaction()
                    }
                )

                Text(
                    text = stringResource(R.string.payment_detail),
                    modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                    style = subtitleTextStyle
                )

                // The gateway row needs a non-null, non-empty code. The field shows AppManager's
                // display name, with the raw code as the leading text. Because enabled is false,
                // the empty onValueChange can never receive user edits.
                if (transactionData.gatewayCode.isNullOrEmpty().not() && transactionData.gatewayCode != "") {
                    val formattedGatewayCode = AppManager.getGatewayName(transactionData.gatewayCode.toString())
                        OutlinedTextField(
                            value = formattedGatewayCode,
                            onValueChange = {

                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 6.dp, bottom = 6.dp),
                            label = {
                                Text(
                                    text = "Gateway",
                                )
                            },
                            leadingIcon = {
                                Text(
                                    text = transactionData.gatewayCode.toString(),
                                )
                            },
                            enabled = false,
                            textStyle = EditTextStyle,
                            maxLines = 1,
                            colors = TextFieldDefaults.outlinedTextFieldColors(
                                unfocusedBorderColor = InputBorder,
                            )
                        )
                }

                // Maps the three known walletType codes to localized labels. Any other value is
                // passed to the row unchanged.
                val wallet = when (transactionData.walletType) {
                    "OVERSEAS" -> stringResource(R.string.wallet_oversea)
                    "HK" -> stringResource(R.string.wallet_hk)
                    "CN" -> stringResource(R.string.wallet_cn)
                    else -> transactionData.walletType
                }
                TransactionDetailTextField(wallet, stringResource(R.string.wallet))

                if (isAdjustTips) {
                    TransactionDetailTextField(transactionData.tips, stringResource(R.string.title_tips))
                }

                TransactionDetailTextField(
                    transactionData.transactionId,
                    stringResource(R.string.transaction_id)
                )
                // A DCC transaction's original amount and currency are joined with a space, for
                // example "100.00 HKD".
                if (transactionData.dcc != null) {
                    val dccOriginalAmount = "${transactionData.amount} ${transactionData.currency}"
                    TransactionDetailTextField(dccOriginalAmount,
                            stringResource(R.string.dcc_original_amount))
                }
                // Tapping the authorization row opens returnUrl in an ACTION_VIEW intent. Any
                // exception from parsing the URI or starting the activity is caught, so the tap
                // then does nothing.
                if (transactionData.authorization != null) {
                    Box(
                        modifier = Modifier
                            .clickable(
                                onClick = {
                                    try {
                                        val browserIntent =
                                            Intent(Intent.ACTION_VIEW, Uri.parse(transactionData.authorization!!.returnUrl))
                                        context.startActivity(browserIntent)
                                    } catch (exception: Exception) {
                                    }
                                }
                            )
                    ) {
                        // Passes the primary colour and a link icon so this row looks tappable,
                        // unlike the plain rows.
                        TransactionDetailTextField(
                            transactionData.authorization?.authorizationId,
                            stringResource(R.string.auth_id), UIColor.primary, R.drawable.ic_link
                        )
                    }
                }
                // A merchant reference that is null or empty produces no row at all.
                transactionData.merchantReference?.let {
                    if (it.isNotEmpty()) {
                        TransactionDetailTextField(it,
                            stringResource(R.string.merchant_reference))
                    }
                }

                // The voucher number row appears only for the two UnionPay gateway codes.
                if (transactionData.gatewayCode == Gateway.UNIONPAY_CUSTOMER_CODE.code || transactionData.gatewayCode == Gateway.UNIONPAY_CUSTOMER_PRESENTED_CODE.code) {
                    TransactionDetailTextField(transactionData.voucherNum, stringResource(R.string.voucher_num))
                }

                TransactionDetailTextField(transactionData.payer, stringResource(R.string.payer))
                // The exchange rate row uses the DCC conversion rate when DCC data carries one.
                // Otherwise it falls back to the forex value converted to text.
                TransactionDetailTextField(
                    transactionData.dcc?.conversionRate ?: transactionData.forex.toString(),
                    stringResource(R.string.exchange_rate)
                )
                // For partially refunded transactions the header already shows afterRefund, so
                // these two rows add the original amount and the refunded amount.
                if (transactionData.status == TransactionStatus.PARTIAL_REFUNDED.status) {
                    TransactionDetailTextField(
                        transactionData.amount,
                        stringResource(R.string.amount))
                }
                if (transactionData.status == TransactionStatus.PARTIAL_REFUNDED.status) {
                    TransactionDetailTextField(
                        transactionData.refunded,
                        stringResource(R.string.transaction_status_refunded)
                    )
                }
                TransactionDetailTextField(transactionData.createdAt,
                        stringResource(R.string.created_at))
                TransactionDetailTextField(transactionData.paidAt,
                        stringResource(R.string.paid_at))
                TransactionDetailTextField(
                    transactionData.refundedAt,
                    stringResource(R.string.refund_at)
                )
                // Refund-by and refund-reason rows are skipped for the Octopus payfac gateway.
                // Refund-by also needs both names non-empty, giving text such as "Ann Lee".
                if (transactionData.gatewayCode != Gateway.OCTOPUS_PAYFAC.code) {
                    if (transactionData.refundDetails?.firstName.isNullOrEmpty().not()
                        && transactionData.refundDetails?.lastName.isNullOrEmpty().not()) {
                        val refundBy = "${transactionData.refundDetails?.firstName} ${transactionData.refundDetails?.lastName}"
                        TransactionDetailTextField(
                            refundBy,
                            stringResource(R.string.refund_by)
                        )
                    }
                    TransactionDetailTextField(
                        transactionData.refundDetails?.remark,
                        stringResource(R.string.refund_reason)
                    )
                }
                TransactionDetailTextField(transactionData.failDetails?.remark,
                        stringResource(R.string.fail_reason))
                // The Octopus section appears only for the Octopus payfac gateway, when the status
                // is not cancelled and printData has a means.
                if ((transactionData.gatewayCode == Gateway.OCTOPUS_PAYFAC.code) && (transactionData.status != TransactionStatus.CANCELLED.status) && (transactionData.printData?.means != null)) {
                    Text(
                        text = stringResource(R.string.octopus_info),
                        modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                        style = subtitleTextStyle
                    )
                    // CARD shows four rows, including remaining value. ACCOUNT shows three rows
                    // and reuses cardId under the wallet-number label. Any other means leaves only
                    // the section heading.
                    when (transactionData.printData?.means) {
                        "CARD" -> {
                            TransactionDetailTextField(transactionData.printData?.cardId ?: "", stringResource(R.string.octopus_card_no))
                            TransactionDetailTextField(transactionData.printData?.receiptId ?: "", stringResource(R.string.octopus_reference_id))
                            TransactionDetailTextField(transactionData.printData?.remainingValue ?: "", stringResource(R.string.octopus_remaining_value))
                            TransactionDetailTextField(transactionData.printData?.transactionTime ?: "", stringResource(R.string.octopus_transaction_time))
                        }

                        "ACCOUNT" -> {
                            TransactionDetailTextField(transactionData.printData?.cardId ?: "", stringResource(R.string.octopus_wallet_no))
                            TransactionDetailTextField(transactionData.printData?.receiptId ?: "", stringResource(R.string.octopus_reference_id))
                            TransactionDetailTextField(transactionData.printData?.transactionTime ?: "", stringResource(R.string.octopus_transaction_time))
                        }
                    }
                }
                if (transactionData.dcc != null) {
                    Text(
                        text = stringResource(R.string.dcc_info),
                        modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                        style = subtitleTextStyle
                    )
                    // A missing amountQuote is sent to the two-decimal formatter as "-1" rather
                    // than null.
                    val dccAmountQuote = Utils.convertDataToTwoDecimalString(transactionData.dcc?.amountQuote ?: "-1")
                    // Builds a one-line rate, for example base HKD, rate 0.128 and quote USD give
                    // "1 HKD = 0.128 USD". Missing parts become empty strings.
                    val conversionRate = "1 ${transactionData.dcc?.currencyBase ?: ""} = ${transactionData.dcc?.conversionRate ?: ""} ${transactionData.dcc?.currencyQuote ?: ""}"
                    // The markup is shown with a trailing percent sign, for example "3.5 %".
                    val markupPercentage = "${transactionData.dcc?.markupPercentage ?: ""} %"
                    TransactionDetailTextField(dccAmountQuote, stringResource(R.string.dcc_transaction_amount))
                    // The DCC refunded row appears only when refundAmountQuote is non-null, and it
                    // is formatted like the quoted amount.
                    transactionData.dcc?.refundAmountQuote?.let {
                        TransactionDetailTextField(Utils.convertDataToTwoDecimalString(it), stringResource(R.string.transaction_status_refunded))
                    }
                    TransactionDetailTextField(transactionData.dcc?.currencyQuote ?: "", stringResource(
                        R.string.dcc_currency))
                    TransactionDetailTextField(conversionRate, stringResource(R.string.dcc_forex))
                    TransactionDetailTextField(markupPercentage, stringResource(R.string.dcc_mark_up))
                }

                // The store model is fetched on every composition. The id comparison is written
                // into the shared storeInfoTitleState, and the store section further down reads it
                // back.
                val storeModel = IntegrationApp().getStoreModel(context)
                // Store info is only shown for transactions of the current store
                storeInfoTitleState.value = (storeModel?.id == transactionData.storeId)

                if (transactionData.promotionTransaction != null) {
                    Text(
                        text = stringResource(R.string.card_promotion),
                        modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                        style = subtitleTextStyle
                    )
                    // promotionTransaction was checked for null just above, and these reads rely
                    // on that check.
                    TransactionDetailTextField(transactionData.promotionTransaction!!.promotionDisplay,
                            stringResource(R.string.promotion_name))
                    TransactionDetailTextField(
                        transactionData.promotionTransaction!!.amountOriginal,
                        stringResource(R.string.promotion_original_amount)
                    )
                    TransactionDetailTextField(
                        transactionData.promotionTransaction!!.amountPromotionDiscount,
                        stringResource(R.string.promotion_discount)
                    )
                }

                // The heading depends only on the id match. The store rows below additionally need
                // storeModel to be non-null.
                if (storeInfoTitleState.value) {
                    Text(
                        text = stringResource(R.string.store_info),
                        modifier = Modifier.padding(start = 10.dp, top = 30.dp),
                        style = subtitleTextStyle
                    )
                    if (storeModel != null) {
                        TransactionDetailTextField(storeModel.name ?: "", stringResource(R.string.store_name))
                        TransactionDetailTextField(storeModel.address ?: "", stringResource(R.string.store_address))
                        TransactionDetailTextField(storeModel.phone ?: "", stringResource(R.string.store_phone))
                        if (transactionData.user != null) {
                            // The operator name joins first_name and last_name with a single space
                            // and appears only when user is set.
                            TransactionDetailTextField(transactionData.user!!.first_name + " " + transactionData.user!!.last_name, stringResource(R.string.operator))
                        }
                    }
                }

                // Leaves blank space below the last row at the end of the scroll.
                Spacer(modifier = Modifier.height(50.dp))
            }

            // The print button is hidden on Pax IM30/IM25 models and in the Play version. Clicking
            // it only sets printState to true, and the caller does the printing.
            if (!Utils.isPaxModelIM30OrIM25() && !AppManager.isPlayVersion()) {
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    FloatingActionButton(
                        onClick = { printState.value = true },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(start = 16.dp, bottom = 30.dp),
                        shape = RoundedCornerShape(10.dp),
                        backgroundColor = UIColor.primary
                    ) {
                        Icon(
                            modifier = Modifier.size(20.dp),
                            painter = painterResource(id = R.drawable.printer),
                            contentDescription = "",
                            tint = Color.White
                        )
                    }
                }
            }

            // The receipt button appears only in the Play version, and only for the Visa or Master
            // soft POS gateways. The print button requires the Play version to be off, so at most
            // one of the two floating buttons is ever shown.
            if (AppManager.isPlayVersion() && (transactionData.gatewayCode == Gateway.VISA_SOFT_POS.code || transactionData.gatewayCode == Gateway.MASTER_SOFT_POS.code)) {
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp, bottom = 64.dp)
                        .align(Alignment.BottomEnd)
                ) {
                    // Sets isRefreshing before the webhook request. The callback stores the
                    // returned url and clears isRefreshing.
                    FloatingActionButton(
                        onClick = {
                            isRefreshing.value = true

                            transactionViewModel.handleWebhookNotification { url ->
                                receiptUrl.value = url

                                isRefreshing.value = false

                                // The QR dialog opens only for a non-empty url. An empty result
                                // just ends the refreshing state and leaves receiptUrl empty.
                                if (receiptUrl.value.isNotEmpty()) showReceiptQRCodeDialog.value = true
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(start = 16.dp, bottom = 30.dp),
                        shape = RoundedCornerShape(10.dp),
                        backgroundColor = UIColor.primary
                    ) {
                        Icon(
                            modifier = Modifier.size(20.dp),
                            painter = painterResource(id = R.drawable.baseline_receipt),
                            contentDescription = "",
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
