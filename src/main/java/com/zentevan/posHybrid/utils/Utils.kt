package com.zentevan.posHybrid.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.hardware.Camera
import android.os.Build
import android.widget.Toast

object Utils {
    fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    // The id the SoftPOS SDK registered this device under; empty until the SDK is initialised
    fun getDeviceId(context: Context): String = context.prefs().getString("deviceId", null) ?: ""

    fun getPaxModel(): String = Build.MODEL

    fun isPaxModelIM30OrIM25(): Boolean = getPaxModel() == "IM30" || getPaxModel() == "IM25"

    fun toastMessage(context: Context, message: String) {
        findActivity(context)?.runOnUiThread {
            Toast.makeText(context.applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    // "12.5" becomes "12.50"; text that is not a number is returned as it is.
    fun convertDataToTwoDecimalString(data: String): String =
        data.toBigDecimalOrNull()?.setScale(2, java.math.RoundingMode.HALF_UP)?.toPlainString() ?: data
}

fun Context.prefs(): SharedPreferences = getSharedPreferences("posHybrid", Context.MODE_PRIVATE)

val Context.hasFrontCamera: Boolean
    get() = cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != null

// The id of the first camera facing that way
fun cameraId(facing: Int): Int? = (0 until Camera.getNumberOfCameras()).firstOrNull { index ->
    Camera.CameraInfo().also { Camera.getCameraInfo(index, it) }.facing == facing
}
