package com.base.sdkbaselib.network

/**
 * code is the HTTP status, or -1 when no answer came (msg then holds the error).
 * Header names are lower case.
 */
class Response(
    val code: Int,
    val msg: String?,
    val data: ByteArray,
    val responseHeader: LinkedHashMap<String, String>
) {
    val isSuccess: Boolean
        get() = code in 200..299

    fun string(): String = String(data, Charsets.UTF_8)

    override fun toString(): String = "Response(code=$code, msg=$msg, bytes=${data.size})"
}
