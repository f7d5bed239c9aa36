/*
 * Supplies a dropdown menu's content: one item whose click handler is built from the expanded and
 * dialog flags, and whose label comes from MerchantReferenceItemText.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class MerchantReferenceMenu (
    private val optionsExpanded: MutableState<Boolean>,
    private val showMerchantRefDialog: MutableState<Boolean>,
    private val merchantReference: MutableState<String>
): @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Keyed on both state objects, the handler is reused across recompositions and rebuilt
        // only when a different state instance arrives.
        val onMercRefClick = remember(optionsExpanded, showMerchantRefDialog) {
            MerchantRefOpenClick(optionsExpanded, showMerchantRefDialog)
        }
        DropdownMenuItem(onClick = onMercRefClick) {
            MerchantReferenceItemText(merchantReference).invoke(this@DropdownMenuItem)
        }
    }
}
