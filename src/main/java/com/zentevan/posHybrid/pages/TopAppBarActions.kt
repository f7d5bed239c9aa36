/*
 * Builds the action area of a top app bar. When merchant references are enabled for a sale, it
 * shows an overflow icon button that opens a dropdown holding the merchant reference menu item.
 * Every state object is supplied by the caller and shared with MerchantReferenceMenu, so the
 * expanded flag, the dialog flag and the reference text stay in step between the bar and the menu.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.AppManager

class TopAppBarActions(
    private val transactionType: TransactionType?,
    private val selectedPaymentMethod: MutableState<PaymentMethod>,
    private val optionsExpanded: MutableState<Boolean>,
    private val showMerchantRefDialog: MutableState<Boolean>,
    private val merchantReference: MutableState<String>
): @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The merchant reference menu is only offered for sales outside Octopus and FPS
        if (
            AppManager.merchantReferenceEnable.value == true &&
            transactionType == TransactionType.SALE &&
            selectedPaymentMethod.value != PaymentMethod.OCTOPUS_PAYFAC &&
            selectedPaymentMethod.value != PaymentMethod.OCTOPUS &&
            selectedPaymentMethod.value != PaymentMethod.FPS
        ){
            Box(contentAlignment = Alignment.TopStart) {
                // Remember, keyed on the state object, keeps the same click handler between
                // recompositions.
                val onOptionOpenClick = remember(optionsExpanded){ExpandOptionsClick(optionsExpanded)}
                IconButton(onClick = onOptionOpenClick) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(
                    expanded = optionsExpanded.value,
                    onDismissRequest = remember(optionsExpanded) {DismissOptionsClick(optionsExpanded)},
                    content = { MerchantReferenceMenu(optionsExpanded, showMerchantRefDialog, merchantReference)(this) },
                )
            }
        }
    }
}
