package com.base.sdkbaselib.network.filedownloader;

public class FileDownloadStatusFailReason {
    private final String message;

    FileDownloadStatusFailReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
