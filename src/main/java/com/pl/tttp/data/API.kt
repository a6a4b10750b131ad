/*
 * Builds the H5 and settings URLs, switching to development values when PApp.devMode is set.
 */
package com.pl.tttp.data

import com.pl.tttp.PApp

object API {
    var LOCAL_URL = "http://h5host.example"
    /**
     * The settings.host system property overrides this default.
     */
    var SETTINGS_HOST: String = System.getProperty("settings.host", "https://config-server.example")

    private fun getSettingsId(): String {
         return if (PApp.devMode) {
            "10001"
        } else {
            "1"
        }
    }

    fun getH5Url(): String {
        if (PApp.devMode) {
            // Overwrites LOCAL_URL permanently for the process.
            LOCAL_URL = "http://localhost"
        }
        return LOCAL_URL
    }
    fun getSettingsApi(): String {
        return "$SETTINGS_HOST/a?c=getSettings&aid=${getSettingsId()}"
    }
}
