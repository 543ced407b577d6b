/*
 * Flattens a view tree and reads text only from TextViews, giving empty text for any other view.
 */
package viewscan

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object ViewUtils {
    // All views below root, depth first.
    @JvmStatic
    fun getChildren(root: View): List<View> {
        val out = ArrayList<View>()
        // Pre-order, with root itself excluded: each child comes before its descendants, e.g.
        // children A (holding A1) and B give [A, A1, B]. A view that is not a group gives an empty
        // list.
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            out.add(child)
            out.addAll(getChildren(child))
        }
        return out
    }

    @JvmStatic
    fun getText(view: View): String = (view as? TextView)?.text?.toString() ?: ""
}
