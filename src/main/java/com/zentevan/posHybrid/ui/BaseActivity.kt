package com.zentevan.posHybrid.ui

import android.content.Context
import androidx.activity.ComponentActivity
import com.zentevan.posHybrid.managers.LanguageManager

// Every screen shows the language that was chosen last
open class BaseActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageManager.wrap(newBase))
    }
}
