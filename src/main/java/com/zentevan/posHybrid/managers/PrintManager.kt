/*
 * Exposes the auto-print flag read-only and reads the print-operator-name setting from the saved
 * profile.
 */
package com.zentevan.posHybrid.managers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zentevan.posHybrid.IntegrationApp

object PrintManager {
    internal val autoPrint = MutableLiveData(false)

    fun isAutoPrint(): LiveData<Boolean> = autoPrint

    /**
     * Returns false when no profile is saved.
     */
    fun getIsPrintOperatorName(context: Context): Boolean = IntegrationApp().getMe(context)?.printOperatorName == true
}
