package com.base.sdkbaselib.network.http

import android.os.Handler
import android.os.Looper
import com.base.sdkbaselib.network.Response
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

object Http {
    private val pool = Executors.newCachedThreadPool()
    private val uiHandler = Handler(Looper.getMainLooper())
    private val methodsWithBody = setOf("POST", "PUT", "PATCH")

    /** Asynchronous; the listener is called on the main thread. */
    fun get(url: String, headers: Map<String, String>?, listener: ResponseListener): Call {
        return request("GET", url, headers, null, null, null, listener)
    }

    /** Blocking: for a worker thread. */
    fun get(url: String, headers: Map<String, String>?): Response {
        return execute("GET", url, headers, null, null, null)
    }

    /**
     * params go as a form body where the method has one, else as the query. A non-null body is
     * sent as it is, with contentType, in place of the form.
     */
    fun request(
        method: String,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        body: ByteArray?,
        contentType: String?,
        listener: ResponseListener
    ): Call {
        return Call(pool.submit {
            val response = execute(method, url, headers, params, body, contentType)
            uiHandler.post { listener.onResponse(response) }
        })
    }

    private fun execute(
        method: String,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        body: ByteArray?,
        contentType: String?
    ): Response {
        return try {
            val verb = method.uppercase()
            val form = params.orEmpty().entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            val hasBody = verb in methodsWithBody
            val target = if (!hasBody && form.isNotEmpty()) {
                url + (if (url.contains("?")) "&" else "?") + form
            } else url
            val conn = URL(target).openConnection() as HttpURLConnection
            conn.requestMethod = verb
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            headers?.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            val payload = body ?: if (hasBody) form.toByteArray() else null
            if (payload != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", contentType ?: "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(payload) }
            }
            val code = conn.responseCode
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            val data = stream?.use { it.readBytes() } ?: ByteArray(0)
            val responseHeader = LinkedHashMap<String, String>()
            conn.headerFields.forEach { (k, v) ->
                if (k != null) responseHeader[k.lowercase()] = v.joinToString("; ")
            }
            Response(code, conn.responseMessage, data, responseHeader)
        } catch (e: Exception) {
            Response(-1, e.toString(), ByteArray(0), LinkedHashMap())
        }
    }
}
