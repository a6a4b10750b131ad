package com.base.sdkbaselib.utils;

import android.net.Uri;

public class UrlUtils {
    /**
     * The mime type of a url's file, from its extension.
     */
    public static String getMime(String url) {
        String path = Uri.parse(url).getPath();
        String ext = path == null ? "" : path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "html":
                return "text/html";
            case "json":
                return "application/json";
            default:
                return "application/octet-stream";
        }
    }
}
