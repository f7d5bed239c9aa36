/*
 * Shows a title text whose string resource depends on the transaction type given at construction.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.TransactionType

class TransactionTitle(
    private val transactionType: TransactionType?
): @Composable ()-> Unit{
    @Composable
    override fun invoke() {
        // Only AUTH picks the pre-authorization title. SALE, any other type and null all fall back
        // to the plain set-amount title.
        val titleRes = if (transactionType == TransactionType.AUTH) {
            R.string.title_set_amount_pre_authorization
        } else {
            R.string.title_set_amount
        }
        Text(stringResource(id = titleRes))
    }
}
