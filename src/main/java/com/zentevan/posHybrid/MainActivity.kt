/*
 * Shows HomePage under the app name as its title.
 */
package com.zentevan.posHybrid

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.ui.res.stringResource
import com.zentevan.posHybrid.pages.HomePage
import com.zentevan.posHybrid.ui.BaseActivity

// The home screen in HTTP connection mode
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SimpleHomeActivity shows this same page under the simple-mode title instead.
        setContent { HomePage(stringResource(R.string.app_name)) }
    }
}
