/*
 * Points the settings host at the shared server, fetches the config, and waits until the update
 * window is up and the host has been handed the downloaded plug-in. It then checks the shown tip,
 * that the handed file has the same MD5 as stubs/files/plugin.apk, and the exact order of host
 * calls. It also checks the install intent fired by the update button.
 */
package com.pl.tttp.plugin

import android.content.Intent
import android.widget.TextView
import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.utils.MD5Util
import com.pl.tttp.PApp
import com.pl.tttp.R
import com.pl.tttp.click
import com.pl.tttp.config.ConfigManager
import com.pl.tttp.data.API
import com.pl.tttp.server
import com.pl.tttp.startMain
import com.pl.tttp.topWindow
import com.pl.tttp.update.UpdateView
import com.pl.tttp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Settings fetched at the start inside the host bring the update, the plug-in update and the ad set-up. */
@RunWith(RobolectricTestRunner::class)
class SettingsFlowTest {
    @Test
    fun fetchedSettingsBringTheUpdateAndThePluginToTheHost() {
        StorageHelper.putBoolean("common", "first_start_flag", true)
        val activity = startMain()
        // Must be set before initConfig, which asks this host for the settings.
        API.SETTINGS_HOST = server.url()
        ConfigManager.initConfig(PApp.instance)
        waitUntil { activity.topWindow is UpdateView && Host.updatedPluginPath != null }
        assertEquals("新版本 2.4：修复了一些问题", activity.topWindow.findViewById<TextView>(R.id.update_tip).text)
        assertEquals(MD5Util.md5File(File("stubs/files/plugin.apk")), MD5Util.md5File(File(Host.updatedPluginPath!!)))
        // The whole list is compared, so the ad set-up calls must reach the host before
        // updatePlugin.
        assertEquals(listOf("F", "initCAd", "updatePlugin"), Host.calls)

        activity.topWindow.click(R.id.rl_update_btn)
        // The APK is offered as a content URI typed as a package archive, with read permission
        // granted to the installer.
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content", install.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
