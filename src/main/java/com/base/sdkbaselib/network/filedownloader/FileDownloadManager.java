/*
 * Wraps the FileDownloader library behind static calls so callers can get progress, completion and
 * failure events for downloads. init sets a "download" storage directory and the debug flag, then
 * registers one shared status listener. That listener passes each event to the listener stored for
 * the file's URL in downMap, then to every listener in globalDownMap. startDownload and
 * removeDownload add and drop per-URL entries, and registerDownloadListener and
 * unRegisterDownloadListener manage the global ones. No events reach any listener until init has
 * registered the shared listener.
 */
package com.base.sdkbaselib.network.filedownloader;

import android.content.Context;

import com.base.sdkbaselib.network.filedownloader.listener.OnFileDownloadStatusListener;
import com.base.sdkbaselib.network.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;
import com.base.sdkbaselib.utils.FileUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadManager {
    private static final String TAG = "DownloadManager";

    public static void init(Context context, boolean isDebug) {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        builder.configFileDownloadDir(FileUtil.getAvailableStoragePath(context, "download"));
        builder.configDebugMode(isDebug);
        FileDownloader.init(builder.build());
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
    }

    /**
     * Holds at most one listener per URL, so a second startDownload for the same URL replaces the
     * earlier listener. Entries stay after completion or failure until removeDownload drops them.
     */
    private static ConcurrentHashMap<String, DownloadListener> downMap =
            new ConcurrentHashMap<>();
    /**
     * Every listener here gets events for all downloads whatever their URL; the keys only keep
     * entries distinct.
     */
    private static ConcurrentHashMap<String,DownloadListener> globalDownMap =
            new ConcurrentHashMap();

    public static void removeDownload(Context context, String url) {
        FileDownloader.delete(url,false,null);
        downMap.remove(url);
    }

    public static void startDownload(String url, DownloadListener downloadListener) {
        FileDownloader.start(url);
        downMap.put(url, downloadListener);
    }

    private static OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {
        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            // The per-URL listener is optional and a missing one is skipped; every global listener
            // then gets the same downloaded and total sizes.
            String url = downloadFileInfo.getUrl();
            DownloadListener downloadListener = downMap.get(url);
            if (downloadListener != null) {
                downloadListener.onProgress(downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong());
            }
            Iterator<DownloadListener> it =  globalDownMap.values().iterator();
            while (it.hasNext()) {
                DownloadListener listener = it.next();
                listener.onProgress(downloadFileInfo.getDownloadedSizeLong(), downloadFileInfo.getFileSizeLong());
            }
        }

        // Paused, waiting, preparing, prepared and retrying events are ignored, so listeners never
        // see them.
        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            String url = downloadFileInfo.getUrl();
            DownloadListener downloadListener = downMap.get(url);
            if (downloadListener != null) {
                downloadListener.onComplete(downloadFileInfo);
            }
            Iterator<DownloadListener> it =  globalDownMap.values().iterator();
            while (it.hasNext()) {
                DownloadListener listener = it.next();
                listener.onComplete(downloadFileInfo);
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
            // The URL comes from the callback argument rather than from downloadFileInfo.
            DownloadListener downloadListener = downMap.get(url);
            if (downloadListener != null) {
                downloadListener.onFail(downloadFileInfo,failReason.getMessage());
            }
            Iterator<DownloadListener> it =  globalDownMap.values().iterator();
            while (it.hasNext()) {
                DownloadListener listener = it.next();
                listener.onFail(downloadFileInfo,failReason.getMessage());
            }
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
        }
    };

    public static void registerDownloadListener(DownloadListener downloadListener) {
        // The key joins a prefix, a random double and the hash code, e.g. "glo_0.42" plus "12345".
        // Registering the same listener twice adds two entries, so it then gets every event twice.
        globalDownMap.put("glo_" + Math.random() + downloadListener.hashCode(),downloadListener);
    }

    public static void unRegisterDownloadListener(DownloadListener downloadListener) {
        // The check compares references and stops after the first match, so a listener registered
        // twice needs two calls to remove fully.
        for (String key : globalDownMap.keySet()) {
            if (globalDownMap.get(key) == downloadListener) {
                globalDownMap.remove(key);
                break;
            }
        }
    }

    /**
     * Used both for per-URL and global listeners; onProgress gets the downloaded and total sizes
     * as reported by DownloadFileInfo.
     */
    public interface DownloadListener {
        void onProgress(long downSize, long totalSize);

        void onComplete(DownloadFileInfo downInfo);

        void onFail(DownloadFileInfo downInfo, String msg);
    }
}
