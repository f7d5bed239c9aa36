/*
 * A preference-backed store for the input page. It builds the gateway menu from the cloud's
 * gateway list. It also remembers the chosen payment method, the login method, the SoftPOS switch,
 * and which transactions were done or printed on this device. Every value is read from the
 * preferences on each call, and nothing is cached in memory here.
 */
package com.zentevan.posHybrid.managers

import android.content.Context
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.models.GatewayResponseModel
import com.zentevan.posHybrid.utils.prefs

object InputPageManager {
    /**
     * The store's gateways grouped by payment method, in the methods' order. Unknown gateways are
     * left out, and so are the SoftPOS ones while SoftPOS is off; each promotion offers its card
     * gateway again under VISA_PROMOTION.
     */
    fun filterGatewayList(
        gatewayResponse: GatewayResponseModel?,
        context: Context,
    ): Map<PaymentMethod, List<GatewayResponseModel.Gateway>> {
        val softPos = loadSoftPos(context)
        val usable = gatewayResponse?.gateways.orEmpty().filter {
            val gateway = Gateway.of(it.code)
            gateway != null && (softPos || (gateway != Gateway.VISA_SOFT_POS && gateway != Gateway.MASTER_SOFT_POS))
        }
        // The !! never throws here, because usable keeps only codes that Gateway.of recognises.
        val grouped = usable.groupBy { Gateway.of(it.code)!!.method }.toMutableMap()
        // A promotion whose gatewayCode is not among the usable gateways is dropped, so a SoftPOS
        // promotion disappears while SoftPOS is off.
        val promotions = gatewayResponse?.promotion.orEmpty().mapNotNull { promotion ->
            usable.find { it.code == promotion.gatewayCode }
        }
        // distinct collapses promotions that name the same gateway. The key is added only when at
        // least one promotion remains, so no method maps to an empty list.
        if (promotions.isNotEmpty()) grouped[PaymentMethod.VISA_PROMOTION] = promotions.distinct()
        // The sorted map follows enum declaration order. Gateways fps and visa_master plus one
        // promotion come out as CARD, VISA_PROMOTION, FPS.
        return grouped.toSortedMap()
    }

    fun saveGatewaySharedPref(context: Context, paymentMethod: String) =
        context.prefs().edit().putString("paymentMethod", paymentMethod).apply()

    /**
     * A method that was never saved reads as an empty string rather than null.
     */
    fun loadGatewaySharedPref(context: Context): String = context.prefs().getString("paymentMethod", null) ?: ""

    fun saveLoginMethodSP(context: Context, loginMethod: String) =
        context.prefs().edit().putString("loginMethod", loginMethod).apply()

    fun loadLoginMethodSP(context: Context): String? = context.prefs().getString("loginMethod", null)

    fun saveSoftPos(context: Context, enabled: Boolean) = context.prefs().edit().putBoolean("softPos", enabled).apply()

    fun loadSoftPos(context: Context): Boolean = context.prefs().getBoolean("softPos", false)

    // A transaction is done once paid on this device; its first print is then the original
    fun saveTransactionsDone(context: Context, transactionId: String) = addTo(context, "done", transactionId)

    fun loadIsTransactionDone(context: Context, transactionId: String): Boolean = isIn(context, "done", transactionId)

    fun saveTransactionsPrinted(context: Context, transactionId: String) = addTo(context, "printed", transactionId)

    fun loadIsTransactionPrinted(context: Context, transactionId: String): Boolean =
        isIn(context, "printed", transactionId)

    private fun addTo(context: Context, key: String, transactionId: String) {
        // A new set is built with plus instead of changing the set getStringSet returned, which
        // must not be modified. Adding an id that is already present leaves the set as it was.
        val ids = context.prefs().getStringSet(key, emptySet())!! + transactionId
        context.prefs().edit().putStringSet(key, ids).apply()
    }

    /**
     * A key that was never written reads as an empty set, so the answer is false.
     */
    private fun isIn(context: Context, key: String, transactionId: String): Boolean =
        context.prefs().getStringSet(key, emptySet())!!.contains(transactionId)
}
