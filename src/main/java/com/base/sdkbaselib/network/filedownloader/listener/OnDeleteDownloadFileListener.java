package com.base.sdkbaselib.network.filedownloader.listener;

import com.base.sdkbaselib.network.filedownloader.DownloadFileInfo;

public interface OnDeleteDownloadFileListener {
    void onDeleteDownloadFileSuccess(DownloadFileInfo deleted);
}
