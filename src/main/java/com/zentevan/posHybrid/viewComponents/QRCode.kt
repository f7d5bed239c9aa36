/*
 * Reads and draws QR codes with ZXing and wraps them in Compose screens. CodeScanner opens an
 * android.hardware.Camera, feeds each preview frame to decodeQrFrame and reports the first text it
 * finds. ScannerSheet puts the scanner in a dialog that closes on that result, which releases the
 * camera. qrCodeBitmap goes the other way, turning text into a black and white ImageBitmap, and
 * QRCodeReceiptDialog uses it to show a receipt URL.
 */
package com.zentevan.posHybrid.viewComponents

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.zentevan.posHybrid.R
import com.zentevan.posHybrid.managers.CameraManager
import com.zentevan.posHybrid.pages.OpenReceiptUrl
import com.zentevan.posHybrid.ui.theme.White
import com.zentevan.posHybrid.utils.cameraId

// The text of a QR code in an NV21 camera frame (its luminance plane comes first), or null
fun decodeQrFrame(data: ByteArray, width: Int, height: Int): String? =
    try {
        // The crop starts at 0, 0 and spans the whole frame; false means the image is not mirrored
        // left to right.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        // ReaderException covers frames with no code or with a code that fails to decode. Most
        // preview frames end here, and the scanner simply waits for the next one.
        null
    }

fun qrCodeBitmap(text: String, size: Int = 400): ImageBitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // Pixels are row-major: index it maps to x = it % size and y = it / size, so with size 400,
    // index 401 is x 1, y 1.
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).asImageBitmap()
}

/**
 * Shows the preview of the camera that CameraManager names and hands the first QR code text it
 * decodes to onCodeScanned, once. The camera is released when this leaves the screen.
 */
@Composable
fun CodeScanner(modifier: Modifier = Modifier, onCodeScanned: (String) -> Unit) {
    val context = LocalContext.current
    // Keeps the newest onCodeScanned for the preview callback, which is set only once and would
    // otherwise call an old lambda.
    val onScanned by rememberUpdatedState(onCodeScanned)
    val camera = remember {
        // A direction of 0 picks the front camera; any other value picks the back camera.
        val facing = if (CameraManager.getCameraDirection(context) == 0) {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        } else {
            Camera.CameraInfo.CAMERA_FACING_BACK
        }
        // If no camera faces that way, camera 0 is opened instead. remember has no keys, so the
        // camera is opened once while this stays composed.
        Camera.open(cameraId(facing) ?: 0)
    }
    DisposableEffect(camera) {
        // found lives only as long as this effect. Once a code has been read, it stops later
        // frames from reporting again.
        var found = false
        camera.setPreviewCallback { data, _ ->
            val size = camera.parameters.previewSize
            if (!found) decodeQrFrame(data, size.width, size.height)?.let {
                found = true
                onScanned(it)
            }
        }
        // The callback is cleared before the preview stops and the camera is released, so no frame
        // reaches a released camera.
        onDispose {
            camera.setPreviewCallback(null)
            camera.stopPreview()
            camera.release()
        }
    }
    AndroidView(modifier = modifier, factory = {
        SurfaceView(it).apply {
            holder.addCallback(object : SurfaceHolder.Callback {
                // The preview starts only once the surface exists, because the camera needs a
                // display holder first.
                override fun surfaceCreated(holder: SurfaceHolder) {
                    camera.setPreviewDisplay(holder)
                    camera.startPreview()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

                // Nothing happens here; the camera is stopped and released in onDispose instead.
                override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
            })
        }
    })
}

@Composable
fun ScannerSheet(isShown: MutableState<Boolean>, onScanned: (String) -> Unit) {
    if (!isShown.value) return
    Dialog(onDismissRequest = { isShown.value = false }) {
        Column(Modifier.background(White).padding(16.dp)) {
            Text(stringResource(R.string.scan_code))
            // Hiding the sheet removes CodeScanner from the composition on the next recomposition,
            // which runs its onDispose and releases the camera.
            CodeScanner(Modifier.fillMaxWidth().height(320.dp)) { text ->
                isShown.value = false
                onScanned(text)
            }
        }
    }
}

// The receipt URL as a QR code, with a button that opens it
@Composable
fun QRCodeReceiptDialog(context: Context, receiptUrl: String?, onDismiss: () -> Unit, onClear: () -> Unit) {
    // The state resets whenever receiptUrl changes. A null URL becomes an empty string, which
    // hides the QR image and leaves an empty text line.
    val url = remember(receiptUrl) { mutableStateOf(receiptUrl ?: "") }
    // Both the outside tap and Cancel go through close, so onClear runs before onDismiss on either
    // path.
    val close = {
        onClear()
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(stringResource(R.string.receipt_qr_code)) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (url.value.isNotEmpty()) Image(qrCodeBitmap(url.value), url.value, Modifier.size(220.dp))
                Text(url.value)
            }
        },
        confirmButton = { TextButton(onClick = OpenReceiptUrl(context, url)) { Text(stringResource(R.string.open_receipt)) } },
        dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
