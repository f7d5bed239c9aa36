/*
 * Holds one shared composable lambda whose empty body draws nothing.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.runtime.Composable

internal object ComposableSingletonsResultScreen {

    val lambda1: @Composable () -> Unit = @Composable {
        }
}
