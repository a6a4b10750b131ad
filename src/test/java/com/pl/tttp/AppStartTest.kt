/*
 * Starts MainActivity under Robolectric and checks the app's start path. It covers which window is
 * on top of the root, what the home web view loads and with which settings, when the splash hides,
 * how the privacy dialog gates the first start, and the order in which Back is consumed. Tests
 * that must reach home at once set first_start_flag before startMain, since without it the privacy
 * dialog comes up over home.
 */
package com.pl.tttp

import android.view.View
import android.os.Looper
import com.base.sdkbaselib.storage.StorageHelper
import com.pl.tttp.config.AdCfg
import com.pl.tttp.config.ConfigManager
import org.json.JSONObject
import java.time.Duration
import com.pl.tttp.data.API
import com.pl.tttp.home.HomeView
import com.pl.tttp.home.SplashView
import com.pl.tttp.uicomponents.CenterPopView
import com.pl.tttp.webviews.AppWebview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsStandaloneWithHomeOnTheRoot() {
        assertTrue(RuntimeEnvironment.getApplication() is PApp)
        val activity = startMain()
        assertTrue(activity.topWindow is HomeView)
        val web = activity.window.decorView.find(AppWebview::class.java)!!
        assertEquals(API.getH5Url(), shadowOf(web).lastLoadedUrl)
        // The user agent must end with UAManager's mark, here version name 2.3 and version code
        // 2003.
        assertTrue(web.settings.userAgentString.endsWith(" JXAPP/2.3(2003)"))
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertEquals(View.GONE, activity.window.decorView.find(SplashView::class.java)!!.visibility)
    }

    @Test
    fun splashWithoutAnAdHidesAfterFiveSeconds() {
        // A cad config with a splash code makes the splash wait for an ad. With no ad arriving,
        // the two asserts pin its hide timer between 4.9 and 5 seconds of looper time.
        ConfigManager.mCurrentCfg = JSONObject().put("cad", JSONObject()
            .put("appId", "1").put("sign", "").put("pkg", "p").put("appName", "n").put("splashCode", "887"))
        AdCfg.initCAd(PApp.instance)
        val splash = startMain().window.decorView.find(SplashView::class.java)!!
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun privacyDialogShowsOnceUntilAgreed() {
        val activity = startMain()
        waitUntil { activity.topWindow is CenterPopView }
        val dialog = activity.topWindow
        // Back is consumed (true), yet the same dialog stays on top, because it cannot be
        // cancelled.
        assertTrue(activity.mRoot.onBackPressed())
        idle()
        assertTrue("not cancellable", activity.topWindow === dialog)

        // Agreeing stores first_start_flag. A second start in the same test then reaches home
        // without the dialog, which is checked after a second of looper time.
        dialog.click(R.id.ll_pop_sure)
        assertTrue(activity.topWindow is HomeView)
        assertTrue(StorageHelper.getBoolean("common", "first_start_flag"))
        val again = startMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(again.topWindow is HomeView)
    }

    @Test
    fun declinedPrivacyEndsTheApp() {
        val activity = startMain()
        waitUntil { activity.topWindow is CenterPopView }
        var exitStatus: Int? = null
        // System.exit is trapped by a SecurityManager that records the status and throws, so the
        // JVM running the tests keeps going. checkPermission is overridden so that every other
        // check passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit")
            }

            override fun checkPermission(perm: Permission?) {}
        })
        try {
            activity.topWindow.click(R.id.ll_pop_cancel)
        } catch (e: SecurityException) {
        } finally {
            // The trap is removed in finally, so later tests run without it.
            System.setSecurityManager(null)
        }
        // Declining exits with status 0.
        assertEquals(0, exitStatus)
    }

    @Test
    fun backGoesRootThenHistoryThenActivity() {
        // Skips the privacy dialog, so home is the only window below the test's own dialog.
        StorageHelper.putBoolean("common", "first_start_flag", true)
        val activity = startMain()
        CenterPopView.show(activity.mRoot, "t", "c", object : CenterPopView.PopWindowResultListener {
            override fun onPopSure() {}
            override fun onPopCancel() {}
        })
        // Back is taken in this order: the top window on the root first, then the home web view's
        // history, and only then the activity finishes.
        activity.onBackPressed()
        idle()
        assertTrue(activity.topWindow is HomeView)

        val web = activity.window.decorView.find(AppWebview::class.java)!!
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        // With history present, Back calls goBack once and leaves the activity running.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
