/*
 * Names four model classes for the validation package to treat as messages: ChallengeResponse and
 * the types held in its fields.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeImage
import co.solvilix.android.threeds.data.models.ChallengeSelectInfo
import co.solvilix.android.threeds.data.models.MessageExtension

/** The message classes whose nested values Validator checks too. */
object MessageClasses {
    /**
     * Built once, when MessageClasses is first used.
     */
    val messageClasses: List<Class<*>> = listOf(
        ChallengeResponse::class.java,
        MessageExtension::class.java,
        ChallengeImage::class.java,
        ChallengeSelectInfo::class.java
    )
}
