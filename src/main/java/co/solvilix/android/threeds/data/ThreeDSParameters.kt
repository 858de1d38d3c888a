/*
 * Converts any ThreeDSParameters implementation to an org.json JSONObject by writing it to a JSON
 * string with Jackson and then parsing that string back.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.SerializationException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import org.json.JSONObject

/** The parameters a message sends, written as JSON by toJSONObject. */
interface ThreeDSParameters

internal fun ThreeDSParameters.toJSONObject(): JSONObject {
    try {
        // A new mapper is built on every call, and NON_NULL inclusion drops null properties, so an
        // unset optional field is left out of the JSON instead of being written as null.
        val mapper = ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(KotlinModule())
        return JSONObject(mapper.writeValueAsString(this))
    } catch (e: IllegalArgumentException) {
        // Only IllegalArgumentException is wrapped in SerializationException here; any other
        // exception passes up unchanged.
        throw SerializationException("Serialize bytes to Map was failed", e)
    }
}
