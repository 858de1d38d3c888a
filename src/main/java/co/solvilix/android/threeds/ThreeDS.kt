package co.solvilix.android.threeds

import android.app.Activity
import android.content.Context
import app.permission.AuthenticationCoroutine
import app.threeds.request.ThreeDS2Service
import app.threeds.request.ThreeDsServiceImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import java.util.Locale

class ThreeDS {
    private val activity: Activity
    private val applicationContext: Context
    private val transactionManager: AuthenticationCoroutine
    private val threeDsService: ThreeDS2Service

    // constructor with a single argument
    constructor(activity: Activity) {
        this.activity = activity
        this.applicationContext = activity.applicationContext
        this.threeDsService = ThreeDsServiceImpl()
        // The manager gets the same service instance that initialize and cleanup use.
        this.transactionManager = AuthenticationCoroutine(activity, threeDsService)
        // Runs last because it needs threeDsService to be assigned.
        initialize()
    }

    // constructor with three arguments
    constructor(
        activity: Activity,
        transactionManager: AuthenticationCoroutine,
        threeDsService: ThreeDS2Service
    ) {
        this.activity = activity
        this.applicationContext = activity.applicationContext
        this.transactionManager = transactionManager
        this.threeDsService = threeDsService
        initialize()
    }

    fun setThreeDSListener(listener: ThreeDSListener) {
        // Replaces any listener that was set earlier.
        transactionManager.listener = listener
    }

    fun authorizeTransaction(authorizeUrl: String) {
        // Each call creates a new transaction and replaces the previous one on the manager.
        transactionManager.transaction = transactionManager.threeDsService.createTransaction()
        transactionManager.authorizeTransaction(
            authorizeUrl
        )
    }

    fun cleanup() {
        threeDsService.release(applicationContext)
        // Closes the transaction set by the most recent authorizeTransaction call.
        transactionManager.transaction.close()
    }

    private fun initialize() {
        // Both constructors call this, so each instance initializes the service once, with the
        // default locale.
        threeDsService.initialize(
            applicationContext,
            null,
            Locale.getDefault(),
            /* Initialize with default UI customization. */
            ThreeDSConfig.default.uiCustomization
        )
    }
}
