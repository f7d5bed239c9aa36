/*
 * Shows the label for the merchant-reference menu item, switching between add and edit wording.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.models.TransactionModel

@Composable
fun RowScope.MerchantReferenceText(transactionData: TransactionModel) {
    Text(
        text = stringResource(
            id = if (transactionData.merchantReference.isNullOrEmpty()) {
                R.string.add_merchant_reference
            } else {
                R.string.edit_merchant_reference
            }
        )
    )
}
