/*
 * Checks the plug-in's start inside the host. It checks the values PApp takes from the host's
 * sysinfo, that pause events reach a shown window, and that permission requests are answered by
 * the host without starting any activity.
 */
package com.pl.tttp.plugin

import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.belnera.MainConnector
import com.belnera.OnPermissionResultListener
import com.belnera.PlPermissionActivity
import com.belnera.STORAGE_PERMISSIONS
import com.pl.tttp.MainActivity
import com.pl.tttp.PApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostStartTest {
    @Test
    fun hostInfoAndApplicationAreUsed() {
        assertFalse(MainConnector.isPluginStandalone())
        // Each expected value lines up with the PApp field in the same position of the second
        // list.
        assertEquals(listOf("default", "adx0", 2003, "2.3", "网页应用", "host-1", false),
            listOf(PApp.channel, PApp.adxId, PApp.appVerCode, PApp.appVerName, PApp.appName, PApp.buildId, PApp.devMode))

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var paused = 0
        controller.get().mRoot.showViewWindow(object : ViewWindow(controller.get()) {
            override fun onActivityPause() { paused++ }
        }, null)
        controller.pause()
        assertEquals(1, paused)
    }

    @Test
    fun permissionsAreAskedOfTheHost() {
        val answers = mutableListOf<Boolean>()
        val listener = object : OnPermissionResultListener {
            override fun onPermissionGranted(isGranted: Boolean) { answers += isGranted }
        }
        PlPermissionActivity.show(PApp.instance, STORAGE_PERMISSIONS, listener)
        // The first request comes before any grant and gets false. After each comma-separated
        // permission is granted, the second request gets true.
        shadowOf(PApp.instance).grantPermissions(*STORAGE_PERMISSIONS.split(",").toTypedArray())
        PlPermissionActivity.show(PApp.instance, STORAGE_PERMISSIONS, listener)
        assertEquals(listOf(false, true), answers)
        // Neither request starts an activity, because the answer comes straight back from the
        // host's requestPermission.
        assertNull(shadowOf(PApp.instance).nextStartedActivity)
    }
}
