package co.solvilix.android.threeds.customization

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Challenge screen button; [buttonType] picks its ButtonCustomization, which rounds its corners.
 */
class RoundedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {
    /**
     * Stays Submit until the caller sets another type.
     */
    var buttonType: ButtonType = ButtonType.Submit
}
