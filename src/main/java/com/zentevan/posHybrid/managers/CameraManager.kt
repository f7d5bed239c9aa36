/*
 * Saves and reads the preferred camera in the app preferences.
 */
package com.zentevan.posHybrid.managers

import android.content.Context
import com.zentevan.posHybrid.utils.prefs

object CameraManager {
    // 0 is the front camera, 1 the back camera
    fun setCameraDirection(context: Context, direction: Int) =
        context.prefs().edit().putInt("cameraDirection", direction).apply()

    /**
     * When nothing has been saved, the default 1 selects the back camera.
     */
    fun getCameraDirection(context: Context): Int = context.prefs().getInt("cameraDirection", 1)
}
