/*
 * Builds eleven Wi-Fi entries with codes A028 to A038. Each comes from a reader that returns a
 * PlatformVersionNotSupportedOrDeprecated Failure without touching any system service. No Context
 * or other state is held, so collect gives an equal list on every call. Each reader is a separate
 * method, so a single entry can start returning real data without changing the list or the other
 * readers.
 */
package app.device.info

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Retrieve Wi-Fi data.
 *
 * Every Wi-Fi parameter is reported as unavailable.
 */
class WifiData : DeviceDataSource {

    /**
     * Labels and codes live only in this list, and each reader is linked to its entry only by
     * where it is called here. Changing a reader's body leaves the entry's label and code as
     * listed.
     */
    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl("Wifi - Mac Address", "A028", readMacAddress()),
            DeviceDataImpl("BSSID", "A029", readBssid()),
            DeviceDataImpl("SSID", "A030", readSsid()),
            DeviceDataImpl("Network ID", "A031", readNetworkId()),
            DeviceDataImpl("Is 5GHz band supported", "A032", readIs5GHzBandSupported()),
            DeviceDataImpl("Is device to AP-RTT supported", "A033", readIsDeviceToApRttSupported()),
            DeviceDataImpl("Is enhanced power reporting supported", "A034",
                readIsEnhancedPowerReportingSupported()),
            DeviceDataImpl("Is P2P supported", "A035", readIsP2PSupported()),
            DeviceDataImpl("Is preferred network off load supported", "A036",
                readIsPreferredNetworkOffloadSupported()),
            DeviceDataImpl("Is scan always available", "A037", readIsScanAlwaysAvailable()),
            DeviceDataImpl("Is TDLS supported", "A038", readIsTdlsSupported())
        )

    /**
     * Like every reader below, this creates a new Failure on each call and takes no input.
     */
    private fun readMacAddress(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readBssid(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readSsid(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readNetworkId(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIs5GHzBandSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIsDeviceToApRttSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIsEnhancedPowerReportingSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIsP2PSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIsPreferredNetworkOffloadSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    private fun readIsScanAlwaysAvailable(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

    /**
     * TDLS is the last entry, A038, and it follows the same fixed-Failure rule as the others.
     */
    private fun readIsTdlsSupported(): Result =
        Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)

}
