/*
 * Draws a 30 dp gateway icon for a transaction, with 20 dp padding before it and 5 dp after.
 * AppManager picks the drawable resource from the string form of the gateway code.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zentevan.posHybrid.managers.AppManager
import com.zentevan.posHybrid.models.TransactionModel

@Composable
fun TransactionDetailGatewayIcon(transactionData: TransactionModel) {
    // Start and end padding follow the layout direction.
    Image(
        painter = painterResource(
            id = AppManager.getIconResource(transactionData.gatewayCode.toString())
        ),
        contentDescription = "Gateway Icon",
        modifier = Modifier
            .padding(start = 20.dp, end = 5.dp)
            .size(30.dp)
    )
}
