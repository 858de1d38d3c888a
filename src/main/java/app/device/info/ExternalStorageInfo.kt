/*
 * Reports the external storage state under A129. The raw state string from Environment is wrapped
 * into a Result by the shared toResult extension.
 */
package app.device.info

import android.os.Environment
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

internal class ExternalStorageInfo : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "External storage state", "A129",
                Environment.getExternalStorageState().toResult()
            )
        )
    }
}
