/*
 * Holds a shared Gson instance and the connection mode, a Compose state that starts as CLOUD.
 */
package com.zentevan.posHybrid.posApi

import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson

val gson = Gson()

enum class ConnectionMode { CLOUD, HTTP }

object POSApiManager {
    class Settings {
        val connectionMode = mutableStateOf(ConnectionMode.CLOUD)
    }

    val settings = Settings()
}
