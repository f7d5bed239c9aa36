/*
 * Full-screen page that shows the web page at url in an Android view, under a white app bar with a
 * close button.
 */
package com.zentevan.posHybrid.pages

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.ui.theme.White

@Composable
fun SpeedTestPage(url: String) {
    val context = LocalContext.current
    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.speed_test)) }, navigationIcon = { ClosePageButton(context)() }, backgroundColor = White)
    }) { padding ->
        AndroidView(
            factory = SpeedTestWebViewFactory(url),
            modifier = Modifier.padding(padding).fillMaxSize(),
            update = SpeedTestLoadUrl(url),
        )
    }
}
