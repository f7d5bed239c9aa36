/*
 * Renders the merchant reference menu item's label, choosing its string resource by whether a
 * reference has been entered.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R

internal class MerchantReferenceItemText(
    private val merchantReference: MutableState<String>
): @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            stringResource(
                if (merchantReference.value.isEmpty())
                    R.string.add_merchant_reference
                else
                    R.string.edit_merchant_reference
            )
        )
    }
}
