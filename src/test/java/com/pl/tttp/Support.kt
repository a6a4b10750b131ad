package com.pl.tttp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.StartApp
import stubs.StubServer
import java.time.Duration

/** The settings, file and H5 backend stand-in. */
val server: StubServer by lazy { StubServer.standard() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs app time on the main looper, giving background threads real time, until cond holds. */
fun waitUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

fun <T : View> View.find(type: Class<T>): T? = StartApp.find(this, type)

val MainActivity.topWindow: ViewWindow
    get() = mRoot.container.getChildAt(mRoot.container.childCount - 1) as ViewWindow

fun ViewGroup.click(id: Int) = findViewById<View>(id).performClick()

/** A request as the WebView hands it to its client. */
fun request(url: String, method: String = "GET") = object : android.webkit.WebResourceRequest {
    override fun getUrl() = android.net.Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = method
    override fun getRequestHeaders() = emptyMap<String, String>()
}
