/*
 * Reports latitude (C011) and longitude (C012) from the network provider's last known location,
 * building both entries from one matched pair of Results. The LocationManager is fetched lazily
 * from the application context on first use. The location is queried only when both the coarse and
 * the fine location permissions are granted.
 */
package app.device.info

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

internal class LocationInfo(private val context: Context) : DeviceDataSource {
    private val locationManagerLazy = lazy {
        context.applicationContext
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    internal val locationManager: LocationManager
        get() = locationManagerLazy.value

    override fun collect(): List<DeviceData> {
        // Both permissions must be granted. Holding only coarse location still yields
        // PermissionRequired for both entries.
        val hasPermission =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        val (latitudeResult, longitudeResult) =
            if (hasPermission) {
                // Reads a cached fix and does not request a fresh one, so the values can be stale
                // or missing.
                locationManager.getLastKnownLocation(
                    LocationManager.NETWORK_PROVIDER
                )?.let {
                    Result.Success(it.latitude.toString()) to
                            Result.Success(it.longitude.toString())
                } ?: run {
                    // A null last location, for example when no fix is cached, is reported with
                    // the PlatformVersionNotSupportedOrDeprecated reason for both fields.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated) to
                            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            } else {
                Result.Failure(DataParameterUnavailability.PermissionRequired) to
                        Result.Failure(DataParameterUnavailability.PermissionRequired)
            }

        return listOf(
            DeviceDataImpl("Latitude", "C011", latitudeResult),
            DeviceDataImpl("Longitude", "C012", longitudeResult),
        )
    }
}
