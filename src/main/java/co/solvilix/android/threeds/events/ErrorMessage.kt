/*
 * Models an error message that can be thrown and also used as a ThreeDSObject; only messageVersion
 * is required, messageType defaults to ERROR and all other fields default to null.
 */
package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Hides properties inherited from Exception so Jackson maps only the declared fields.
 */
@JsonIgnoreProperties("stackTrace", "cause", "message", "localizedMessage", "suppressed")
data class ErrorMessage(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,

    val threeDSServerTransID: String? = null,
    val dsTransID: String? = null,
    val sdkTransID: String? = null,

    val errorCode: ErrorCode? = null,
    val errorMessageType: MessageType? = null,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null
) : Exception(), ThreeDSObject
