/*
 * Collects telephony values, codes A001 to A027, from a TelephonyManager fetched once per
 * instance, with TelecomManager used for one TTY check. collect calls one reader per entry in
 * listed order. Each reader checks the SDK level, a runtime permission or both, and returns a
 * Result that either wraps the value or names why it is unavailable. Readers that need
 * READ_PHONE_STATE go through readPhone, which runs a block only when that permission is granted;
 * several readers also catch SecurityException. Permissions are checked on every collect, so a
 * grant made after construction is picked up.
 */
package app.device.info

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Retrieve Telephony manager data.
 */
@SuppressLint("MissingPermission", "ObsoleteSdkInt", "SwitchIntDef", "HardwareIds")
class TelephonyData(
    private val context: Context
) : DeviceDataSource {

    /**
     * Fetched once at construction and shared by every reader. The non-null cast throws at
     * construction, not during collect, if the service lookup returns null.
     */
    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Readers run eagerly in list order on every call, and results are not cached. Codes A001 to
     * A027 have no gaps and are fixed here, not in the readers.
     */
    override fun collect(): List<DeviceData> =
        listOf(
            DeviceDataImpl("Device ID", "A001", readDeviceId()),
            DeviceDataImpl("Subscriber ID", "A002", readSubscriberId()),
            DeviceDataImpl("IMEI software version", "A003", readDeviceSoftwareVersion()),
            DeviceDataImpl("Group identifier level 1", "A004", readGroupIdentifierLevel1()),
            DeviceDataImpl("Line 1 number", "A005", readLine1Number()),
            DeviceDataImpl("MMS user agent profile URL", "A006", readMmsUaProfUrl()),
            DeviceDataImpl("MMS user agent", "A007", readMmsUserAgent()),
            DeviceDataImpl("Network country ISO", "A008", readNetworkCountryIso()),
            DeviceDataImpl("Network operator", "A009", readNetworkOperator()),
            DeviceDataImpl("Network operator name", "A010", readNetworkOperatorName()),
            DeviceDataImpl("Network type", "A011", readNetworkType()),
            DeviceDataImpl("Phone count", "A012", readPhoneCount()),
            DeviceDataImpl("Phone type", "A013", readPhoneType()),
            DeviceDataImpl("Sim Country ISO", "A014", readSimCountryIso()),
            DeviceDataImpl("Sim operator", "A015", readSimOperator()),
            DeviceDataImpl("Sim operator name", "A016", readSimOperatorName()),
            DeviceDataImpl("Sim serial number", "A017", readSimSerialNumber()),
            DeviceDataImpl("Sim state", "A018", readSimState()),
            DeviceDataImpl("Voice mail alpha tag", "A019", readVoiceMailAlphaTag()),
            DeviceDataImpl("Voice mail number", "A020", readVoiceMailNumber()),
            DeviceDataImpl("Has ICC card", "A021", readHasIccCard()),
            DeviceDataImpl("Is hearing aid compatibility supported", "A022",
                readIsHearingAidCompatibilitySupported()),
            DeviceDataImpl("Is network roaming", "A023", readIsNetworkRoaming()),
            DeviceDataImpl("Is SMS capable", "A024", readIsSmsCapable()),
            DeviceDataImpl("Is TTY supported", "A025", readIsTtyModeSupported()),
            DeviceDataImpl("Is voice capable", "A026", readIsVoiceCapable()),
            DeviceDataImpl("Is world phone", "A027", readIsWorldPhone())
        )

    /**
     * Gated by readPhone, so without READ_PHONE_STATE the result is NullOrBlankValue, not
     * PermissionRequired.
     */
    private fun readDeviceId(): Result =
        readPhone {
            // The comparison is strictly greater than O, so SDK 26 still takes the deviceId branch
            // and imei is used from SDK 27 on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                try {
                    // A SecurityException from imei becomes NullOrBlankValue, so a denied read
                    // looks the same as an empty one.
                    imei.toResult()
                } catch (e: SecurityException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            } else {
                deviceId.toResult()
            }
        }

    /**
     * There is no permission precheck here. The manager is called directly, and SecurityException
     * is the only failure turned into a Result.
     */
    private fun readSubscriberId(): Result =
        try {
            telephonyManager.subscriberId.toResult()
        } catch (e: SecurityException) {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

    /**
     * Runs inside readPhone, so without READ_PHONE_STATE the value is never queried.
     */
    private fun readDeviceSoftwareVersion(): Result =
        readPhone { deviceSoftwareVersion.toResult() }

    private fun readGroupIdentifierLevel1(): Result =
        readPhone { groupIdLevel1.toResult() }

    // Any one of these permissions is asked for, though a platform version may want another one.
    private fun readLine1Number(): Result =
        if (isGranted(Manifest.permission.READ_PHONE_STATE) ||
            isGranted(Manifest.permission.READ_PHONE_NUMBERS) ||
            isGranted(Manifest.permission.READ_SMS)
        ) {
            // This is reached with any one of the three permissions. A SecurityException from a
            // platform that wants another one is reported as NullOrBlankValue.
            try {
                telephonyManager.line1Number.toResult()
            } catch (e: SecurityException) {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        } else {
            // None of the three permissions is granted, so the manager is not queried at all.
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

    /**
     * On SDK 18 and lower the result is NullOrBlankValue, not the version Failure used by
     * readPhoneCount.
     */
    private fun readMmsUaProfUrl(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            telephonyManager.mmsUAProfUrl.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

    private fun readMmsUserAgent(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            telephonyManager.mmsUserAgent.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

    /**
     * Network and SIM identity strings are read with no permission or SDK check and passed
     * straight to toResult.
     */
    private fun readNetworkCountryIso(): Result =
        telephonyManager.networkCountryIso.toResult()

    private fun readNetworkOperator(): Result =
        telephonyManager.networkOperator.toResult()

    private fun readNetworkOperatorName(): Result =
        telephonyManager.networkOperatorName.toResult()

    private fun readNetworkType(): Result =
        if (isGranted(Manifest.permission.READ_PHONE_STATE)) {
            // toNetworkType maps the Int to its constant name, so NETWORK_TYPE_LTE becomes the
            // text "NETWORK_TYPE_LTE". A code missing from the mapping becomes null before
            // toResult.
            telephonyManager.networkType.toNetworkType().toResult()
        } else {
            // Unlike readPhone, a missing READ_PHONE_STATE is reported here as PermissionRequired.
            Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

    private fun readPhoneCount(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read only from SDK 23. The Int is wrapped directly in Success without going through
            // toResult.
            Result.Success(telephonyManager.phoneCount.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

    /**
     * The raw phoneType Int is reported as a number string, not mapped to a name as the network
     * type is.
     */
    private fun readPhoneType(): Result =
        Result.Success(telephonyManager.phoneType.toString())

    private fun readSimCountryIso(): Result =
        telephonyManager.simCountryIso.toResult()

    private fun readSimOperator(): Result =
        telephonyManager.simOperator.toResult()

    private fun readSimOperatorName(): Result =
        telephonyManager.simOperatorName.toResult()

    /**
     * Combines the readPhone gate with a SecurityException catch, and both paths give
     * NullOrBlankValue.
     */
    private fun readSimSerialNumber(): Result =
        readPhone {
            try {
                simSerialNumber.toResult()
            } catch (e: SecurityException) {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        }

    /**
     * Like phoneType, simState is sent as its raw Int in string form.
     */
    private fun readSimState(): Result =
        Result.Success(telephonyManager.simState.toString())

    private fun readVoiceMailAlphaTag(): Result =
        readPhone { voiceMailAlphaTag.toResult() }

    private fun readVoiceMailNumber(): Result =
        readPhone { voiceMailNumber.toResult() }

    /**
     * The Boolean text goes through toResult here, while readers such as readIsSmsCapable wrap
     * theirs directly in Success.
     */
    private fun readHasIccCard(): Result =
        telephonyManager.hasIccCard().toString().toResult()

    private fun readIsHearingAidCompatibilitySupported(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Result.Success(telephonyManager.isHearingAidCompatibilitySupported.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

    private fun readIsNetworkRoaming(): Result =
        telephonyManager.isNetworkRoaming.toString().toResult()

    private fun readIsSmsCapable(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Result.Success(telephonyManager.isSmsCapable.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

    private fun readIsTtyModeSupported(): Result =
        when {
            // SDK 23 through 27 inclusive read TTY support from TelephonyManager, with no
            // permission check.
            Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.O_MR1 -> {
                Result.Success(telephonyManager.isTtyModeSupported.toString())
            }
            // From SDK 28 the check moves to TelecomManager and needs READ_PHONE_STATE. SDK 28
            // without the permission falls through to the Failure below.
            Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 &&
                isGranted(Manifest.permission.READ_PHONE_STATE) -> {
                val telecomManager =
                    context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                telecomManager.isTtySupported.toString().toResult()
            }
            else -> {
                // Also covers SDK 22 and lower, where neither branch applies.
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            }
        }

    private fun readIsVoiceCapable(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Result.Success(telephonyManager.isVoiceCapable.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

    private fun readIsWorldPhone(): Result =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            isGranted(Manifest.permission.READ_PHONE_STATE)
        ) {
            Result.Success(telephonyManager.isWorldPhone.toString())
        } else {
            // Reached both below SDK 23 and when READ_PHONE_STATE is missing on a newer device,
            // with the same Failure in each case.
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

    /**
     * Only the listed constants are named. The else branch makes the return type String?, so an
     * unlisted network code yields null.
     */
    private fun Int.toNetworkType() = when (this) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> "NETWORK_TYPE_UNKNOWN"
        TelephonyManager.NETWORK_TYPE_GPRS -> "NETWORK_TYPE_GPRS"
        TelephonyManager.NETWORK_TYPE_EDGE -> "NETWORK_TYPE_EDGE"
        TelephonyManager.NETWORK_TYPE_UMTS -> "NETWORK_TYPE_UMTS"
        TelephonyManager.NETWORK_TYPE_CDMA -> "NETWORK_TYPE_CDMA"
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> "NETWORK_TYPE_EVDO_0"
        TelephonyManager.NETWORK_TYPE_EVDO_A -> "NETWORK_TYPE_EVDO_A"
        TelephonyManager.NETWORK_TYPE_1xRTT -> "NETWORK_TYPE_1xRTT"
        TelephonyManager.NETWORK_TYPE_HSDPA -> "NETWORK_TYPE_HSDPA"
        TelephonyManager.NETWORK_TYPE_HSUPA -> "NETWORK_TYPE_HSUPA"
        TelephonyManager.NETWORK_TYPE_HSPA -> "NETWORK_TYPE_HSPA"
        TelephonyManager.NETWORK_TYPE_IDEN -> "NETWORK_TYPE_IDEN"
        TelephonyManager.NETWORK_TYPE_EVDO_B -> "NETWORK_TYPE_EVDO_B"
        TelephonyManager.NETWORK_TYPE_LTE -> "NETWORK_TYPE_LTE"
        TelephonyManager.NETWORK_TYPE_EHRPD -> "NETWORK_TYPE_EHRPD"
        TelephonyManager.NETWORK_TYPE_HSPAP -> "NETWORK_TYPE_HSPAP"
        TelephonyManager.NETWORK_TYPE_GSM -> "NETWORK_TYPE_GSM"
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "NETWORK_TYPE_TD_SCDMA"
        TelephonyManager.NETWORK_TYPE_IWLAN -> "NETWORK_TYPE_IWLAN"
        TelephonyManager.NETWORK_TYPE_NR -> "NETWORK_TYPE_NR"
        else -> null
    }

    // Runs the block only when READ_PHONE_STATE is granted.
    private fun readPhone(
        block: TelephonyManager.() -> Result
    ): Result =
        if (isGranted(Manifest.permission.READ_PHONE_STATE)) {
            // The block runs with the shared manager as receiver, so bare names such as imei or
            // voiceMailNumber resolve against it.
            telephonyManager.block()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

    /**
     * Checks against the constructor's Context each time it is called, so the result reflects the
     * current grant state.
     */
    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

}
