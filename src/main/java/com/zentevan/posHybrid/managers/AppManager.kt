/*
 * Holds process-wide settings copied from the logged-in profile. It turns gateway, payment method
 * and transaction status codes into display names, icons, titles and colours. applyProfile must
 * run before the profile getters return real values. Until it does, the minimum amount and the
 * merchant reference flag are null, and the device id falls back to the model name.
 */
package com.zentevan.posHybrid.managers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.constant.Gateway
import com.zentevan.posHybrid.constant.PaymentMethod
import com.zentevan.posHybrid.constant.TransactionStatus
import com.zentevan.posHybrid.models.MeModel
import com.zentevan.posHybrid.services.CloudApi
import com.zentevan.posHybrid.ui.LoginActivity
import com.zentevan.posHybrid.ui.theme.UIColor
import com.zentevan.posHybrid.utils.Utils

/**
 * Only the application context is stored here, and that context lives as long as the process.
 */
@SuppressLint("StaticFieldLeak")
object AppManager {
    private var appContext: Context? = null
    private var preAuthMinAmount: String? = null

    /**
     * Null means no profile has been applied yet; composables that read it recompose when
     * applyProfile sets it.
     */
    val merchantReferenceEnable = mutableStateOf<Boolean?>(null)

    // The settings of the logged-in profile that the pages read later
    fun applyProfile(context: Context, me: MeModel) {
        appContext = context.applicationContext
        CloudApi.apiKey = me.apiKey
        merchantReferenceEnable.value = me.merchantReferenceEnable
        preAuthMinAmount = me.preAuthMinAmount
        // postValue may be called from any thread, but observers of autoPrint see the value only
        // after the main thread handles it.
        PrintManager.autoPrint.postValue(me.autoPrint)
    }

    // The Play build is chosen by the system property "posHybrid.playVersion"
    fun isPlayVersion(): Boolean = System.getProperty("posHybrid.playVersion") == "true"

    fun getPreAuthMinAmount(): String? = preAuthMinAmount

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        appContext?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: Build.MODEL

    /**
     * An unknown code is shown as it is, so "abc" yields "abc".
     */
    fun getGatewayName(code: String): String = Gateway.of(code)?.displayName ?: code

    fun getIconResource(code: String): Int = (Gateway.of(code)?.method ?: PaymentMethod.EMPTY).iconResId

    /**
     * Matches PaymentMethod.type, not a gateway code. "union_pay" gives UNION_PAY, while the
     * gateway code "unionpay" gives EMPTY.
     */
    fun getPaymentMethod(code: String?): PaymentMethod =
        PaymentMethod.entries.find { it.type == code } ?: PaymentMethod.EMPTY

    fun getPaymentMethodIcon(code: String?): Int = getPaymentMethod(code).iconResId

    /**
     * The when lists every PaymentMethod with no else, so adding a method will not compile until
     * it gets a title here.
     */
    fun getPaymentMethodTitle(code: String?): Int = when (getPaymentMethod(code)) {
        PaymentMethod.EMPTY -> R.string.select_payment_method
        PaymentMethod.CARD -> R.string.payment_method_card
        PaymentMethod.UNION_PAY -> R.string.payment_method_unionpay
        PaymentMethod.QR_CODE -> R.string.payment_method_qrcode
        PaymentMethod.OCTOPUS -> R.string.payment_method_octopus
        PaymentMethod.OCTOPUS_PAYFAC -> R.string.payment_method_octopus_payfac
        PaymentMethod.VISA_PROMOTION -> R.string.card_promotion
        PaymentMethod.FPS -> R.string.payment_method_fps
    }

    /**
     * The match is exact and case-sensitive, so "Paid" gives null and falls to the unknown
     * branches below.
     */
    private fun statusOf(status: String) = TransactionStatus.entries.find { it.status == status }

    fun getTransactionStatusColor(status: String): Color = when (statusOf(status)) {
        TransactionStatus.PAID, TransactionStatus.CAPTURED, TransactionStatus.AUTHORIZED, TransactionStatus.PAID_WITH_TIPS -> UIColor.success
        TransactionStatus.REFUNDED, TransactionStatus.PARTIAL_REFUNDED -> UIColor.refunded
        TransactionStatus.PENDING, TransactionStatus.PRE_CREATED -> UIColor.pending
        TransactionStatus.CANCELLED, TransactionStatus.FAILED -> UIColor.failed
        null -> UIColor.unknown
    }

    /**
     * The else branch covers PENDING, PRE_CREATED and any unrecognised text, so all three show the
     * pending icon.
     */
    fun getTransactionStatusIcon(status: String): Int = when (statusOf(status)) {
        TransactionStatus.PAID, TransactionStatus.CAPTURED, TransactionStatus.AUTHORIZED, TransactionStatus.PAID_WITH_TIPS -> R.drawable.ic_status_success
        TransactionStatus.REFUNDED, TransactionStatus.PARTIAL_REFUNDED -> R.drawable.ic_status_refunded
        TransactionStatus.CANCELLED, TransactionStatus.FAILED -> R.drawable.ic_status_failed
        else -> R.drawable.ic_status_pending
    }

    fun getTransactionStatusTitle(status: String): Int = when (statusOf(status)) {
        // PAID_WITH_TIPS shares the paid title, while its colour and icon match the other
        // successful states.
        TransactionStatus.PAID, TransactionStatus.PAID_WITH_TIPS -> R.string.transaction_status_paid
        TransactionStatus.CAPTURED -> R.string.transaction_status_captured
        TransactionStatus.AUTHORIZED -> R.string.transaction_status_authorized
        TransactionStatus.REFUNDED -> R.string.transaction_status_refunded
        TransactionStatus.PARTIAL_REFUNDED -> R.string.transaction_status_partial_refunded
        TransactionStatus.PENDING, TransactionStatus.PRE_CREATED -> R.string.transaction_status_pending
        TransactionStatus.CANCELLED -> R.string.transaction_status_cancelled
        TransactionStatus.FAILED -> R.string.transaction_status_failed
        null -> R.string.transaction_status_unknown
    }

    // Starts the app again from its launcher activity, so a new language applies everywhere
    fun restartApp(context: Context) {
        val intent = Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        // Finishes the calling activity only when the context wraps one; otherwise nothing more
        // happens.
        Utils.findActivity(context)?.finish()
    }
}
