/*
 * Robolectric checks of the window stack inside MainActivity. A window shown on mRoot goes on top
 * of HomeView until back or its own close control removes it, and activity lifecycle events are
 * passed on to a shown ViewWindow. Each test starts its own activity after the first-start flag
 * has been stored.
 */
package com.pl.tttp

import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.pl.tttp.home.HomeView
import com.pl.tttp.pages.AboutWindowPage
import com.pl.tttp.update.UpdateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowsTest {
    @Before
    fun agreed() = StorageHelper.putBoolean("common", "first_start_flag", true)

    @Test
    fun aboutPageOpensAndBackClosesIt() {
        val activity = startMain()
        AboutWindowPage.show(activity.mRoot)
        assertTrue(activity.topWindow is AboutWindowPage)
        activity.onBackPressed()
        assertTrue(activity.topWindow is HomeView)
    }

    @Test
    fun updateViewClosesOnlyWhenNotAMustUpdate() {
        val activity = startMain()
        // When the last argument is true, the cancel click does nothing and back is consumed, yet
        // the same window stays on top. finish() then closes it so that the second case starts
        // from home.
        UpdateView.show(activity.mRoot, "/nowhere.apk", "tip", "http://127.0.0.1/a.apk", true)
        val must = activity.topWindow
        must.click(R.id.iv_update_cancel)
        assertTrue(activity.mRoot.onBackPressed())
        assertTrue(activity.topWindow === must)
        must.finish()

        // When the last argument is false, back is consumed as well, and after a cancel click
        // HomeView is on top again.
        UpdateView.show(activity.mRoot, "/nowhere.apk", "tip", "http://127.0.0.1/a.apk", false)
        assertTrue(activity.mRoot.onBackPressed())
        activity.topWindow.click(R.id.iv_update_cancel)
        assertTrue(activity.topWindow is HomeView)
    }

    @Test
    fun activityEventsReachTheWindows() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val seen = mutableListOf<String>()
        controller.get().mRoot.showViewWindow(object : ViewWindow(controller.get()) {
            override fun onActivityPause() { seen += "pause" }
            override fun onActivityResume() { seen += "resume" }
            override fun onActivityDestroy() { seen += "destroy" }
            override fun onDestroy() { seen += "closed" }
        }, null)
        // The window gets pause, resume, pause in order. stop is not passed on. destroy arrives as
        // onActivityDestroy, but the window's own onDestroy is never called, so "closed" is never
        // recorded.
        controller.pause().resume().pause().stop().destroy()
        assertEquals(listOf("pause", "resume", "pause", "destroy"), seen)
    }
}
