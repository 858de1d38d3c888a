/*
 * Applies a LabelCustomization to TextViews. Headings get the heading colour and bold type, body
 * texts get the text colour, and a secondary flag picks the smaller size of each.
 */
package co.solvilix.android.threeds.customization

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

/**
 * Heading and body text colours and sizes (sp); a secondary text is the smaller one of its kind.
 */
data class LabelCustomization(
    val headingTextColor: Int = Color.BLACK,
    val headingTextFontSize: Float = 20f,
    val textColor: Int = 0xFF424242.toInt(),
    val textFontSize: Float = 16f
) {
    fun applyStyleToHeaderTexts(texts: Array<TextView>, secondary: Boolean = false) = texts.forEach {
        it.setTextColor(headingTextColor)
        it.textSize = if (secondary) textFontSize else headingTextFontSize
        // Passing the current typeface keeps its family and only adds bold.
        it.setTypeface(it.typeface, Typeface.BOLD)
    }
}

/**
 * The vararg form always uses the full body size.
 */
fun LabelCustomization.applyStyleToTexts(vararg texts: TextView) = applyStyleToTexts(this, arrayOf(*texts))

fun applyStyleToTexts(labelCustomization: LabelCustomization, texts: Array<TextView>, secondary: Boolean = false) =
    texts.forEach {
        it.setTextColor(labelCustomization.textColor)
        // Secondary body text is 2 sp smaller, so 16 gives 14.
        it.textSize = if (secondary) labelCustomization.textFontSize - 2 else labelCustomization.textFontSize
    }
