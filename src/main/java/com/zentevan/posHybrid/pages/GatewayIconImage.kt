/*
 * Draws the drawable resource whose id is held in selectedGatewayIcon as a fixed 40 by 40 dp
 * image, with 20 dp of padding before it and 5 dp after.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal class GatewayIconImage(
    private val selectedGatewayIcon: MutableIntState,
): @Composable () -> Unit{
    @Composable
    override fun invoke() {
        Image(
            painter = painterResource(id = selectedGatewayIcon.value),
            contentDescription = "Gateway Icon",
            modifier = Modifier
                .padding(start = 20.dp, end = 5.dp)
                .height(40.dp)
                .width(40.dp)
        )
    }
}
