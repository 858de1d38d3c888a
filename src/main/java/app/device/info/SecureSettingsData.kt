/*
 * Reads a fixed set of Settings.Secure keys and wraps each one in a DeviceDataImpl with a label
 * and a code in the A065 to A083 range. collect builds the list in one pass. Every entry except
 * two goes through readSecureSetting, which checks the running SDK against optional bounds and
 * then either queries the setting or returns a platform-version Failure. Location mode takes its
 * own path through readLocationMode, and A079 is a fixed Failure. The class holds no state beyond
 * the Context, so calls can repeat in any order.
 */
package app.device.info

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Retrieve Secure settings data.
 */
@SuppressLint("ObsoleteSdkInt", "HardwareIds")
class SecureSettingsData(
    private val context: Context
) : DeviceDataSource {

    /**
     * Entries are evaluated eagerly in listed order each time collect runs, so every call queries
     * the resolver again. Keys are raw strings, not Settings constants. A bound given as
     * minVersion is inclusive: accessibility_display_inversion_enabled yields the Failure on SDK
     * 20 and is read on SDK 21. The second positional argument, as in speak_password, is
     * maxVersion.
     */
    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl("Accessibility display inversion enabled", "A065",
                readSecureSetting("accessibility_display_inversion_enabled",
                    minVersion = Build.VERSION_CODES.LOLLIPOP)),
            DeviceDataImpl("Accessibility enabled", "A066", readSecureSetting("accessibility_enabled")),
            DeviceDataImpl("Accessibility speak password", "A067",
                readSecureSetting("speak_password", Build.VERSION_CODES.O)),
            DeviceDataImpl("Allowed geolocation origins", "A068",
                readSecureSetting("allowed_geolocation_origins")),
            DeviceDataImpl("Android ID", "A069", readSecureSetting("android_id")),
            DeviceDataImpl("Default input method", "A071", readSecureSetting("default_input_method")),
            DeviceDataImpl("Enabled accessibility services", "A073",
                readSecureSetting("enabled_accessibility_services")),
            DeviceDataImpl("Enabled input methods", "A074", readSecureSetting("enabled_input_methods")),
            DeviceDataImpl("Input method selector visibility", "A075",
                readSecureSetting("input_method_selector_visibility")),
            DeviceDataImpl("Install non market apps", "A076",
                readSecureSetting("install_non_market_apps", Build.VERSION_CODES.O)),
            DeviceDataImpl("Location mode", "A077", readLocationMode()),
            DeviceDataImpl("Skip first use hints", "A078",
                readSecureSetting("skip_first_use_hints",
                    minVersion = Build.VERSION_CODES.LOLLIPOP)),
            DeviceDataImpl("System property setting version", "A079",
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)),
            DeviceDataImpl("TTS default pitch", "A080", readSecureSetting("tts_default_pitch")),
            DeviceDataImpl("TTS default rate", "A081", readSecureSetting("tts_default_rate")),
            DeviceDataImpl("TTS default synth", "A082", readSecureSetting("tts_default_synth")),
            DeviceDataImpl("TTS enabled plugins", "A083", readSecureSetting("tts_enabled_plugins"))
        )

    // Before Android P the location mode setting is read, afterwards LocationManager is asked.
    private fun readLocationMode(): Result =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // On SDK 27 and lower, the stored location_mode string goes through readSecureSetting
            // with no bounds, so it is always queried.
            readSecureSetting("location_mode")
        } else {
            // The cast assumes the service exists. A null from getSystemService fails the non-null
            // cast with an exception instead of producing a Failure.
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The Boolean becomes the text "true" or "false" before toResult, so from P on only on
            // or off is reported, not the stored mode value read on older versions.
            locationManager.isLocationEnabled.toString().toResult()
        }

    // maxVersion is exclusive, minVersion inclusive.
    private fun readSecureSetting(
        key: String,
        maxVersion: Int? = null,
        minVersion: Int? = null
    ): Result =
        if ((maxVersion == null || Build.VERSION.SDK_INT < maxVersion) &&
            (minVersion == null || Build.VERSION.SDK_INT >= minVersion)
        ) {
            // Settings.Secure.getString returns null when the key has no value, and that null is
            // handed to toResult as is.
            context.applicationContext.contentResolver.let { resolver ->
                Settings.Secure.getString(resolver, key)
            }.toResult()
        } else {
            // Returned when the SDK is outside the bounds. For speak_password with maxVersion O
            // (26), SDK 25 reads the setting, while SDK 26 and above land here.
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

}
