package com.base.sdkbaselib.log;

import android.util.Log;

public class LogX {
    private static final String TAG = "LogX";

    public static void e(Object... values) {
        Log.e(TAG, join(values));
    }

    public static void d(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void printStacktrace(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    private static String join(Object[] values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value).append(' ');
        }
        return sb.toString();
    }
}
