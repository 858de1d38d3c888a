/*
 * Covers one transaction from creation to close. Construction makes a random sdkTransID and a
 * fresh ephemeral key pair and registers the private key right away. authenticationParameters
 * packs the device data, encrypted for the directory server, together with the public half of that
 * pair. doChallenge passes the receiver and the challenge info to ChallengeActivity. Only close
 * removes the key from the shared map.
 */
package app.threeds.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.SdkAppIdManager
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.DeviceInfoEncryption
import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import co.solvilix.android.threeds.ui.ChallengeActivity
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The transaction's ephemeral private key stays in ephemeralKeys, by sdkTransID, until close(), so
 * the challenge's secure channel can derive the key it shares with the ACS.
 */
internal class SdkSessionImpl(
    private val context: Context,
    private val config: ThreeDSConfig = ThreeDSConfig.default
) : SdkSession {

    private val sdkTransID = UUID.randomUUID().toString()
    private val ephemeralKeyPair = EncryptionUtils.generateEphemeralKeyPair()

    init {
        // Registered during construction, so a secure channel built later for this sdkTransID
        // finds the key.
        ephemeralKeys[sdkTransID] = ephemeralKeyPair.private as ECPrivateKey
    }

    /**
     * Device data is collected and encrypted again on every call.
     */
    override fun authenticationParameters() = AuthenticationParameters(
        sdkTransID,
        DeviceInfoEncryption(
            EncryptionUtils.parsePemEncoded(config.directoryServerKey),
            config.directoryServerId
        ).encrypt(DeviceInfoAggregator(context).collectDeviceInformation()),
        EncryptionUtils.parseECPublicKeyToEphemPubKey(ephemeralKeyPair.public as ECPublicKey),
        SdkAppIdManager(context).getSdkAppId(),
        config.sdkReferenceNumber,
        config.messageVersion
    )

    override fun doChallenge(
        activity: Activity,
        challengeInfo: ChallengeInformation,
        receiver: ChallengeStatusReceiver,
        timeoutMins: Int
    ) {
        // The receiver is stored in a static field rather than in the intent, so starting a second
        // challenge replaces the first one's receiver.
        ChallengeActivity.challengeStatusReceiver = receiver
        activity.startActivity(
            Intent(activity, ChallengeActivity::class.java)
                .putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, challengeInfo)
        )
    }

    override fun close() {
        ephemeralKeys.remove(sdkTransID)
    }

    companion object {
        /**
         * Shared by every session in the process. ConcurrentHashMap keeps puts and removes from
         * different threads consistent.
         */
        val ephemeralKeys = ConcurrentHashMap<String, ECPrivateKey>()
    }
}
