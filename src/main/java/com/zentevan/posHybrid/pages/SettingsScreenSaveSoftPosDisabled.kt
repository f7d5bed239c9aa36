/*
 * Saves false as the SoftPOS setting through InputPageManager for the given context.
 */
package com.zentevan.posHybrid.pages

import android.content.Context

import com.zentevan.posHybrid.managers.InputPageManager

internal fun settingsScreenSaveSoftPosDisabled(context: Context) {
    InputPageManager.saveSoftPos(context, false)
}
