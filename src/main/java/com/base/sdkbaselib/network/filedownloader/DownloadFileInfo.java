package com.base.sdkbaselib.network.filedownloader;

public class DownloadFileInfo {
    private final String url;
    private final String filePath;
    volatile long downloadedSize;
    volatile long fileSize = -1;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    /**
     * -1 while the size is unknown.
     */
    public long getFileSizeLong() {
        return fileSize;
    }
}
