// Stand-in for the Octopus card SDK's card manager interface, with only what the app calls.
package com.octopuscards.sdk

import android.app.Activity

interface CardManager {
    enum class ApplicationType { TYPE_6 }

    fun startEnquiry(activity: Activity, type: ApplicationType, deviceId: String)
}
