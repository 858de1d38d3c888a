/*
 * Reports one local IP address under C010, or a PermissionRequired failure when either the
 * INTERNET or the ACCESS_NETWORK_STATE permission is missing. getLocalIpAddress walks every
 * network interface and drops loopback addresses. For IPv6 text it strips the zone suffix and
 * uppercases the rest, then it keeps only the first address found.
 */
package app.device.info

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import app.permission.hasPermission
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.net.NetworkInterface

internal class IpAddressInfo(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return if (context.hasPermission(Manifest.permission.INTERNET) && context.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            val localIpAddress = getLocalIpAddress()
            listOf(DeviceDataImpl("IP Address", "C010", Result.Success(localIpAddress)))
        } else {
            listOf(
                DeviceDataImpl(
                    "IP Address", "C010", Result.Failure(
                        DataParameterUnavailability.PermissionRequired
                    )
                )
            )
        }
    }

    @SuppressLint("DefaultLocale")
    fun getLocalIpAddress(): String {
        // The first non-loopback address in enumeration order wins, whether IPv4 or IPv6. With
        // none, the result is the literal "n/a", which collect still reports as a Success.
        return NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { networkInterface ->
                networkInterface.inetAddresses.toList().filter {
                    !it.isLoopbackAddress
                }.map {
                    var address = it.hostAddress
                    if (address.indexOf(':') >= 0) {
                        // IPv6 address should strip [suffix]
                        val p = address.indexOf('%')

                        address = if (p >= 0){
                            // Example: "fe80::1a2b%wlan0" becomes "FE80::1A2B". IPv4 text has no
                            // colon and passes through unchanged.
                            address.substring(0, p).uppercase()
                        } else {
                            address.uppercase()
                        }
                    }
                    return@map address
                }
            }.firstOrNull() ?: "n/a"
    }

}
