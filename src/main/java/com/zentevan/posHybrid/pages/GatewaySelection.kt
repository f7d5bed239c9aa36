/*
 * Helpers for the payment-method dropdown on the input page. selectGateway applies a pick to the
 * page's state holders and to the preferences. The composables draw one menu row, the field label
 * and the dropdown arrow.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.managers.InputPageManager
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.utils.Log

/**
 * Shows the picked method and keeps it for the next sale. Octopus and FPS take no merchant
 * reference, so picking them clears it.
 */
internal fun selectGateway(
    paymentMethod: PaymentMethod,
    gateways: List<GatewayResponseModel.Gateway>,
    context: Context,
    selectedGateway: MutableState<String>,
    selectedGatewayIcon: MutableIntState,
    selectedPaymentMethod: MutableState<PaymentMethod>,
    merchantReference: MutableState<String>,
    isExpanded: MutableState<Boolean>,
) {
    // gateways is only logged here and plays no part in the selection.
    Log.d("InputPage", "selected: $paymentMethod, gateways: $gateways")
    // The label is the method's title, not a gateway name. The type goes back through
    // getPaymentMethodTitle, so CARD shows its card title whichever card gateway is present.
    selectedGateway.value = context.getString(AppManager.getPaymentMethodTitle(paymentMethod.type))
    // intValue on a MutableIntState stores the icon's resource id without boxing it.
    selectedGatewayIcon.intValue = paymentMethod.iconResId
    selectedPaymentMethod.value = paymentMethod
    // Saved under the type text, such as "union_pay", which AppManager.getPaymentMethod maps back
    // to the enum.
    InputPageManager.saveGatewaySharedPref(context, paymentMethod.type)
    if (paymentMethod == PaymentMethod.OCTOPUS || paymentMethod == PaymentMethod.OCTOPUS_PAYFAC || paymentMethod == PaymentMethod.FPS) {
        merchantReference.value = ""
    }
    // The menu closes only after all the state and the preference are updated.
    isExpanded.value = false
}

@Composable
internal fun GatewayItemContent(paymentMethod: PaymentMethod, gateways: List<GatewayResponseModel.Gateway>, tag: String) {
    // This runs on every recomposition of the row, so it may log repeatedly.
    Log.d(tag, "menu item: $paymentMethod (${gateways.size} gateways)")
    // The icon has no contentDescription; the title text beside it names the method.
    Image(painterResource(paymentMethod.iconResId), null, Modifier.padding(end = 12.dp).size(28.dp))
    Text(stringResource(AppManager.getPaymentMethodTitle(paymentMethod.type)))
}

@Composable
internal fun GatewayLabel() {
    Text(stringResource(R.string.payment_method))
}

@Composable
internal fun GatewayTrailingIcon() {
    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
}
