/*
 * Saves and reads the simple-mode switch in the app preferences.
 */
package com.zentevan.posHybrid.managers

import android.content.Context
import com.zentevan.posHybrid.utils.prefs

object UIModeManager {
    // True once the simple mode was chosen
    fun loadMode(context: Context): Boolean = context.prefs().getBoolean("simpleMode", false)

    /**
     * Once written, this value is what loadMode returns in place of its false default.
     */
    fun saveMode(context: Context, simple: Boolean) = context.prefs().edit().putBoolean("simpleMode", simple).apply()
}
