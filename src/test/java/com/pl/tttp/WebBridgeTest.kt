/*
 * Drives the WebBridge that the home web view exposes to pages as xaapp. It covers appRequest
 * against the stub server's echo and file paths, invoke for share and checkUpdate, and
 * ShareManager's image sharing. Answers go back to the page as evaluated JavaScript, so each
 * request waits until the last evaluated script changes and then parses the callback name and its
 * argument out of that script. The tests read the method, body, query, Referer and cookie sent
 * from the data that the echo path returns.
 */
package com.pl.tttp

import android.content.Intent
import com.base.sdkbaselib.storage.StorageHelper
import com.pl.tttp.share.ShareManager
import com.pl.tttp.webviews.AppWebview
import com.pl.tttp.webviews.WebBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: MainActivity
    private lateinit var web: AppWebview
    private lateinit var bridge: WebBridge

    @Before
    fun start() {
        StorageHelper.putBoolean("common", "first_start_flag", true)
        activity = startMain()
        web = activity.window.decorView.find(AppWebview::class.java)!!
        bridge = shadowOf(web).getJavascriptInterface("xaapp") as WebBridge
    }

    /** Calls appRequest and waits for the page callback: (callback name, its JSON argument). */
    private fun appRequest(path: String, method: String = "GET"): Pair<String, JSONObject> {
        val before = shadowOf(web).lastEvaluatedJavascript
        // Headers and params are passed as JSON strings, and "ok" and "fail" are the names of the
        // window functions called on success and on failure.
        bridge.appRequest(server.url() + path, method, "{\"X-Test\":\"1\"}", "{\"k\":\"v w\"}", "ok", "fail")
        waitUntil { shadowOf(web).lastEvaluatedJavascript != before }
        val js = shadowOf(web).lastEvaluatedJavascript
        // The script has the form window.name('arg'). The name sits between "window." and "('",
        // and the argument between "('" and the closing "')".
        val name = js.substringAfter("window.").substringBefore("('")
        // Each backslash pair is collapsed to its second character, except that backslash n
        // becomes a newline. For example, a backslash before a quote leaves the quote, and two
        // backslashes leave one.
        val arg = Regex("\\\\(.)").replace(js.substringAfter("('").removeSuffix("')")) { // JavaScript's escapes undone
            if (it.groupValues[1] == "n") "\n" else it.groupValues[1]
        }
        return name to JSONObject(arg)
    }

    @Test
    fun appRequestAnswersThePageAndKeepsTheCookie() {
        StorageHelper.putString("cookies", "127.0.0.1", "sid=7")
        val (name, first) = appRequest("/api/echo?a=1", "POST")
        assertEquals("ok", name)
        assertEquals(200, first.getInt("statusCode"))
        val got = first.getJSONObject("data")
        assertEquals("POST", got.getString("method"))
        // For POST the params go as a form-encoded body, with the space becoming +. For GET,
        // below, they go as the query string.
        assertEquals("k=v+w", got.getString("body"))
        // Requests carry the same Referer that WebPayWrapper sends from WebBridge.REFERER.
        assertEquals("https://app.example/h5", got.getString("referer"))
        // The response's cookie is merged into the stored one: visits=1 is added to sid=7. The
        // second request sends that merged value and raises visits to 2.
        assertEquals("sid=7; visits=1", StorageHelper.getString("cookies", "127.0.0.1"))

        val (_, second) = appRequest("/api/echo")
        assertEquals("sid=7; visits=1", second.getJSONObject("data").getString("cookie"))
        assertEquals("sid=7; visits=2", StorageHelper.getString("cookies", "127.0.0.1"))
        assertEquals("k=v+w", second.getJSONObject("data").getString("query"))

        // escapes.json holds a newline and backslashes, so this checks that the answer survives
        // its trip through a JavaScript string literal.
        val (_, escaped) = appRequest("/files/escapes.json")
        assertEquals("line one\nline two", escaped.getJSONObject("data").getString("text"))
        assertEquals("C:\\orders\\7", escaped.getJSONObject("data").getString("path"))

        // A 404 calls the fail function with the status code and an errMsg.
        val (failName, failed) = appRequest("/api/missing")
        assertEquals("fail", failName)
        assertEquals(404, failed.getInt("statusCode"))
        assertTrue(failed.has("errMsg"))

        // Once the web view shows a page of another host, appRequest gives no answer: the last
        // script is unchanged and the stored cookie is not updated.
        web.loadUrl("http://elsewhere.example/")
        val before = shadowOf(web).lastEvaluatedJavascript
        bridge.appRequest(server.url() + "/api/echo", "GET", "{}", "{}", "ok", "fail")
        Thread.sleep(1000)
        idle()
        assertEquals("another site's page gets no answer", before, shadowOf(web).lastEvaluatedJavascript)
        assertEquals("sid=7; visits=2", StorageHelper.getString("cookies", "127.0.0.1"))
    }

    @Test
    fun invokeSharesAndShowsTheVersion() {
        // share sends the title as text through a system chooser.
        bridge.invoke("share", "{\"title\":\"hello\"}", "")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT))

        bridge.invoke("checkUpdate", "", "")
        idle()
        // checkUpdate toasts the up-to-date message followed by the version details, and the
        // expected text fixes their format.
        assertEquals("已经是新版本\n2.3 p:2.3 c:default bdefault", ShadowToast.getTextOfLatestToast())
    }

    /** The device's media store, which Robolectric lacks. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every insert answers row 1, and openFile opens media.png in the cache dir for any uri,
         * so the shared image is written to that one file.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1)
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "media.png"), ParcelFileDescriptor.parseMode(mode))
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<out String>?) = 1
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun delete(uri: Uri, where: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the image
    fun sharesADownloadedImageOrToastsTheFailure() {
        // The provider is registered under the media store's authority, so ShareManager's inserts
        // reach it.
        Robolectric.buildContentProvider(MediaStoreProvider::class.java).create(MediaStore.AUTHORITY)
        ShareManager.shareImageWithSystem(activity, server.url() + "/files/image.png")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM))

        // A 404 for the image ends in the share-failed toast.
        ShareManager.shareImageWithSystem(activity, server.url() + "/files/none.png")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // A path that is not a URL starts no activity. The wait needs only some toast, and its
        // text is not checked.
        ShareManager.shareImageWithSystem(activity, "/no/such/image.png")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
