// Stand-in for the Octopus card SDK: an enquiry reads the card on the reader stand-in and shows
// what it found in a dialog.
package com.octopuscards.sdk.impl

import android.app.Activity
import android.app.AlertDialog
import com.octopuscards.sdk.CardManager
import devices.CardReader

class CardManagerImpl : CardManager {
    override fun startEnquiry(activity: Activity, type: CardManager.ApplicationType, deviceId: String) {
        val card = CardReader.readCard()
        val message = if (card.brand == "octopus") {
            "Octopus card ${card.number}"
        } else {
            "No Octopus card on the reader"
        }
        AlertDialog.Builder(activity)
            .setTitle("Octopus enquiry ($type, $deviceId)")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
