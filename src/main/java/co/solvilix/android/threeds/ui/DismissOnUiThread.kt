/*
 * Performs the deferred dismissal on the UI thread, following the same order as the immediate
 * path: hide, reset timing, then notify.
 */
package co.solvilix.android.threeds.ui

import java.lang.Runnable

internal class DismissOnUiThread(
    private val deferred: DeferredDismiss
) : Runnable {
    override fun run() {
        deferred.dialog.dismiss()
        deferred.dialog.resetTimes()
        deferred.onDismissed.invoke()
    }
}
