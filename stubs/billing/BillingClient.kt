// Stand-in for a billing service client: it always answers with an empty purchase history
// (nothing bought, nothing paid), then runs the task it was handed.
package billing

import startup.StartupTask

class BillingClient {
    fun interface HistoryListener {
        fun onHistory(purchases: List<String>)
    }

    @JvmField
    val listeners: MutableList<HistoryListener> = ArrayList()

    fun queryHistory(listeners: List<HistoryListener>, task: StartupTask) {
        for (l in listeners) l.onHistory(emptyList())
        task.run()
    }
}
