// The local stand-in for the app's backend (an outside service that is not rebuilt here). It serves
// what the app's ApiService calls: it stores every feedback it receives in its data directory,
// answers the update check and the agreement list from its own data files (stubs/server-data),
// serves the agreement pages, and answers the speed test's ping and download. Run it with
// LocalBackend.main on port 18080, which is where the app's default api_base_url points.
package com.gm.wifi.omnipotentpsd.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The backend on this machine.
 *
 * Endpoints (answers are `{"code", "message", "data"}` with HTTP 200):
 * - `POST /api/feedback` appends the feedback as one JSON line to `feedback.jsonl`.
 * - `POST /api/config/update` answers with the entry of `update-config.json` named by the request's
 *   `configKey`, its `configValue` sent as a JSON string, the way the app reads it; a key the file
 *   does not hold gets no data, which the app reads as "no update".
 * - `GET /api/agreement/list` answers with `agreement-list.json`.
 * - `GET /api/speed/ping` answers at once with the server time.
 * - `GET /api/speed/download?size=N` streams N bytes.
 * - `GET /agreements/<name>.html` serves the agreement pages in the data directory's `agreements`.
 *
 * @param dataDir where the data files are read, on every request, so edits show at once.
 */
class LocalBackend(val dataDir: File = File(DEFAULT_DATA_DIR)) {
    private val gson = Gson()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /**
     * Starts listening on the loopback address, port [DEFAULT_PORT].
     */
    @Synchronized
    fun start(): LocalBackend {
        check(server == null) { "already started" }
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), DEFAULT_PORT), 0)
        httpServer.createContext("/api/feedback") { exchange -> handle(exchange, ::feedback) }
        httpServer.createContext("/api/config/update") { exchange -> handle(exchange, ::updateConfig) }
        httpServer.createContext("/api/agreement/list") { exchange -> handle(exchange, ::agreementList) }
        httpServer.createContext("/api/speed/ping") { exchange -> handle(exchange, ::ping) }
        httpServer.createContext("/api/speed/download") { exchange -> handle(exchange, ::download) }
        httpServer.createContext("/agreements/") { exchange -> handle(exchange, ::agreementPage) }
        httpServer.createContext("/") { exchange -> handle(exchange) { sendStatus(it, 404) } }
        val pool = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "local-backend").apply { isDaemon = true }
        }
        httpServer.executor = pool
        httpServer.start()
        server = httpServer
        executor = pool
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun feedback(exchange: HttpExchange) {
        val body = readJsonObject(exchange)
        synchronized(this) {
            File(dataDir, FEEDBACK_FILE).appendText(gson.toJson(body) + "\n", StandardCharsets.UTF_8)
        }
        sendJson(exchange, envelope(200, "success", gson.toJsonTree("反馈已收到")))
    }

    private fun updateConfig(exchange: HttpExchange) {
        val key = readJsonObject(exchange).get("configKey")?.takeIf { it.isJsonPrimitive }?.asString
        val entries = JsonParser.parseString(readDataFile("update-config.json")).asJsonObject
        val entry = key?.let { entries.get(it) }?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
        if (entry == null) {
            sendJson(exchange, envelope(200, "success", null))
            return
        }
        entry.addProperty("configKey", key)
        // The app reads configValue as a string holding JSON; the file may write it as an object.
        val configValue = entry.get("configValue")
        if (configValue != null && (configValue.isJsonObject || configValue.isJsonArray)) {
            entry.addProperty("configValue", gson.toJson(configValue))
        }
        sendJson(exchange, envelope(200, "success", entry))
    }

    private fun agreementList(exchange: HttpExchange) {
        sendJson(exchange, JsonParser.parseString(readDataFile("agreement-list.json")))
    }

    private fun ping(exchange: HttpExchange) {
        sendJson(exchange, envelope(200, "pong", gson.toJsonTree(System.currentTimeMillis())))
    }

    private fun download(exchange: HttpExchange) {
        val size = exchange.requestURI.query.removePrefix("size=").toLong()
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(200, if (size == 0L) -1 else size)
        val chunk = ByteArray(CHUNK_SIZE) { (it % 251).toByte() }
        exchange.responseBody.use { out ->
            var left = size
            while (left > 0) {
                val n = minOf(left, chunk.size.toLong()).toInt()
                out.write(chunk, 0, n)
                left -= n
            }
        }
    }

    private fun agreementPage(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/agreements/")
        val file = File(File(dataDir, "agreements"), name)
        if (!PAGE_NAME.matches(name) || !file.isFile) {
            sendStatus(exchange, 404)
            return
        }
        val bytes = file.readBytes()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * Answers only the exact path of its context; anything below it is not found. A failure in the
     * handler becomes a 500 rather than a dropped connection.
     */
    private fun handle(exchange: HttpExchange, handler: (HttpExchange) -> Unit) {
        try {
            val context = exchange.httpContext.path
            if (!context.endsWith("/") && exchange.requestURI.path != context) {
                sendStatus(exchange, 404)
            } else {
                handler(exchange)
            }
        } catch (e: Exception) {
            try {
                sendJson(exchange, envelope(500, e.toString(), null), 500)
            } catch (ignored: Exception) {
            }
        } finally {
            exchange.close()
        }
    }

    private fun readDataFile(name: String): String = File(dataDir, name).readText(StandardCharsets.UTF_8)

    private fun readJsonObject(exchange: HttpExchange): JsonObject =
        exchange.requestBody.use { JsonParser.parseString(String(it.readBytes(), StandardCharsets.UTF_8)).asJsonObject }

    private fun envelope(code: Int, message: String, data: JsonElement?): JsonObject {
        val answer = JsonObject()
        answer.addProperty("code", code)
        answer.addProperty("message", message)
        answer.add("data", data)
        return answer
    }

    private fun sendJson(exchange: HttpExchange, json: JsonElement, status: Int = 200) {
        val bytes = gson.toJson(json).toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sendStatus(exchange: HttpExchange, status: Int) {
        exchange.sendResponseHeaders(status, -1)
    }

    companion object {
        const val DEFAULT_PORT = 18080
        const val DEFAULT_DATA_DIR = "stubs/server-data"
        const val FEEDBACK_FILE = "feedback.jsonl"
        private const val CHUNK_SIZE = 64 * 1024
        private val PAGE_NAME = Regex("[A-Za-z0-9_-]+\\.html")

        /**
         * Serves stubs/server-data on port 18080 until the process is stopped.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = LocalBackend().start()
            println("Local backend on http://127.0.0.1:$DEFAULT_PORT/ (data: ${backend.dataDir.absolutePath})")
            Thread.currentThread().join()
        }
    }
}
