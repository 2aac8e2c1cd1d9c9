// The local stand-in for the app's backend (an outside service that is not rebuilt here). It serves
// what the app's ApiService calls: it keeps every feedback it receives, answers the update check
// and the agreement list from its own data files (stubs/server-data), serves the agreement pages,
// and answers the speed test's ping and download. Run it with LocalBackend.main (port 18080 unless
// args[0] says otherwise), which is where the app's default api_base_url points; tests use
// start/stop.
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
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The backend on this machine.
 *
 * Endpoints (answers are `{"code", "message", "data"}` with HTTP 200; a bad request gets an error
 * code in that envelope):
 * - `POST /api/feedback` stores the feedback (content and contactInformation are required, else
 *   code 400); `GET /api/feedback` lists what was received.
 * - `POST /api/config/update` answers with `update-config.json` (or [setUpdateConfig]); a
 *   `configValue` object in the file is sent as a JSON string, the way the app reads it.
 * - `GET /api/agreement/list` answers with `agreement-list.json`.
 * - `GET /api/speed/ping` answers at once with the server time.
 * - `GET /api/speed/download?size=N` streams N bytes (default [DEFAULT_DOWNLOAD_BYTES], at most
 *   [MAX_DOWNLOAD_BYTES]).
 * - `GET /agreements/<name>.html` serves the agreement pages in the data directory's `agreements`.
 *
 * @param dataDir where the data files are read, on every request, so edits show at once.
 * @param feedbackLog when given, each received feedback is also appended to it as one JSON line.
 */
class LocalBackend(
    val dataDir: File = File(DEFAULT_DATA_DIR),
    private val feedbackLog: File? = null
) {
    private val gson = Gson()
    private val received = CopyOnWriteArrayList<JsonObject>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    @Volatile
    private var updateConfigOverride: String? = null

    /**
     * The port the server listens on, or -1 when it is not running.
     */
    val port: Int
        get() = server?.address?.port ?: -1

    /**
     * Starts listening on the loopback address; port 0 picks a free one (see [port]).
     */
    @Synchronized
    fun start(port: Int = DEFAULT_PORT): LocalBackend {
        check(server == null) { "already started" }
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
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

    /**
     * The feedback entries received so far, oldest first, as the app sent them.
     */
    fun receivedFeedback(): List<JsonObject> = received.toList()

    /**
     * Answers the update check with [json] (the same shape as `update-config.json`, e.g.
     * `{"code":200,"message":"success","data":{"status":1,"configValue":{"versionId":"9.0.0",...}}}`
     * or `{"code":500,"message":"error"}`) instead of the file; null goes back to the file.
     */
    fun setUpdateConfig(json: String?) {
        updateConfigOverride = json
    }

    private fun feedback(exchange: HttpExchange) {
        when (exchange.requestMethod) {
            "GET" -> sendJson(exchange, envelope(200, "success", gson.toJsonTree(received.toList())))
            "POST" -> {
                val body = readJsonObject(exchange)
                if (body == null) {
                    sendJson(exchange, envelope(400, "请求内容不是有效的 JSON", null))
                    return
                }
                if (text(body, "content").isBlank() || text(body, "contactInformation").isBlank()) {
                    sendJson(exchange, envelope(400, "反馈内容和联系方式不能为空", null))
                    return
                }
                received.add(body)
                feedbackLog?.let { log ->
                    synchronized(this) {
                        log.absoluteFile.parentFile?.mkdirs()
                        log.appendText(gson.toJson(body) + "\n", StandardCharsets.UTF_8)
                    }
                }
                sendJson(exchange, envelope(200, "success", gson.toJsonTree("反馈已收到")))
            }
            else -> sendStatus(exchange, 405)
        }
    }

    private fun updateConfig(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            sendStatus(exchange, 405)
            return
        }
        if (readJsonObject(exchange) == null) {
            sendJson(exchange, envelope(400, "请求内容不是有效的 JSON", null))
            return
        }
        val answer = JsonParser.parseString(updateConfigOverride ?: readDataFile("update-config.json")).asJsonObject
        // The app reads configValue as a string holding JSON; the file may write it as an object.
        val data = answer.get("data")
        if (data != null && data.isJsonObject) {
            val configValue = data.asJsonObject.get("configValue")
            if (configValue != null && (configValue.isJsonObject || configValue.isJsonArray)) {
                data.asJsonObject.addProperty("configValue", gson.toJson(configValue))
            }
        }
        sendJson(exchange, answer)
    }

    private fun agreementList(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET") {
            sendStatus(exchange, 405)
            return
        }
        sendJson(exchange, JsonParser.parseString(readDataFile("agreement-list.json")))
    }

    private fun ping(exchange: HttpExchange) {
        sendJson(exchange, envelope(200, "pong", gson.toJsonTree(System.currentTimeMillis())))
    }

    private fun download(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET") {
            sendStatus(exchange, 405)
            return
        }
        val size = query(exchange)["size"]?.toLongOrNull() ?: DEFAULT_DOWNLOAD_BYTES
        if (size < 0 || size > MAX_DOWNLOAD_BYTES) {
            sendJson(exchange, envelope(400, "size 须在 0 到 $MAX_DOWNLOAD_BYTES 之间", null))
            return
        }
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
        if (exchange.requestMethod != "GET" || !PAGE_NAME.matches(name) || !file.isFile) {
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

    private fun readJsonObject(exchange: HttpExchange): JsonObject? {
        val text = exchange.requestBody.use { String(it.readBytes(), StandardCharsets.UTF_8) }
        return try {
            val element = JsonParser.parseString(text)
            if (element.isJsonObject) element.asJsonObject else null
        } catch (e: Exception) {
            null
        }
    }

    private fun text(body: JsonObject, name: String): String {
        val value = body.get(name)
        return if (value == null || value.isJsonNull || !value.isJsonPrimitive) "" else value.asString
    }

    private fun query(exchange: HttpExchange): Map<String, String> {
        val raw = exchange.requestURI.rawQuery ?: return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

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
        const val DEFAULT_DOWNLOAD_BYTES = 16L * 1024 * 1024
        const val MAX_DOWNLOAD_BYTES = 512L * 1024 * 1024
        private const val CHUNK_SIZE = 64 * 1024
        private val PAGE_NAME = Regex("[A-Za-z0-9_-]+\\.html")

        /**
         * `LocalBackend [port] [dataDir] [feedbackLog]`: defaults 18080, stubs/server-data and
         * target/local-backend-feedback.jsonl. Runs until the process is stopped.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            val dataDir = File(args.getOrNull(1) ?: DEFAULT_DATA_DIR)
            val log = File(args.getOrNull(2) ?: "target/local-backend-feedback.jsonl")
            val backend = LocalBackend(dataDir, log).start(port)
            println("Local backend on http://127.0.0.1:${backend.port}/ (data: ${dataDir.absolutePath}, feedback log: ${log.absolutePath})")
            Thread.currentThread().join()
        }
    }
}
