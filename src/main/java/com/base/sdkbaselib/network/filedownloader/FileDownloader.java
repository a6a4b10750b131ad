package com.base.sdkbaselib.network.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.base.sdkbaselib.log.LogX;
import com.base.sdkbaselib.network.filedownloader.listener.OnDeleteDownloadFileListener;
import com.base.sdkbaselib.network.filedownloader.listener.OnFileDownloadStatusListener;
import com.base.sdkbaselib.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads each url into the configured folder on a worker thread and tells the registered
 * listeners on the main thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static FileDownloadConfiguration sConfig;
    private static final List<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, DownloadFileInfo> sInfos = new ConcurrentHashMap<>();
    private static final Map<String, Future<?>> sTasks = new ConcurrentHashMap<>();
    private static final ExecutorService sPool = Executors.newFixedThreadPool(2);
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private interface Event {
        void tell(OnFileDownloadStatusListener listener);
    }

    public static void init(FileDownloadConfiguration config) {
        sConfig = config;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * A url whose download is still under way is not started again: it goes on, and its events
     * reach the url's current listener. A url whose download has ended (completed, failed or
     * removed) starts anew.
     */
    public static void start(final String url) {
        Future<?> running = sTasks.get(url);
        if (running != null && !running.isDone()) {
            return;
        }
        String name = Uri.parse(url).getLastPathSegment();
        final DownloadFileInfo info = new DownloadFileInfo(url,
                new File(sConfig.getFileDownloadDir(), name == null ? MD5Util.MD5(url) : name).getAbsolutePath());
        sInfos.put(url, info);
        post(info, l -> l.onFileDownloadStatusWaiting(info));
        sTasks.put(url, sPool.submit(() -> download(info)));
    }

    /**
     * Stops the url's download and forgets it, deleting its file when asked.
     */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        stop(url);
        DownloadFileInfo info = sInfos.remove(url);
        if (info != null && deleteDownloadedFile) {
            new File(info.getFilePath()).delete();
        }
        if (listener != null) {
            listener.onDeleteDownloadFileSuccess(info);
        }
    }

    private static void stop(String url) {
        Future<?> task = sTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    private static void download(final DownloadFileInfo info) {
        File file = new File(info.getFilePath());
        File tmp = new File(file.getPath() + ".tmp");
        try {
            post(info, l -> l.onFileDownloadStatusPreparing(info));
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            info.fileSize = conn.getContentLengthLong();
            post(info, l -> l.onFileDownloadStatusPrepared(info));
            file.getParentFile().mkdirs();
            long start = SystemClock.elapsedRealtime();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        // stopped: the partial file goes; post() drops the failure of a forgotten download
                        throw new java.io.InterruptedIOException("stopped");
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    float seconds = Math.max(1, SystemClock.elapsedRealtime() - start) / 1000f;
                    final float speed = info.downloadedSize / 1024f / seconds;
                    final long remaining = info.fileSize < 0 ? -1
                            : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                    post(info, l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                }
            }
            if (!tmp.renameTo(file)) {
                throw new java.io.IOException("cannot write " + file);
            }
            if (sConfig.isDebugMode()) {
                LogX.d(TAG, "completed", info.getUrl(), info.getFilePath());
            }
            post(info, l -> l.onFileDownloadStatusCompleted(info));
        } catch (final Exception e) {
            tmp.delete();
            final FileDownloadStatusFailReason reason = new FileDownloadStatusFailReason(e.toString());
            post(info, l -> l.onFileDownloadStatusFailed(info.getUrl(), info, reason));
        }
    }

    /**
     * Events of a download that was stopped or started again are dropped.
     */
    private static void post(final DownloadFileInfo info, final Event event) {
        sHandler.post(() -> {
            if (sInfos.get(info.getUrl()) == info) {
                for (OnFileDownloadStatusListener listener : sListeners) {
                    event.tell(listener);
                }
            }
        });
    }
}
