/*
 * Checks the fallback and caching of remote settings and the base config. fetch turns
 * AppDataManager's callback into a return value: it seeds a placeholder JSON holding a waiting key
 * and polls until the callback replaces it. Because any replacement ends the wait, a null answer
 * also ends it.
 */
package com.pl.tttp

import com.base.sdkbaselib.storage.StorageHelper
import com.pl.tttp.config.ConfigManager
import com.pl.tttp.data.API
import com.pl.tttp.data.AppDataManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private fun fetch(sid: String): JSONObject? {
        var got: JSONObject? = JSONObject("{\"waiting\":1}")
        AppDataManager.getSettingsData(sid) { got = it }
        waitUntil { got?.has("waiting") != true }
        return got
    }

    @Test
    fun settingsAreCachedForWhenTheFetchFails() {
        val dir = Files.createTempDirectory("settings").toFile()
        File(dir, "1").mkdirs()
        File(dir, "1/news.json").writeText("{\"n\":1}")
        // The test uses a server of its own, so files can be deleted and the server stopped
        // without touching the shared one.
        val stand = StubServer(dir, dir)
        API.SETTINGS_HOST = stand.url()

        assertEquals(1, fetch("news")!!.getInt("n"))
        // The cache key is the settings API URL followed by the sid.
        assertEquals("{\"n\":1}", StorageHelper.getString("settingscache", API.getSettingsApi() + "news"))
        File(dir, "1/news.json").delete()
        assertEquals("404 falls back", 1, fetch("news")!!.getInt("n"))
        stand.stop()
        assertEquals("refused falls back", 1, fetch("news")!!.getInt("n"))
        // A sid that was never fetched has no cache to fall back on, so the callback gets null.
        assertNull(fetch("never"))
    }

    @Test
    fun cachedConfigAppliesAtOnceAndTheFetchIsSaved() {
        StorageHelper.putString("cfg", "basecfg", "{\"latestVer\":\"1\"}")
        var ready = 0
        ConfigManager.addReadyListener(object : ConfigManager.ConfigReadyListener {
            override fun onReady() { ready++ }
        })
        API.SETTINGS_HOST = server.url()
        // A cached basecfg applies at once and fires ready once. The fetch fires it a second time
        // and overwrites the stored copy with 2004, while cfg keeps the value applied first.
        ConfigManager.initConfig(PApp.instance)
        assertEquals("1", ConfigManager.cfg.getString("latestVer"))
        assertEquals(1, ready)
        waitUntil { ready == 2 }
        assertEquals("2004", JSONObject(StorageHelper.getString("cfg", "basecfg")).getString("latestVer"))
        assertEquals("the first config applied stays", "1", ConfigManager.cfg.getString("latestVer"))
    }
}
