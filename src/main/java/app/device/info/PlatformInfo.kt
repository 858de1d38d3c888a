/*
 * Reports the platform name under C001 as the constant string "Android", always as a Success and
 * independent of the device.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

internal class PlatformInfo : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(DeviceDataImpl("Platform", "C001", Result.Success("Android")))
    }
}
