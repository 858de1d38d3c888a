/*
 * Styles an EditText with a text colour and size, a rounded outline and padding, turning dp into
 * pixels by screen density.
 */
package co.solvilix.android.threeds.customization

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.EditText

/**
 * Text size in sp; border width and corner radius in dp.
 */
data class TextBoxCustomization(
    val textColor: Int = Color.BLACK,
    val textFontSize: Float = 16f,
    val borderColor: Int = 0xFF757575.toInt(),
    val borderWidth: Int = 1,
    val cornerRadius: Float = 4f
) {
    fun applyStyleToTextBox(textBox: EditText) {
        val density = textBox.resources.displayMetrics.density
        textBox.setTextColor(textColor)
        textBox.textSize = textFontSize
        textBox.background = GradientDrawable().also {
            // The stroke width is truncated to whole pixels: 1 dp at density 2.75 gives 2 px.
            it.setStroke((borderWidth * density).toInt(), borderColor)
            it.cornerRadius = cornerRadius * density
        }
        // Set after the background, so these 8 dp override any padding the drawable brought.
        val padding = (8 * density).toInt()
        textBox.setPadding(padding, padding, padding, padding)
    }
}
