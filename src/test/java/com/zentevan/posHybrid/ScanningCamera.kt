package com.zentevan.posHybrid

import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera

/**
 * Robolectric's camera, remembered once the app waits for preview frames, so a test can feed it one.
 */
@Implements(Camera::class)
class ScanningCamera : ShadowCamera() {
    @Implementation
    override fun setPreviewCallback(cb: Camera.PreviewCallback?) {
        super.setPreviewCallback(cb)
        if (cb != null) current = this
    }

    // An NV21 frame of the camera's preview size that shows text as a QR code
    fun show(text: String) {
        val size = getParameters().previewSize
        val width = size.width
        val height = size.height
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) frame[y * width + x] = if (matrix[x, y]) 0 else 255.toByte()
        invokePreviewCallback(frame)
    }

    companion object {
        var current: ScanningCamera? = null
    }
}
