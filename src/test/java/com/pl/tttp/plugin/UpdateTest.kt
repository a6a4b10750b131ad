/*
 * Drives UpdateManager.startCheckUpdate directly, using configs built from the stored settings
 * file. A FileDownloadManager listener counts finished downloads. A bad MD5 leaves HomeView on top
 * once the one download ends. A must-update version gives a window that cancel cannot close. The
 * google channel starts no download and hands the host no plug-in.
 */
package com.pl.tttp.plugin

import android.content.Intent
import android.widget.TextView
import com.base.sdkbaselib.network.filedownloader.DownloadFileInfo
import com.base.sdkbaselib.network.filedownloader.FileDownloadManager
import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.utils.MD5Util
import com.pl.tttp.MainActivity
import com.pl.tttp.PApp
import com.pl.tttp.R
import com.pl.tttp.click
import com.pl.tttp.config.ConfigManager
import com.pl.tttp.home.HomeView
import com.pl.tttp.server
import com.pl.tttp.startMain
import com.pl.tttp.topWindow
import com.pl.tttp.update.UpdateManager
import com.pl.tttp.update.UpdateView
import com.pl.tttp.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var activity: MainActivity
    /**
     * Counts both completed and failed downloads, so waitUntil ends either way.
     */
    private var downloads = 0

    @Before
    fun start() {
        StorageHelper.putBoolean("common", "first_start_flag", true)
        // Reset before each test, because theGoogleChannelIsNotUpdated switches it to google.
        PApp.channel = "default"
        activity = startMain()
        FileDownloadManager.registerDownloadListener(object : FileDownloadManager.DownloadListener {
            override fun onProgress(downSize: Long, totalSize: Long) {}
            override fun onComplete(downInfo: DownloadFileInfo?) { downloads++ }
            override fun onFail(downInfo: DownloadFileInfo?, msg: String?) { downloads++ }
        })
    }

    /**
     * Reads the stored app_config.json, puts this server's address where ${host} stands, sets
     * latestPluginVer to 2003, and only then applies the change. For example, config {
     * put("latestPluginVer", "2004") } ends with 2004.
     */
    private fun config(change: JSONObject.() -> Unit) =
        JSONObject(File("stubs/settings/1/app_config.json").readText().replace("\${host}", server.url()))
            .apply { put("latestPluginVer", "2003") }.apply(change)

    @Test
    fun aWrongMd5ShowsNothing() {
        UpdateManager.startCheckUpdate(activity.mRoot, config { put("latestMd5", "0".repeat(32)) })
        // Once the single download has finished, HomeView is still on top, so no update window was
        // shown.
        waitUntil { downloads == 1 }
        assertTrue(activity.topWindow is HomeView)
    }

    @Test
    fun aMustUpdateCannotBeClosed() {
        UpdateManager.startCheckUpdate(activity.mRoot, config { put("mustUpdateVer", "2003") })
        waitUntil { activity.topWindow is UpdateView }
        activity.topWindow.click(R.id.iv_update_cancel)
        assertTrue(activity.topWindow is UpdateView)
    }

    @Test
    fun theGoogleChannelIsNotUpdated() {
        PApp.channel = "google"
        UpdateManager.startCheckUpdate(activity.mRoot, config { put("latestPluginVer", "2004") })
        // Nothing can be awaited when nothing should happen. A short real sleep gives any
        // background download time to start, then pending main-thread work runs, and the counter
        // must still be 0.
        Thread.sleep(300)
        com.pl.tttp.idle()
        assertEquals(0, downloads)
        assertTrue(Host.updatedPluginPath == null)
    }
}
