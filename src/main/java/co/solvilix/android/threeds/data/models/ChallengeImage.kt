package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.validation.MaxLength

/** The URLs of one image in three densities. */
data class ChallengeImage(
    @MaxLength(2048) val medium: String?,
    @MaxLength(2048) val high: String?,
    @MaxLength(2048) val extraHigh: String?
)
