// Stand-in for the SoftPOS (tap on phone) SDK: it registers the device under an id it keeps, and
// enables tap-to-pay. Like the real thing it needs an NFC reader, which it asks the host for.
package softpos

import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

object SoftPosSdk {
    class SdkException(message: String) : Exception(message)

    private fun requireNfc(context: Context) {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            throw SdkException("NFC is not available on this device")
        }
    }

    // Returns the id this device is registered under
    fun initialize(context: Context): String {
        requireNfc(context)
        val prefs = context.getSharedPreferences("softpos_sdk", Context.MODE_PRIVATE)
        return prefs.getString("id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).apply() }
    }

    fun enable(context: Context, deviceId: String) {
        requireNfc(context)
        val registered = context.getSharedPreferences("softpos_sdk", Context.MODE_PRIVATE).getString("id", null)
        if (deviceId.isEmpty() || deviceId != registered) throw SdkException("Device is not registered")
    }
}
