/*
 * Payment methods, each with the type text used in preferences and the icon it shows.
 */
package com.zentevan.posHybrid.constant

import com.zentevan.posHybrid.R

enum class PaymentMethod(val type: String, val iconResId: Int) {
    /**
     * EMPTY is what AppManager returns when no method's type matches.
     */
    EMPTY("", R.drawable.ic_method_empty),
    CARD("card", R.drawable.ic_method_card),
    UNION_PAY("union_pay", R.drawable.ic_method_unionpay),
    QR_CODE("qr_code", R.drawable.ic_method_qrcode),
    OCTOPUS("octopus", R.drawable.ic_method_octopus),
    /**
     * Shares the Octopus icon, but is a separate method with its own title.
     */
    OCTOPUS_PAYFAC("octopus_payfac", R.drawable.ic_method_octopus),
    VISA_PROMOTION("visa_promotion", R.drawable.ic_method_promotion),
    FPS("fps", R.drawable.ic_method_fps),
}
