/*
 * Returns an activity window's topmost view, or null when there is no activity or window.
 */
package ui

import android.app.Activity
import android.view.View

object ViewFinder {
    // Where getRootView looks: the window's decor view.
    @JvmField
    val mode = "decor"

    @JvmStatic
    fun getRootView(activity: Activity?): View? = activity?.window?.decorView?.rootView
}
