package co.solvilix.android.threeds.parameters

/**
 * What the 3DS server needs from the SDK to build the authentication request; deviceData is the
 * device information encrypted for the directory server.
 */
data class AuthenticationParameters(
    val sdkTransID: String,
    val deviceData: String,
    val sdkEphemPubKey: EphemPubKey,
    val sdkAppID: String,
    val sdkReferenceNumber: String,
    val messageVersion: String
)
