/*
 * Downloads files from the stub server through FileDownloadManager and records each listener
 * callback as a string. The first case checks four things: the per-URL listener and a registered
 * global one get the same events, a 404 gives a single fail, unregistering stops the global
 * events, and a second start for a URL in flight still completes for the later listener. The
 * second case checks that a download removed right after it starts reports nothing.
 */
package com.pl.tttp

import com.base.sdkbaselib.network.filedownloader.DownloadFileInfo
import com.base.sdkbaselib.network.filedownloader.FileDownloadManager
import com.base.sdkbaselib.utils.MD5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private class Recorder : FileDownloadManager.DownloadListener {
        val events = mutableListOf<String>()
        var file: File? = null
        override fun onProgress(downSize: Long, totalSize: Long) { events += "progress $downSize/$totalSize" }
        override fun onComplete(downInfo: DownloadFileInfo) { events += "complete"; file = File(downInfo.filePath) }
        override fun onFail(downInfo: DownloadFileInfo?, msg: String?) { events += "fail" }
    }

    @Test
    fun eventsReachTheUrlsListenerThenTheGlobalOnes() {
        val apk = File("stubs/files/update.apk")
        val url = server.url() + "/files/update.apk"
        val mine = Recorder()
        val global = Recorder()
        FileDownloadManager.registerDownloadListener(global)
        FileDownloadManager.startDownload(url, mine)
        waitUntil { "complete" in global.events }
        // The expected events are one progress event carrying the full size, then complete. The
        // saved file must match the stub file by MD5.
        assertEquals(listOf("progress ${apk.length()}/${apk.length()}", "complete"), mine.events)
        assertEquals(mine.events, global.events)
        assertEquals(MD5Util.md5File(apk), MD5Util.md5File(mine.file))

        val missing = Recorder()
        FileDownloadManager.startDownload(server.url() + "/files/none.apk", missing)
        waitUntil { "fail" in global.events }
        assertEquals(listOf("fail"), missing.events)

        FileDownloadManager.unRegisterDownloadListener(global)
        global.events.clear()
        FileDownloadManager.startDownload(url, mine)
        // mine keeps its two earlier events, so a size of four means this run's progress and
        // complete have both arrived.
        waitUntil { mine.events.size == 4 }
        assertTrue(global.events.isEmpty())

        repeat(5) { // a second start while the url is downloading: the first goes on for the later listener
            val later = Recorder()
            // The first listener's events are never checked. The loop repeats the back-to-back
            // starts five times.
            FileDownloadManager.startDownload(url, Recorder())
            FileDownloadManager.startDownload(url, later)
            waitUntil { "complete" in later.events || "fail" in later.events }
            assertEquals(listOf("progress ${apk.length()}/${apk.length()}", "complete"), later.events)
            assertEquals(MD5Util.md5File(apk), MD5Util.md5File(later.file))
        }
    }

    @Test
    fun removedDownloadTellsNothing() {
        val url = server.url() + "/files/plugin.apk"
        val mine = Recorder()
        FileDownloadManager.startDownload(url, mine)
        FileDownloadManager.removeDownload(PApp.instance, url)
        // The sleep gives real time to any download thread, then idle drains the main looper, so a
        // callback that was on its way would have arrived.
        Thread.sleep(500)
        idle()
        assertTrue(mine.events.isEmpty())
    }
}
