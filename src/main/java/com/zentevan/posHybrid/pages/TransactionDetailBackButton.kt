/*
 * Draws the transaction detail back arrow; its click handler is built by a private helper bound to
 * the given view model and activity.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.viewModel.TransactionViewModel

@Composable
fun TransactionDetailBackButton(
    transactionViewModel: TransactionViewModel,
    activityContext: Activity,
) {
    IconButton(
        onClick = BackButtonClick(
            transactionViewModel = transactionViewModel,
            activityContext = activityContext,
        )
    ) {
        Icon(
            painter = painterResource(id = R.drawable.left_nav_arrow),
            contentDescription = null
        )
    }
}

/**
 * On tap, the view model's state is cleared first, and then the activity finishes.
 */
private fun BackButtonClick(
    transactionViewModel: TransactionViewModel,
    activityContext: Activity,
): () -> Unit = {
    transactionViewModel.clearState()
    activityContext.finish()
}
