package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * Exception for data that is missing.
 */
class DataMissingException private constructor(
    override val message: String,
    override val cause: Throwable? = null
) : SDKRuntimeException(message, cause), ErrorMessageSendable {

    override val errorCode: ErrorCode = ErrorCode.DataMissing

    /**
     * @constructor Creates a DataMissingException
     * @param fieldName The field name that is missing
     */

    constructor(
        fieldName: String
    ) : this("$fieldName field was missed", null) {
        // These lateinit values are always set here because the primary constructor is private and
        // this is the only public path.
        errorDescription = "$fieldName field was missed"
        errorDetail = "$fieldName field was missed"
    }

    override lateinit var errorDescription: String

    override lateinit var errorDetail: String
}
