/*
 * Serves PNG and JPG requests from a WebView out of a local image cache and returns null for
 * everything else, so the WebView loads those itself. On a cache miss it also returns null and
 * starts a low-priority background download that stores the image for later loads.
 */
package com.pl.tttp.webviews;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.base.sdkbaselib.log.LogX;
import com.base.sdkbaselib.network.Response;
import com.base.sdkbaselib.network.http.Http;
import com.base.sdkbaselib.thread.ThreadManager;
import com.base.sdkbaselib.utils.FileUtil;
import com.base.sdkbaselib.utils.MD5Util;
import com.base.sdkbaselib.utils.UrlUtils;
import com.pl.tttp.PApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class WebCacheManager {
    private static final String TAG = "WebCacheManager";

    /**
     * Returns a response only for an image already cached; null, also returned on any exception,
     * lets the WebView fetch the resource normally. view and currentUrl are not read.
     */
    public static WebResourceResponse processRequest(WebView view, String currentUrl, WebResourceRequest request){
        try {
            String url = request.getUrl().toString();
            LogX.e(TAG,url);
            String pathDirectory = FileUtil.getAvailableStoragePath(PApp.instance, "imgcache") + "/";
            //只缓存png/jpg：本地有则直接返回，否则后台下载供下次使用
            if (url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg")) {
                // Files are named by the MD5 of the full URL, so one image under different query
                // strings is stored separately.
                final File cacheFile = new File(pathDirectory + MD5Util.MD5(url));
                if (cacheFile.exists()) {
                    LogX.e(TAG,"get file from local");
                    // The MIME type is taken from the URL, and the open stream is handed to the
                    // WebView to read.
                    return new WebResourceResponse(UrlUtils.getMime(url), "utf-8",new FileInputStream(cacheFile));
                } else {
                    LogX.e(TAG,"get file from net");
                    // The current load still goes to the network; only a later request for the
                    // same URL finds the file.
                    ThreadManager.INSTANCE.executeLow(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Response ret = Http.INSTANCE.get(url, new HashMap<String, String>());
                                if(ret.isSuccess()){
                                    byte[] data = ret.getData();
                                    // Written aside and renamed once whole, so a partial file is never served.
                                    File tmpFile = new File(cacheFile.getAbsolutePath() + ".tmp");
                                    // If the write fails, no cache file appears, so the next
                                    // request for this URL starts another download.
                                    if (FileUtil.writeFile(tmpFile.getAbsolutePath(), data, false)) tmpFile.renameTo(cacheFile);
                                }
                            }catch (Throwable e){
                                // Download errors are only logged; the image is fetched again on
                                // the next miss.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
