package com.base.sdkbaselib;

import android.app.Application;

import com.base.sdkbaselib.storage.StorageHelper;

public class SdkBase {
    /**
     * Must run before the library is used: storage is read right after it.
     */
    public static void init(Application application) {
        StorageHelper.init(application);
    }
}
