/*
 * Watches each EditText once. After every edit it stores the SHA-256 hex of the trimmed,
 * lower-cased text under the view's id, replacing the previous digest, and views that share an id
 * overwrite each other.
 */
package app.codeless

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.hashing.HashUtils
import java.util.WeakHashMap

// Keeps, per tracked EditText id, a SHA-256 digest of its latest text (never the text itself).
class InputTracker {
    @JvmField
    val inputs = HashMap<Int, String?>()

    private val tracked = WeakHashMap<View, Boolean>()

    fun track(view: View) {
        val edit = view as EditText
        // put returns the old mapping, so a view already watched exits here and never gets a
        // second listener.
        if (tracked.put(edit, true) != null) return
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                inputs[edit.id] = HashUtils.hash("SHA-256", s.toString().trim().lowercase().toByteArray())
            }
        })
    }
}
