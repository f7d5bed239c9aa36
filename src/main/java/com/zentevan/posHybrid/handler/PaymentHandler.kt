package com.zentevan.posHybrid.handler

import com.zentevan.posHybrid.IntegrationApp
import com.zentevan.posHybrid.utils.prefs
import softpos.SoftPosSdk

object PaymentHandler {
    /**
     * Registers the device with the SoftPOS SDK and keeps the device id it gives.
     */
    fun initSdk(app: IntegrationApp): Pair<Boolean, String?> =
        try {
            val deviceId = SoftPosSdk.initialize(app)
            app.prefs().edit().putString("deviceId", deviceId).apply()
            Pair(true, null)
        } catch (e: Exception) {
            Pair(false, e.message)
        }
}
