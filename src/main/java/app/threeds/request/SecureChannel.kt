/*
 * Decrypts an encrypted string into a parsed JSON object.
 */
package app.threeds.request

import org.json.JSONObject

internal interface SecureChannel {
    fun decrypt(encryptedData: String): JSONObject
}
