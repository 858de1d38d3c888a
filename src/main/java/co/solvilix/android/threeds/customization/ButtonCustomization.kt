/*
 * Styles a RoundedButton. applyStyleToButton installs a rounded GradientDrawable and gives the
 * background and the text one colour while disabled and another otherwise.
 */
package co.solvilix.android.threeds.customization

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * Colours of an enabled button and of a disabled one, corner radius in dp, text size in sp.
 */
data class ButtonCustomization(
    val backgroundColor: Int = 0xFF1976D2.toInt(),
    val textColor: Int = Color.WHITE,
    val disabledBackgroundColor: Int = 0xFFBDBDBD.toInt(),
    val disabledTextColor: Int = 0xFF616161.toInt(),
    val cornerRadius: Float = 8f,
    val textFontSize: Float = 16f
) {
    fun applyStyleToButton(button: RoundedButton) {
        // ColorStateList uses the first state set that matches, so the disabled set must come
        // first; the empty set then catches enabled buttons.
        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf())
        button.background = GradientDrawable().also {
            // Converts dp to pixels: 8 dp at density 2.0 gives a 16 px radius.
            it.cornerRadius = cornerRadius * button.resources.displayMetrics.density
            it.color = ColorStateList(states, intArrayOf(disabledBackgroundColor, backgroundColor))
        }
        button.setTextColor(ColorStateList(states, intArrayOf(disabledTextColor, textColor)))
        button.textSize = textFontSize
    }
}
