/*
 * Decides whether a view's text may be read. Only TextViews can be sensitive.
 */
package privacy

import android.text.InputType
import android.view.View
import android.widget.TextView

// Views whose text must never be read: passwords, and e-mail, phone and postal fields.
object SensitiveViews {
    @JvmStatic
    fun isSensitive(view: View): Boolean {
        if (view !is TextView) return false
        val type = view.inputType
        val variation = type and InputType.TYPE_MASK_VARIATION
        // Masked fields match regardless of input type, and phone fields match by class. The rest
        // match by variation; for example, TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // masks to the email variation and returns true.
        return view.transformationMethod is android.text.method.PasswordTransformationMethod ||
            (type and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE ||
            variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
            variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD ||
            variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
            variation == InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
    }
}
