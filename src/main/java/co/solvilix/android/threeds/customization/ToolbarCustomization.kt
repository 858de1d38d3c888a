/*
 * Colours the action bar and the cancel menu item. The bar gets a solid background, and its title
 * and the cancel label are wrapped in one colour span of textColor.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import co.solvilix.android.threeds.R

/**
 * Action bar colours; a null [headerText] / [buttonText] keeps the activity title / the cancel label.
 */
data class ToolbarCustomization(
    val backgroundColor: Int = 0xFF0D47A1.toInt(),
    val textColor: Int = Color.WHITE,
    val headerText: String? = null,
    val buttonText: String? = null
) {
    fun applyStyleToActionBar(actionBar: ActionBar) {
        actionBar.setBackgroundDrawable(ColorDrawable(backgroundColor))
        // Falls back to the current title, then to an empty string, so colored never gets null.
        actionBar.title = colored(headerText ?: actionBar.title ?: "")
    }

    fun applyStyleToCancelMenu(context: Context, cancelMenu: MenuItem) {
        cancelMenu.title = colored(buttonText ?: context.getString(R.string.cancel))
    }

    private fun colored(text: CharSequence) = SpannableString(text).also {
        // The span covers the whole text, from 0 to its length.
        it.setSpan(ForegroundColorSpan(textColor), 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
}
