/*
 * Reads a fixed list of Settings.System keys through the application context's content resolver
 * and wraps each one in a DeviceDataImpl with codes A099 to A123. collect makes one
 * readSystemSetting call per entry, in listed order. readSystemSetting gates the query on optional
 * SDK bounds, then returns either the setting string or a platform-version Failure. Keys are plain
 * strings, and dtmf_tone_type is the only bounded entry. No state is kept besides the Context.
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

/**
 * Retrieve System settings data.
 */
class SystemSettingsData(
    private val context: Context
) : DeviceDataSource {

    /**
     * Codes run without gaps from A099 to A123, one per listed key. Labels and key names differ in
     * places: "Sound effect enabled" reads sound_effects_enabled and "Display time hour format"
     * reads time_12_24, so match entries by key when editing. Each call re-reads every setting.
     */
    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl("Accelerometer rotation", "A099", readSystemSetting("accelerometer_rotation")),
            DeviceDataImpl("Bluetooth discoverability", "A100", readSystemSetting("bluetooth_discoverability")),
            DeviceDataImpl("Bluetooth discoverability timeout", "A101",
                readSystemSetting("bluetooth_discoverability_timeout")),
            DeviceDataImpl("Date format", "A102", readSystemSetting("date_format")),
            DeviceDataImpl("DTMF tone type when dialing", "A103",
                readSystemSetting("dtmf_tone_type", minVersion = Build.VERSION_CODES.M)),
            DeviceDataImpl("DTMF tone when dialing", "A104", readSystemSetting("dtmf_tone")),
            DeviceDataImpl("End button behavior", "A105", readSystemSetting("end_button_behavior")),
            DeviceDataImpl("Font scale", "A106", readSystemSetting("font_scale")),
            DeviceDataImpl("Haptic feedback enabled", "A107", readSystemSetting("haptic_feedback_enabled")),
            DeviceDataImpl("Mode ringer streams affected", "A108",
                readSystemSetting("mode_ringer_streams_affected")),
            DeviceDataImpl("Notification sound", "A109", readSystemSetting("notification_sound")),
            DeviceDataImpl("Mute streams affected", "A110", readSystemSetting("mute_streams_affected")),
            DeviceDataImpl("Ringtone", "A111", readSystemSetting("ringtone")),
            DeviceDataImpl("Screen brightness", "A112", readSystemSetting("screen_brightness")),
            DeviceDataImpl("Screen brightness mode", "A113", readSystemSetting("screen_brightness_mode")),
            DeviceDataImpl("Screen off timeout", "A114", readSystemSetting("screen_off_timeout")),
            DeviceDataImpl("Sound effect enabled", "A115", readSystemSetting("sound_effects_enabled")),
            DeviceDataImpl("Text auto caps", "A116", readSystemSetting("auto_caps")),
            DeviceDataImpl("Text auto punctuate", "A117", readSystemSetting("auto_punctuate")),
            DeviceDataImpl("Text auto replace", "A118", readSystemSetting("auto_replace")),
            DeviceDataImpl("Text show password", "A119", readSystemSetting("show_password")),
            DeviceDataImpl("Display time hour format", "A120", readSystemSetting("time_12_24")),
            DeviceDataImpl("User rotation", "A121", readSystemSetting("user_rotation")),
            DeviceDataImpl("Vibrate on", "A122", readSystemSetting("vibrate_on")),
            DeviceDataImpl("Vibrate when ringing", "A123", readSystemSetting("vibrate_when_ringing"))
        )

    // maxVersion is exclusive, minVersion inclusive.
    private fun readSystemSetting(
        key: String,
        maxVersion: Int? = null,
        minVersion: Int? = null
    ): Result =
        if ((maxVersion == null || Build.VERSION.SDK_INT < maxVersion) &&
            (minVersion == null || Build.VERSION.SDK_INT >= minVersion)
        ) {
            // Settings.System.getString returns null for a key with no stored value. That null is
            // passed to toResult unchanged, so how an absent key is reported depends on toResult,
            // not on this class.
            context.applicationContext.contentResolver.let { resolver ->
                Settings.System.getString(resolver, key)
            }.toResult()
        } else {
            // Reached when the SDK falls outside the bounds. With minVersion M (23),
            // dtmf_tone_type gives this Failure on SDK 22 and is read on SDK 23.
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

}
