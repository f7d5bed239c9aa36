/*
 * Builds the top-bar action for the transaction detail: an overflow icon that opens a dropdown
 * menu. The icon appears only when the transaction can be refunded or merchant references are
 * enabled. Refund eligibility combines the transaction's own flags, its gateway and status, and
 * the canRefund flag of the profile held by MeViewModel. The icon sets optionsExpanded and
 * dismissal clears it, and that value controls whether the dropdown is open. The menu receives the
 * same state holders used for the refund and merchant reference dialogs.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.TransactionStatus
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.TransactionModel
import com.zentevan.posHybrid.utils.Log
import com.zentevan.posHybrid.viewModel.MeViewModel
import com.zentevan.posHybrid.viewModel.TransactionViewModel

@Composable
fun RowScope.TransactionDetailTopBarActions(
    transactionData: TransactionModel?,
    TAG: String,
    meViewModel: MeViewModel,
    optionsExpanded: MutableState<Boolean>,
    refundDialogState: MutableState<Boolean>,
    merchantReference: MutableState<String>,
    transactionState: State<TransactionViewModel.TransactionState>,
    showMerchantRefDialog: MutableState<Boolean>
) {
    // With no transaction loaded, nothing is drawn.
    val transactionData = transactionData ?: return

    Log.d(
        TAG,
        "paxAllowRefund: ${transactionData.paxAllowRefund}, status: ${transactionData.status}, txnCanRefund: ${transactionData.user?.can_refund}, meModel_canRefund: ${meViewModel.state.value.me?.canRefund}"
    )

    // Only UnionPay transactions that were not switched to another gateway
    var paxCanRefund = false
    // The result goes to the menu as isUnionPayV1V2 and feeds neither canRefund nor showMenu.
    if (
        transactionData.gatewayCode == Gateway.UNIONPAY_V2.code ||
        transactionData.gatewayCode == Gateway.UNIONPAY.code
    ) {
        val switchedGatewayCode = transactionData.switchedGatewayCode

        paxCanRefund = switchedGatewayCode.isNullOrEmpty()
    }

    // Every condition must hold: paxAllowRefund set, a gateway other than OCTOPUS_PAYFAC, a status
    // of paid, captured or paid with tips, and a loaded profile whose canRefund is exactly true.
    // For example, a captured OCTOPUS_PAYFAC transaction gets false.
    val canRefund = transactionData.paxAllowRefund &&
            transactionData.gatewayCode != Gateway.OCTOPUS_PAYFAC.code &&
            (
                    transactionData.status == TransactionStatus.PAID.status ||
                            transactionData.status == TransactionStatus.CAPTURED.status ||
                            transactionData.status == TransactionStatus.PAID_WITH_TIPS.status
                    ) &&
            meViewModel.state.value.me != null &&
            meViewModel.state.value.me?.canRefund == true

    // A null merchantReferenceEnable counts as disabled.
    val merchantRefEnable = AppManager.merchantReferenceEnable.value == true
    val showMenu = canRefund || merchantRefEnable

    // When neither a refund nor a merchant reference applies, the icon is left out entirely.
    if (showMenu) {
        Box(modifier = Modifier) {
            IconButton(
                onClick = { optionsExpanded.value = true }
            ) {
                transactionDetailMenuIcon()
            }

            DropdownMenu(
                expanded = optionsExpanded.value,
                onDismissRequest = { optionsExpanded.value = false }
            ) {
                TransactionDetailMenu(
                    isUnionPayV1V2 = paxCanRefund,
                    allowRefund = canRefund,
                    optionsExpanded = optionsExpanded,
                    refundDialogState = refundDialogState,
                    allowMerchantRef = merchantRefEnable,
                    merchantReference = merchantReference,
                    transactionState = transactionState,
                    showMerchantRefDialog = showMerchantRefDialog,
                    transactionData = transactionData,
                )
            }
        }
    }
}
