/*
 * Delayed step of ProgressView.dismiss: when the timer fires, forwards the dismissal to the owner
 * activity's UI thread.
 */
package co.solvilix.android.threeds.ui

import java.lang.Runnable

internal class DeferredDismiss(
    val dialog: ProgressView,
    val onDismissed: () -> Unit
) : Runnable {
    override fun run() {
        dialog.ownerActivity?.runOnUiThread(
            DismissOnUiThread(this)
        )
    }
}
