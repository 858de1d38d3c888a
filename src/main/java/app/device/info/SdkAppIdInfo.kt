/*
 * Reports the SDK App ID passed in at construction under C014. It is a Success when non-null and a
 * NullOrBlankValue failure when null.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

internal class SdkAppIdInfo(private val sdkAppId: String?) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                "SDK App ID", "C014",
                if (sdkAppId != null) {
                    // An empty or blank string is not null and is still reported as a Success.
                    Result.Success(sdkAppId)
                } else {
                    Result.Failure(
                        DataParameterUnavailability.NullOrBlankValue
                    )
                }
            )
        )
    }
}
