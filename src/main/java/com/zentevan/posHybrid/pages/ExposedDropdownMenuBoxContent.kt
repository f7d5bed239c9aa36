/*
 * Renders a gateway picker inside an ExposedDropdownMenuBox: a read-only outlined field showing
 * the chosen gateway name and icon, and a menu with one entry per payment method in
 * gatewayResultList. All selection state lives in MutableState objects supplied by the caller. The
 * field only reads that state, and the menu items hand it to selectGateway when clicked. Entries
 * are filtered by the transaction type and by the stored login method before they are drawn.
 */
package com.zentevan.posHybrid.pages

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionType
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.ui.theme.EditTextStyle
import com.zentevan.posHybrid.ui.theme.InputBorder
import com.zentevan.posHybrid.utils.Log

/**
 * Draws the gateway picker inside an ExposedDropdownMenuBox: a read-only field showing the current
 * choice, and a menu with one entry per payment method.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class ExposedDropdownMenuBoxContent(
    private val isExpanded: MutableState<Boolean>,
    private val selectedGateway: MutableState<String>,
    private val selectedGatewayIcon: MutableIntState,
    private val gatewayResultList: Map<PaymentMethod, List<GatewayResponseModel.Gateway>>,
    private val tag: String,
    private val transactionType: TransactionType,
    private val context: Context,
    private val selectedPaymentMethod: MutableState<PaymentMethod>,
    private val merchantReference: MutableState<String>,
) {
    /**
     * Must be called from within an ExposedDropdownMenuBox content lambda, because boxScope is
     * needed to call ExposedDropdownMenu, which anchors the menu to this field. As an operator,
     * the caller can invoke the instance directly, e.g. content(this).
     */
    @Composable
    operator fun invoke(
        boxScope: ExposedDropdownMenuBoxScope
    ) {
        // With enabled = false and an empty onValueChange, the field never changes its own text.
        // It only shows selectedGateway.value, and its leading icon is rebuilt from
        // selectedGatewayIcon whenever those states change.
        OutlinedTextField(
            value = selectedGateway.value,
            onValueChange = { _ -> },
            modifier = Modifier
                .wrapContentHeight(Alignment.CenterVertically)
                .fillMaxWidth()
                .padding(top = 6.dp, bottom = 6.dp),
            enabled = false,
            textStyle = EditTextStyle,
            label = { GatewayLabel() },
            leadingIcon = { GatewayIconImage(selectedGatewayIcon)() },
            trailingIcon = { GatewayTrailingIcon() },
            maxLines = 1,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                unfocusedBorderColor = InputBorder
            )
        )

        // Visibility follows isExpanded, and a dismiss request resets it to false. Items appear in
        // the iteration order of gatewayResultList.
        boxScope.ExposedDropdownMenu(
            expanded = isExpanded.value,
            onDismissRequest = { isExpanded.value = false },
            modifier = Modifier,
            content = {
                for ((paymentMethod, gateways) in gatewayResultList) {
                    // Logs every entry, including ones hidden below, each time the menu content is
                    // composed.
                    Log.d(tag, "paymentMethod: $paymentMethod, gateways: $gateways")
                    // For AUTH, QR_CODE, UNION_PAY, OCTOPUS, VISA_PROMOTION, OCTOPUS_PAYFAC and
                    // FPS are all hidden. For any other transaction type, only FPS can be hidden:
                    // it shows when the stored login method equals "loginMethodApiKey" and is
                    // hidden for any other value. The stored value is read through context on each
                    // composition of an FPS entry.
                    if (
                        ((paymentMethod == PaymentMethod.QR_CODE && transactionType == TransactionType.AUTH) ||
                                (paymentMethod == PaymentMethod.UNION_PAY && transactionType == TransactionType.AUTH) ||
                                (paymentMethod == PaymentMethod.OCTOPUS && transactionType == TransactionType.AUTH) ||
                                (paymentMethod == PaymentMethod.VISA_PROMOTION && transactionType == TransactionType.AUTH) ||
                                (paymentMethod == PaymentMethod.OCTOPUS_PAYFAC && transactionType == TransactionType.AUTH) ||
                                (paymentMethod == PaymentMethod.FPS && (transactionType == TransactionType.AUTH || InputPageManager.loadLoginMethodSP(
                                    context
                                ) != "loginMethodApiKey")))
                    ) {
                        // This payment method is not offered for the current transaction type or login method
                    } else {
                        // Each visible item passes its method's whole gateway list to
                        // selectGateway, together with the shared states and isExpanded.
                        // GatewayItemContent draws the row from that same list.
                        DropdownMenuItem(
                            onClick = {
                                selectGateway(
                                    paymentMethod,
                                    gateways,
                                    context,
                                    selectedGateway,
                                    selectedGatewayIcon,
                                    selectedPaymentMethod,
                                    merchantReference,
                                    isExpanded
                                )
                            },
                            content = {
                                GatewayItemContent(
                                    paymentMethod,
                                    gateways,
                                    tag
                                )
                            }
                        )
                    }
                }
            }
        )
    }
}
