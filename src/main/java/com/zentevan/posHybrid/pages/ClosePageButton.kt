/*
 * A back-arrow icon button built as a class that is itself a composable function. An instance can
 * be passed wherever a @Composable () -> Unit slot is expected, such as a top bar's navigation
 * icon. Its click goes to ClosePageClick, built from the same context.
 */
package com.zentevan.posHybrid.pages

import android.content.Context
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable

class ClosePageButton(
    private val context: Context
): @Composable ()-> Unit{
    @Composable
    override fun invoke() {
        IconButton(onClick = ClosePageClick(context)) {
            // With a null contentDescription, accessibility services announce nothing for this
            // back arrow.
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
