package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * One option of a select challenge; the protocol writes it as {"<value>": "<label>"}.
 */
data class ChallengeSelectInfo(val label: String, val value: String) {

    /**
     * The key is the value and the entry is the label: {"a":"A"} gives value a and label A.
     */
    @JsonValue
    fun toMap() = mapOf(value to label)

    companion object {
        // Only the first entry is read, and an empty map throws NoSuchElementException.
        @JvmStatic
        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        fun fromMap(map: Map<String, String>) = map.entries.first().let { ChallengeSelectInfo(it.value, it.key) }
    }
}
