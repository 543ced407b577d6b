/*
 * Holds a channel result in a wrapper class so it travels as one object.
 */
package channels

import io.flutter.plugin.common.MethodChannel

// Method-channel results that must be answered on the main thread.
object ResultBridge {
    class MainThreadResult(@JvmField val result: MethodChannel.Result)
}
