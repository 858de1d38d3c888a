/*
 * Models one message extension. Its annotations check the field lengths, and
 * MessageExtensionConditional checks the cross-field rules.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.MessageExtensionConditional
import co.solvilix.android.threeds.data.validation.MaxLength

@Conditional(using = MessageExtensionConditional::class)
data class MessageExtension(
    @MaxLength(64) val name: String,
    @MaxLength(64) val id: String,
    val criticalityIndicator: Boolean,
    val data: Map<String, Any>?
)
