/*
 * Clears the refreshing flag, then opens the receipt QR dialog, ending the receipt load.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.runtime.MutableState

internal suspend fun finishReceiptLoading(
    isRefreshing: MutableState<Boolean>,
    showReceiptQRCodeDialog: MutableState<Boolean>
) {
    isRefreshing.value = false
    showReceiptQRCodeDialog.value = true
}
