/*
 * Records the text of views that share a window with a given root; an entry vanishes once its view
 * is garbage collected.
 */
package viewscan

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

// Texts of the views scanned so far, by view; each entry says "<activity>: <text>".
object ViewIndexer {
    @JvmField
    val processedViews: MutableMap<View, String> = Collections.synchronizedMap(WeakHashMap())

    object Scanner {
        @JvmStatic
        fun scan(view: View, root: View, activityName: String) {
            // Views in another window are skipped; a rescan overwrites the entry, and a non-text
            // view records empty text, e.g. "Main: ".
            if (view.rootView === root.rootView) processedViews[view] = activityName + ": " + ViewUtils.getText(view)
        }
    }
}
