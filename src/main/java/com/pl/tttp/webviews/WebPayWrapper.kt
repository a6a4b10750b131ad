package com.pl.tttp.webviews

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot

/**
 * Opens a payment page in a web view of its own, with the Referer that WebBridge sends; the
 * page's hand-off to the payment app starts that app.
 */
class WebPayWrapper(context: Context) : ViewWindow(context) {
    private val webView = WebView(context)

    override fun onCreate() {
        super.onCreate()
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false
                }
                try {
                    var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (intent.resolveActivity(context.packageManager) == null) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                    }
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    LogX.printStacktrace(e)
                }
                return true
            }
        }
        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // params holds the url that show passed, and the cast fails if the window is shown with
        // anything else.
        webView.loadUrl(params as String, mapOf("Referer" to WebBridge.REFERER))
    }

    override fun onBackPressed(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        webView.destroy()
    }

    companion object {
        fun show(root: ViewWindowRoot<ViewWindow>, url: String) {
            root.showViewWindow(WebPayWrapper(root.context), url)
        }
    }
}
