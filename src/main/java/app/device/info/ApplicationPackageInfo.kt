/*
 * Reports the host application's package name as one successful entry under identifier C013. It
 * reads the name through the application context each time collect runs.
 */
package app.device.info

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

internal class ApplicationPackageInfo(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "Application package name", "C013",
                Result.Success(context.applicationContext.packageName)
            )
        )
    }
}
