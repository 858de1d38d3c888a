/*
 * One source of device data parameters, returned as a list.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData

interface DeviceDataSource {
    fun collect(): List<DeviceData>
}
