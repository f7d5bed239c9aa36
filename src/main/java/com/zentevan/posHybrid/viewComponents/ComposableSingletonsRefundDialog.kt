/*
 * Keeps composable content lambdas as shared object-level values, each created once and reused
 * wherever it is passed. Six have empty bodies and draw nothing. Two draw localized refund text: a
 * placeholder-coloured hint and a white label.
 */
package com.zentevan.posHybrid.viewComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.ui.theme.FontSize
import com.zentevan.posHybrid.ui.theme.placeholder
import com.zentevan.posHybrid.ui.theme.White

internal object ComposableSingletonsRefundDialog {

    val lambda1: @Composable () -> Unit = @Composable {
        }

    val lambda2: @Composable () -> Unit = @Composable {
        }

    val lambda3: @Composable () -> Unit = @Composable {
        }

    val lambda4: @Composable () -> Unit = @Composable {
        }

    val lambda5: @Composable () -> Unit = @Composable {
        }

    val lambda6: @Composable () -> Unit = @Composable {
        }

    /**
     * The text is resolved from resources during composition, so it follows the current locale.
     */
    val refundReasonHint: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(R.string.input_refundReasonHint),
            color = placeholder
        )
        }

    /**
     * The RowScope receiver lets it fill slots that lay content out in a row. It draws white text
     * at the small theme size.
     */
    val refundButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.btn_refund),
            modifier = Modifier,
            color = White,
            fontSize = FontSize.small
        )
        }
}
