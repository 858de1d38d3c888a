package app.threeds.request

/**
 * Implemented by requests whose responses arrive encrypted.
 */
internal interface Decryptor {
    fun decrypt(encryptedData: String): String
}
