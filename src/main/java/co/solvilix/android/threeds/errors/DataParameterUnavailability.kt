package co.solvilix.android.threeds.errors

/**
 * Why a device parameter is missing, with its 3-D Secure code.
 */
enum class DataParameterUnavailability(val code: String) {
    /**
     * The code goes into the device information JSON through Result.Failure.
     */
    PlatformVersionNotSupportedOrDeprecated("RE02"),
    PermissionRequired("RE03"),
    NullOrBlankValue("RE04")
}
