package com.pl.tttp.webviews

import android.webkit.WebSettings
import com.pl.tttp.PApp

object UAManager {
    /**
     * The WebView's default user agent with the app's mark and version appended.
     */
    fun getUA(): String {
        return WebSettings.getDefaultUserAgent(PApp.instance) + " JXAPP/" + PApp.appVerName + "(" + PApp.appVerCode + ")"
    }
}
