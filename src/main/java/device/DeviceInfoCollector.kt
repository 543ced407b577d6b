/*
 * Reads memory facts from an ActivityManager into a shared map, writing under the map's own lock.
 */
package device

import android.app.ActivityManager

// Memory facts of the device, read at start-up.
object DeviceInfoCollector {
    @JvmField
    val info = HashMap<String, Any>()

    @JvmStatic
    fun collect(manager: ActivityManager) {
        val memory = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memory)
        // All five values are written in one block, so a reader that synchronizes on info sees
        // them from one collection.
        synchronized(info) {
            info["total_memory"] = memory.totalMem
            info["available_memory"] = memory.availMem
            info["low_memory"] = memory.lowMemory
            info["low_ram_device"] = manager.isLowRamDevice
            info["memory_class"] = manager.memoryClass
        }
    }
}
