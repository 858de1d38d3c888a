/*
 * Reports seventeen global system settings under identifiers A070 to A098, skipping some numbers,
 * each read by name from Settings.Global and wrapped by toResult. Every read goes through
 * readGlobalSetting, so each collect call queries the content resolver once per setting read. The
 * Wi-Fi notification setting is computed first because whether it is read depends on the platform
 * version.
 */
package app.device.info

import android.content.Context
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

internal class SettingsInfo(private val context: Context) : DeviceDataSource {
    override fun collect(): List<DeviceData> {
        // Below Android O this setting is read like the others. On O and later no read happens and
        // a PlatformVersionNotSupportedOrDeprecated failure is reported instead, so SDK 25 reads
        // it and SDK 26 does not.
        val wifiNetworkAvailableNotificationOn = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            readGlobalSetting("wifi_networks_available_notification_on")
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Values are the raw stored strings and are not parsed. A setting that does not exist
        // makes getString return null, which toResult then handles.
        return listOf(
            DeviceDataImpl("Data roaming", "A070", readGlobalSetting("data_roaming")),
            DeviceDataImpl("Device provisioned", "A072", readGlobalSetting("device_provisioned")),
            DeviceDataImpl("ADB enabled", "A084", readGlobalSetting("adb_enabled")),
            DeviceDataImpl(
                "Airplane mode radios",
                "A085",
                readGlobalSetting("airplane_mode_radios")
            ),
            DeviceDataImpl(
                "Always finish activities",
                "A086",
                readGlobalSetting("always_finish_activities")
            ),
            DeviceDataImpl(
                "Animator duration scale",
                "A087",
                readGlobalSetting("animator_duration_scale")
            ),
            DeviceDataImpl("Auto time", "A088", readGlobalSetting("auto_time")),
            DeviceDataImpl("Auto time zone", "A089", readGlobalSetting("auto_time_zone")),
            DeviceDataImpl(
                "Development settings enabled",
                "A090",
                readGlobalSetting("development_settings_enabled")
            ),
            DeviceDataImpl("HTTP proxy", "A091", readGlobalSetting("http_proxy")),
            DeviceDataImpl("Network preference", "A092", readGlobalSetting("network_preference")),
            DeviceDataImpl(
                "Stay on while pluggedIn",
                "A093",
                readGlobalSetting("stay_on_while_plugged_in")
            ),
            DeviceDataImpl(
                "Transition animation scale",
                "A094",
                readGlobalSetting("transition_animation_scale")
            ),
            DeviceDataImpl(
                "USB mass storage enabled",
                "A095",
                readGlobalSetting("usb_mass_storage_enabled")
            ),
            DeviceDataImpl("Use Google Mail", "A096", readGlobalSetting("use_google_mail")),
            DeviceDataImpl("Wait for debugger", "A097", readGlobalSetting("wait_for_debugger")),
            DeviceDataImpl(
                "Wifi networks available notification on",
                "A098",
                wifiNetworkAvailableNotificationOn
            )
        )
    }

    /**
     * Reads through the application context's content resolver, so the result does not depend on
     * which Context subclass was passed in. The name must match the platform's setting key
     * exactly, since no validation is done here.
     */
    private fun readGlobalSetting(name: String): Result {
        return Settings.Global.getString(context.applicationContext.contentResolver, name).toResult()
    }
}
