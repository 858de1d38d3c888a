/*
 * Reports the SDK version under C015, taken from the default ThreeDSConfig each time collect runs
 * and always wrapped as a Success.
 */
package app.device.info

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

internal class SdkVersionInfo : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "SDK version", "C015",
                Result.Success(ThreeDSConfig.default.sdkVersion)
            )
        )
    }
}
