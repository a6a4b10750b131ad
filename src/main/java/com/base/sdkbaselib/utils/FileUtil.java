package com.base.sdkbaselib.utils;

import android.content.Context;

import com.base.sdkbaselib.log.LogX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {
    /**
     * A folder under the app's own storage (external when there is one), made if missing.
     */
    public static String getAvailableStoragePath(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean writeFile(String path, byte[] data, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            LogX.printStacktrace(e);
            return false;
        }
    }

    /**
     * Blocking. True when a 2xx answer was written whole to the file.
     */
    public static boolean downloadFile(URL url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            LogX.printStacktrace(e);
            return false;
        }
    }
}
