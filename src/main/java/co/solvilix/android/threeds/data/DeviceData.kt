/*
 * Pairs each device parameter's identifier with a Result that holds either its value or an
 * unavailability reason.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.DataParameterUnavailability

interface DeviceData {
    val identifier: String
    val result: Result
}

data class DeviceDataImpl(
    val name: String,
    override val identifier: String,
    override val result: Result
) : DeviceData

/**
 * True only for Success; a Failure means the value is missing.
 */
val DeviceData.hasData: Boolean
    get() = result is Result.Success

/**
 * resultString is what the device information JSON holds: the value, or the unavailability code.
 */
sealed class Result(val resultString: String) {
    data class Success(val value: String) : Result(value)
    data class Failure(val reason: DataParameterUnavailability) : Result(reason.code)
}

/**
 * Null, empty and whitespace-only strings all become Failure(NullOrBlankValue).
 */
fun String?.toResult(): Result =
    if (isNullOrBlank()) Result.Failure(DataParameterUnavailability.NullOrBlankValue) else Result.Success(this)
