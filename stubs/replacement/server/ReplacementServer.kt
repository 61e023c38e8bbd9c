// Stands in for the web servers the app calls (agreement list, pets API, feedback), which no one here has:
// one small HTTP server (com.sun.net.httpserver) on 127.0.0.1 that answers from the data files it ships
// (stubs/data/replacement/) and keeps the feedback it receives. Tests start it and point ApiClient at it.
package replacement.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.Executors

/**
 * Routes: GET /protocol/list; GET /pet/list?appkey&sex&page&pagesize; GET /pet/detail?appkey&name;
 * POST /feedback/add (JSON body). Use: `val server = ReplacementServer.start()`, then `server.baseUrl`; `stop()`.
 */
class ReplacementServer private constructor(private val http: HttpServer) {

    /** The base URL ("http://127.0.0.1:port/") to give the app's ApiClient. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    /** The feedback bodies received, oldest first. */
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    private val gson = Gson()
    private val petsFile: JsonObject = JsonParser.parseString(resource("replacement/pets.json")).asJsonObject
    private val appKey = petsFile.get("appkey").asString
    private val pets = petsFile.getAsJsonArray("pets").map { it.asJsonObject }
    private val agreements = JsonParser.parseString(resource("replacement/agreements.json"))

    private fun route(exchange: HttpExchange) {
        val query = parseQuery(exchange.requestURI.rawQuery)
        val answer = when (exchange.requestURI.path) {
            "/protocol/list" -> envelope(200, "success", agreements)
            "/pet/list" -> petList(query)
            "/pet/detail" -> petDetail(query)
            "/feedback/add" -> feedback(exchange)
            else -> null
        }
        val body = (answer?.let { gson.toJson(it) } ?: "{}").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun petList(query: Map<String, String>): JsonObject {
        if (query["appkey"] != appKey) return petAnswer(101, "APPKEY错误", null)
        val page = query["page"]?.toIntOrNull() ?: 1
        val pageSize = query["pagesize"]?.toIntOrNull() ?: 10
        if (page < 1 || pageSize < 1) return petAnswer(201, "参数错误", null)
        val sex = query["sex"]?.toIntOrNull()
        val matching = pets.filter { sex == null || it.get("sex").asInt == sex }
        val result = JsonObject()
        result.addProperty("page", page)
        result.addProperty("pageSize", pageSize)
        result.addProperty("total", matching.size)
        result.add("list", gson.toJsonTree(matching.drop((page - 1) * pageSize).take(pageSize)))
        return petAnswer(0, "ok", result)
    }

    private fun petDetail(query: Map<String, String>): JsonObject {
        if (query["appkey"] != appKey) return petAnswer(101, "APPKEY错误", null)
        val pet = pets.firstOrNull { it.get("name").asString == query["name"] } ?: return petAnswer(202, "没有该宠物", null)
        return petAnswer(0, "ok", pet)
    }

    private fun feedback(exchange: HttpExchange): JsonObject {
        if (exchange.requestMethod != "POST") return envelope(405, "请使用POST", null)
        val request = try {
            JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            return envelope(400, "请求格式错误", null)
        }
        if (request.get("content")?.asString.isNullOrBlank()) return envelope(400, "反馈内容不能为空", null)
        feedbacks.add(request)
        return envelope(200, "提交成功", gson.toJsonTree("感谢您的反馈，我们会尽快处理"))
    }

    private fun envelope(code: Int, message: String, data: com.google.gson.JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", data)
    }

    private fun petAnswer(status: Int, msg: String, result: com.google.gson.JsonElement?) = JsonObject().apply {
        addProperty("status", status)
        addProperty("msg", msg)
        add("result", result)
    }

    /** Stops the server and its threads. */
    fun stop() {
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    companion object {
        /** Starts a server on a free port of 127.0.0.1. */
        fun start(): ReplacementServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val server = ReplacementServer(http)
            http.createContext("/") { exchange ->
                try {
                    server.route(exchange)
                } catch (e: Exception) {
                    exchange.sendResponseHeaders(500, -1)
                } finally {
                    exchange.close()
                }
            }
            http.executor = Executors.newCachedThreadPool { Thread(it, "replacement-server").apply { isDaemon = true } }
            http.start()
            return server
        }

        private fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val key = it.substringBefore('=')
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }

        private fun resource(path: String): String =
            ReplacementServer::class.java.classLoader!!.getResourceAsStream(path)!!.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
