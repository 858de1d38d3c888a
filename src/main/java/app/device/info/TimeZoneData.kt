/*
 * Reports the default time zone's display name as a single C006 entry.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import java.util.TimeZone

/**
 * Retrieve Time zone data.
 */
class TimeZoneData : DeviceDataSource {

    /**
     * getDefault is read on each collect, and displayName gives the long name in the default
     * locale, not a zone ID or offset.
     */
    override fun collect(): List<DeviceData> =
        TimeZone.getDefault().let { timeZone ->
            listOf(
                DeviceDataImpl(
                    "Time zone", "C006", Result.Success(
                    timeZone.displayName
                )
                )
            )
        }

}
