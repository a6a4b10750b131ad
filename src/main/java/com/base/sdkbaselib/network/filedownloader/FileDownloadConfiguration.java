package com.base.sdkbaselib.network.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    private String fileDownloadDir;
    private boolean debugMode;

    public String getFileDownloadDir() {
        return fileDownloadDir;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private final FileDownloadConfiguration config = new FileDownloadConfiguration();

        public Builder(Context context) {
            config.fileDownloadDir = context.getFilesDir().getAbsolutePath();
        }

        public Builder configFileDownloadDir(String dir) {
            config.fileDownloadDir = dir;
            return this;
        }

        public Builder configDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public FileDownloadConfiguration build() {
            return config;
        }
    }
}
