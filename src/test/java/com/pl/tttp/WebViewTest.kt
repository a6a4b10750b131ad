/*
 * Tests AppWebview's client and chrome client directly through their shadows. It covers link
 * routing, CORS preflight answers, the image cache, page reports to the cmd listener, the load
 * timeout and deep links. Each case starts past the privacy dialog and records every cmd callback
 * as a list of command, data and extra.
 */
package com.pl.tttp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ConsoleMessage
import com.base.sdkbaselib.storage.StorageHelper
import com.pl.tttp.webviews.AppWebview
import com.pl.tttp.webviews.WebPayWrapper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private lateinit var activity: MainActivity
    private lateinit var web: AppWebview
    private val cmds = mutableListOf<List<String?>>()

    @Before
    fun start() {
        StorageHelper.putBoolean("common", "first_start_flag", true)
        activity = startMain()
        web = activity.window.decorView.find(AppWebview::class.java)!!
        web.setCmdListener { cmd, data, extra -> cmds += listOf(cmd, data, extra) }
    }

    private val client get() = shadowOf(web).webViewClient
    private val chrome get() = shadowOf(web).webChromeClient

    @Test
    fun linksGoToAppsPaymentWindowOrTheWebView() {
        // A non-web scheme is started as a VIEW intent, and the link is reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://wap/pay?id=1")))
        val external = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("weixin://wap/pay?id=1", external.dataString)

        // A tenpay payment URL opens WebPayWrapper over the root, carrying WebBridge's Referer,
        // instead of loading in the home view. Back then closes the wrapper.
        val pay = "https://wx.tenpay.com/cgi-bin/mmpayweb?prepay_id=1"
        assertTrue(client.shouldOverrideUrlLoading(web, request(pay)))
        val wrapper = activity.topWindow as WebPayWrapper
        val payWeb = wrapper.find(android.webkit.WebView::class.java)!!
        assertEquals(pay, shadowOf(payWeb).lastLoadedUrl)
        assertEquals("https://app.example/h5", shadowOf(payWeb).lastAdditionalHttpHeaders["Referer"])
        assertTrue(activity.mRoot.onBackPressed())
        assertTrue(activity.topWindow !is WebPayWrapper)

        // Any other http URL is loaded by the home web view itself, although the client still
        // returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://h5host.example/next")))
        assertEquals("http://h5host.example/next", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun preflightIsAnsweredLocally() {
        // An OPTIONS request gets a 200 with a wildcard Allow-Origin, without going to the
        // network.
        val answer = client.shouldInterceptRequest(web, request("http://api.example/x", "OPTIONS"))!!
        assertEquals(200, answer.statusCode)
        assertEquals("*", answer.responseHeaders["Access-Control-Allow-Origin"])
    }

    @Test
    fun imagesAreCachedForTheNextRequest() {
        val url = server.url() + "/files/image.png"
        // The first request is left to the WebView (null) while a copy is saved in imgcache under
        // the MD5 of the URL. Once that file is written, the next request is answered from it.
        assertNull(client.shouldInterceptRequest(web, request(url)))
        val cached = File(PApp.instance.getExternalFilesDir("imgcache"), com.base.sdkbaselib.utils.MD5Util.MD5(url))
        waitUntil { cached.length() > 0 }
        val answer = client.shouldInterceptRequest(web, request(url))!!
        assertEquals("image/png", answer.mimeType)
        assertArrayEquals(File("stubs/files/image.png").readBytes(), answer.data.readBytes())
    }

    @Test
    fun pageReportsReachTheCmdListener() {
        // A console line split on @#@ after the JXAPP mark carries cmd, data and extra, and the
        // message is consumed (true).
        assertTrue(chrome.onConsoleMessage(ConsoleMessage("JXAPP@#@share@#@{}@#@x", "", 1, ConsoleMessage.MessageLevel.LOG)))
        chrome.onReceivedTitle(web, "Title")
        chrome.onProgressChanged(web, 40)
        // Title and progress arrive as recvTitle and updateProgress with no extra, and the
        // progress is passed as a string.
        assertEquals(listOf(listOf("share", "{}", "x"), listOf("recvTitle", "Title", null), listOf("updateProgress", "40", null)), cmds)
        web.scrollTo(0, 30)
        // Scrolling runs window.onscrollchange with the new and the old offsets, here 0,30 from
        // 0,0.
        assertEquals("javascript:if(window.onscrollchange){window.onscrollchange(0,30,0,0)};", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aSlowLoadEndsInLoadError() {
        web.loadUrl("http://h5host.example/slow")
        // 21 seconds of looper time with no finished page trips the load timeout exactly once. It
        // is reported as loadError, with Timeout in the message and "timeout" as extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val error = cmds.single { it[0] == "loadError" }
        assertTrue(error[1]!!.contains("Timeout"))
        assertEquals("timeout", error[2])
    }

    @Test
    fun deepLinkRunsInThePageOnceLoaded() {
        // The s value of a maijiu link is held until the first page finishes, and is then passed
        // to window.openScheme.
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("maijiu://s=abc"))).setup()
        val page = controller.get().window.decorView.find(AppWebview::class.java)!!
        val url = shadowOf(page).lastLoadedUrl
        assertEquals(com.pl.tttp.data.API.getH5Url(), url)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertEquals("javascript:window.openScheme(\"abc\")", shadowOf(page).lastLoadedUrl)

        // A new intent on a page that has already loaded runs at once. The value goes into a
        // JavaScript string with its double quote escaped, while the single quote is left as it
        // is.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("maijiu://s=d'\"f")))
        assertEquals("javascript:window.openScheme(\"d'\\\"f\")", shadowOf(page).lastLoadedUrl)
    }
}
