package co.solvilix.android.threeds.parameters

/**
 * An EC public key as its JWK members, so the JSON of this class is the key's JWK.
 */
data class EphemPubKey(
    val kty: String,
    val crv: String,
    val x: String,
    val y: String
)
