package co.solvilix.android.threeds.events

/** A protocol error of the challenge, carrying the Erro message that reported it. */
class ProtocolErrorEvent(
    val sdkTransactionID: String?,
    val errorMessage: ErrorMessage
) : Exception(errorMessage.errorDescription)
