// Stands in for the remote graph API endpoint: a local HTTP server that answers each path from
// what a test stored and records every request it received, with its Authorization header.
package app.graph

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object GraphServer {
    class Call(val method: String, val path: String, val body: String, val authorization: String?)

    // Answer body per path (without the query string); paths without one get 404.
    val answers = ConcurrentHashMap<String, String>()
    val calls = CopyOnWriteArrayList<Call>()
    private var server: HttpServer? = null

    // Starts once and returns the base address to put in ApiRequest.baseUrl.
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { ex ->
                val path = ex.requestURI.path.removePrefix("/")
                calls.add(Call(ex.requestMethod, path, ex.requestBody.reader().readText(), ex.requestHeaders.getFirst("Authorization")))
                val answer = answers[path]
                val bytes = (answer ?: "{\"error\":\"no answer\"}").toByteArray()
                ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
                ex.responseBody.use { out -> out.write(bytes) }
            }
            it.start()
            server = it
        }
        return "http://127.0.0.1:" + s.address.port
    }
}
