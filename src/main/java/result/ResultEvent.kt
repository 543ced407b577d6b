package result

import android.content.Intent

/** An activity's result code and the data it returned. */
class ResultEvent(@JvmField val resultCode: Int, @JvmField val data: Intent?)
