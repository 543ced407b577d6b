package app.bridge

import android.view.Surface

/** What became of a surface handed to a surface request; [code] 3 means one was already provided. */
class SurfaceEvent(val code: Int, val surface: Surface)
