package ads

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import flipboard.service.FlipboardManager

/** The device's last known location, when the user has allowed the app to know it. */
object LocationHelper {

    /** The newest location any provider knows, or null without location permission or a fix. */
    @JvmStatic
    val lastLocation: Location?
        get() {
            val context = FlipboardManager.instance.appContext
            val granted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (!granted) return null
            val manager = context.getSystemService(LocationManager::class.java) ?: return null
            return try {
                manager.getProviders(true)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }
}
