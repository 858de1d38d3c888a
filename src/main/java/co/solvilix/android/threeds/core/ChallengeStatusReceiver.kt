/*
 * The five ways a challenge can end. ChallengeViewModel calls completed, protocolError and
 * runtimeError, and only for CHALLENGE submits.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

/**
 * Told how a challenge ended.
 */
interface ChallengeStatusReceiver {
    fun completed(completionEvent: CompletionEvent)

    fun cancelled()

    fun timedout()

    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)

    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
