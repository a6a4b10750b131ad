package com.pl.tttp.plugin

import android.view.View
import android.widget.TextView
import com.pl.tttp.R
import com.pl.tttp.data.API
import com.pl.tttp.find
import com.pl.tttp.startMain
import com.pl.tttp.webviews.AppWebview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DevModeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun devHost() {
            val info = File.createTempFile("sysinfo", ".json")
            // The replace only works if the file holds exactly "devMode": false with that spacing.
            // Otherwise the copy stays false.
            info.writeText(File("stubs/host/sysinfo.json").readText().replace("\"devMode\": false", "\"devMode\": true"))
            // Invoker reads this property on every getSysInfo, and it stays set for the rest of
            // the JVM.
            System.setProperty("host.sysinfo", info.path)
        }
    }

    @Test
    fun devModeShowsTheMarkAndUsesTheDevServers() {
        val activity = startMain()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.dev_flag_txt).visibility)
        val web = activity.window.decorView.find(AppWebview::class.java)!!
        assertEquals("http://localhost", shadowOf(web).lastLoadedUrl)
        assertTrue(API.getSettingsApi().endsWith("aid=10001"))
    }
}
