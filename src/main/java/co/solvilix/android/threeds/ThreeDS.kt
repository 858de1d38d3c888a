/*
 * Wraps a 3DS session and its SDK initializer behind one entry point. Both constructors store the
 * activity and its application context, then wire the session to an initializer. They then start
 * the SDK with the default locale and the default UI customization. Callers set a listener and
 * call authorizeTransaction, which loads the service's current session into the transaction before
 * authorizing. cleanup releases the SDK and closes that transaction.
 */
package co.solvilix.android.threeds

import android.app.Activity
import android.content.Context
import app.permission.ThreeDsSession
import app.threeds.request.SdkInitializer
import app.threeds.request.ThreeDsServiceImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import java.util.Locale

class ThreeDS {
    private val activity: Activity
    private val applicationContext: Context
    private val transactionManager: ThreeDsSession
    private val threeDsService: SdkInitializer

    // constructor with a single argument
    constructor(activity: Activity) {
        this.activity = activity
        this.applicationContext = activity.applicationContext
        this.threeDsService = ThreeDsServiceImpl()
        this.transactionManager = ThreeDsSession(activity, threeDsService)
        // Initialization runs inside the constructor, so the SDK is started before any listener is
        // set or any authorization call is made.
        initialize()
    }

    // constructor with three arguments
    internal constructor(
        activity: Activity,
        transactionManager: ThreeDsSession,
        threeDsService: SdkInitializer
    ) {
        this.activity = activity
        this.applicationContext = activity.applicationContext
        this.transactionManager = transactionManager
        this.threeDsService = threeDsService
        initialize()
    }

    fun setThreeDSListener(listener: ThreeDSListener) {
        transactionManager.listener = listener
    }

    fun authorizeTransaction(authorizeUrl: String) {
        // The session is read through the session's own threeDsService, which the three-argument
        // constructor can make differ from this class's threeDsService field.
        transactionManager.transaction = transactionManager.threeDsService.session
        transactionManager.authorizeTransaction(
            authorizeUrl
        )
    }

    fun cleanup() {
        threeDsService.release(applicationContext)
        transactionManager.transaction.close()
    }

    private fun initialize() {
        threeDsService.initialize(
            applicationContext,
            null,
            Locale.getDefault(),
            /* Initialize with default UI customization. */
            ThreeDSConfig.default.uiCustomization
        )
    }
}
