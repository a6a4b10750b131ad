package com.pl.tttp.webviews;

import android.content.Context;
import android.webkit.WebChromeClient;

public class AppWebChromeClient extends WebChromeClient {
    protected Context mContext;

    public AppWebChromeClient(Context context) {
        mContext = context;
    }

    /**
     * Lets go of the context when the web view is destroyed.
     */
    public void destroy() {
        mContext = null;
    }
}
