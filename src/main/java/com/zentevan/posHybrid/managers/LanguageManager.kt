/*
 * Saves the chosen app language, applies it to contexts and publishes the active locale through
 * current.
 */
package com.zentevan.posHybrid.managers

import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.MutableLiveData
import com.zentevan.posHybrid.utils.prefs
import java.util.Locale

object LanguageManager {
    val languages = listOf(Locale.ENGLISH, Locale.forLanguageTag("zh-HK"))

    /**
     * Holds no value until setLanguage or wrap runs.
     */
    val current = MutableLiveData<Locale>()

    fun setLanguage(locale: Locale, context: Context) {
        context.prefs().edit().putString("language", locale.toLanguageTag()).apply()
        current.value = locale
    }

    // Each activity's base context carries the saved language
    fun wrap(base: Context): Context {
        // With no saved language, the base context is returned unchanged and keeps the system
        // language.
        val tag = base.prefs().getString("language", null) ?: return base
        val locale = Locale.forLanguageTag(tag)
        current.postValue(locale)
        // Copies the configuration, so the base context's own resources keep their locale.
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }
}
