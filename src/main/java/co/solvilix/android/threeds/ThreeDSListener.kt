/*
 * Host callback for one authorization: it completed, it failed with an error, or it is not
 * supported.
 */
package co.solvilix.android.threeds

import co.solvilix.android.threeds.events.CompletionEvent

/**
 * Receives the outcome of ThreeDS.authorizeTransaction.
 */
interface ThreeDSListener {
    fun onCompleted(completionEvent: CompletionEvent)

    fun onFailure(error: Throwable)

    fun onUnsupported()
}
