package com.pl.tttp.webviews

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.base.sdkbaselib.utils.UrlUtils
import java.io.IOException

object AssetFilter {
    /**
     * A request for a file that the app bundles in its assets (the url's path) is answered from
     * there; anything else gets null, so the cache and the network get it.
     */
    fun processRequest(view: WebView, currentUrl: String?, request: WebResourceRequest): WebResourceResponse? {
        val path = request.url.path?.trimStart('/')
        if (path.isNullOrEmpty()) {
            return null
        }
        return try {
            val stream = view.context.assets.open(path)
            WebResourceResponse(UrlUtils.getMime(request.url.toString()), "utf-8", stream)
        } catch (e: IOException) {
            null
        }
    }
}
