/*
 * Starts a card enquiry through CardManagerImpl with application type TYPE_6 and the stored device
 * id.
 */
package com.zentevan.posHybrid.pages

import android.app.Activity
import android.content.Context

import com.octopuscards.sdk.CardManager
import com.octopuscards.sdk.impl.CardManagerImpl
import com.zentevan.posHybrid.utils.Utils

internal fun settingsScreenStartEnquiry(context: Context) {
    // The context must be an Activity, otherwise this cast throws.
    CardManagerImpl().startEnquiry(
        context as Activity,
        CardManager.ApplicationType.TYPE_6,
        Utils.getDeviceId(context)
    )
}
