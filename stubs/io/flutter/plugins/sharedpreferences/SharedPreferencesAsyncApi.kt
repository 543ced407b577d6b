// Stand-in for the shared_preferences plugin's async host API and its message dispatch.
package io.flutter.plugins.sharedpreferences

import io.flutter.plugin.common.BasicMessageChannel

interface SharedPreferencesAsyncApi {
    fun setString(key: String, value: String)

    fun getString(key: String): String?

    companion object {
        // The plugin also reads args[2] as options here; this stub ignores it.
        fun g(api: SharedPreferencesAsyncApi, message: Any?, reply: BasicMessageChannel.Reply<*>) {
            val args = message as List<*>
            BasicMessageChannel.answer(reply) { api.setString(args[0] as String, args[1] as String); null }
        }

        fun j(api: SharedPreferencesAsyncApi, message: Any?, reply: BasicMessageChannel.Reply<*>) {
            BasicMessageChannel.answer(reply) { api.getString((message as List<*>)[0] as String) }
        }
    }
}
