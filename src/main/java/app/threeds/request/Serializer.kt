/*
 * Wraps one Jackson mapper to turn models into JSON bytes and back, validating each decoded model
 * and converting Jackson failures into SerializationException with an error code. Reading ignores
 * unknown properties, while writing omits null fields. The catch order in deserialize matters
 * because the more specific Jackson exceptions extend the broader ones.
 */
package app.threeds.request

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.validation.Validator
import co.solvilix.android.threeds.errors.SerializationException
import co.solvilix.android.threeds.errors.ValidationException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.InvalidFormatException
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.MissingKotlinParameterException
import java.io.IOException
import org.json.JSONObject

internal class Serializer {

    private val objectMapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .registerModule(KotlinModule())

    fun <T> deserialize(data: ByteArray, klass: Class<T>): T {
        return try {
            // Validation runs only after Jackson has built the model; a ValidationException from
            // it is rethrown unchanged below.
            val model = objectMapper.readerFor(klass).readValue<T>(data)
            Validator().validate(model)
            model
        } catch (ex: MissingKotlinParameterException) {
            // Raised when a required constructor argument is absent; for a parameter named
            // acsTransID, the short message becomes "AcsTransID missing."
            throw SerializationException(
                "${ex.parameter.name?.capitalize()} missing in the required field.",
                "${ex.parameter.name?.capitalize()} missing.",
                cause = ex,
                errorCode = ErrorCode.DataMissing
            )
        } catch (ex: InvalidFormatException) {
            throw SerializationException(
                "${ex.targetType.simpleName} was invalided from receiving message.",
                "${ex.targetType.simpleName} invalid format.",
                cause = ex,
                errorCode = ErrorCode.InvalidFormat
            )
        } catch (ex: MismatchedInputException) {
            // Jackson reports empty input with this message prefix, so empty data maps to
            // DataMissing rather than InvalidMessage.
            if (ex.message?.startsWith("No content to map") == true) {
                throw SerializationException(
                    "${ex.targetType.simpleName} has contains missing field from receiving message.",
                    "${ex.targetType.simpleName} data missing.",
                    cause = ex,
                    errorCode = ErrorCode.DataMissing
                )
            }
            throw SerializationException(
                "${ex.targetType.simpleName} has contains missing or invalid field from receiving message.",
                "${ex.targetType.simpleName} invalid message.",
                cause = ex,
                errorCode = ErrorCode.InvalidMessage
            )
        } catch (ex: JsonMappingException) {
            // A serialization error raised while mapping is passed on unchanged
            if (ex.cause is SerializationException) {
                throw ex.cause as SerializationException
            }
            // Other mapping errors are wrapped; the Class value prints as "class" followed by its
            // qualified name.
            throw SerializationException("$klass deserialize failed", ex)
        } catch (ex: ValidationException) {
            throw ex
        } catch (ex: Exception) {
            // Also catches malformed JSON, since Jackson's parse errors are not
            // JsonMappingException subclasses.
            throw SerializationException("$klass deserialize failed", ex)
        }
    }

    fun <T : Any> serialize(model: T): ByteArray {
        return try {
            // Null properties are left out of the output because of the NON_NULL inclusion.
            objectMapper.writeValueAsBytes(model)
        } catch (ex: JsonProcessingException) {
            throw SerializationException("${model::class.qualifiedName} serialize failed", ex)
        }
    }

    fun deserializeToMap(data: ByteArray): Map<String, Any> {
        return try {
            // MapTypeReference keeps the generic Map type; empty or malformed input surfaces as
            // IOException and is wrapped.
            objectMapper.readerFor(MapTypeReference()).readValue(data)
        } catch (ex: IOException) {
            throw SerializationException("Deserialize bytes to Map was failed", ex)
        }
    }

    fun <T : Any> toJsonObject(data: T): JSONObject {
        return try {
            // Goes through Jackson's JSON text so the same rules, such as omitting nulls, apply
            // before org.json parses it.
            JSONObject(objectMapper.writeValueAsString(data))
        } catch (ex: IllegalArgumentException) {
            throw SerializationException("Serialize bytes to Map was failed", ex)
        }
    }

    companion object
}
