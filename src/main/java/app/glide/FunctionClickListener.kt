/*
 * Turns a lambda into a click listener that ignores the clicked view.
 */
package app.glide

import android.view.View

class FunctionClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = action()
}
