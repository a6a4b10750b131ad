/*
 * Reads the "cad" object from the current config into these fields. It then sends two synchronous
 * MainConnector requests, but only if appId, sign, pkg and appName all parsed: first "F" with the
 * decoded sign bytes and pkg, then "initCAd" with appId, appName and a device id. Call initCAd
 * only after ConfigManager holds a config, because the empty default config has no "cad" object
 * and nothing is sent.
 */
package com.pl.tttp.config

import android.content.Context
import android.util.Base64
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.utils.DeviceUtils
import com.belnera.MainConnector
import org.json.JSONObject

object AdCfg {
    val TAG: String = "AdCfg"

    var appId: String = ""

    var sign: String = ""
    var pkg: String = ""
    var appName: String = ""
    var splashCode: String = ""

    /**
     * Set only when all four required keys parse, and never reset, so a later failed initData
     * leaves it true.
     */
    var isReady: Boolean = false
        private set

    public fun initCAd(context: Context) {
        val cad = ConfigManager.cfg.optJSONObject("cad")?.apply {
            initData(this)
        }
        if (cad != null && isReady) {
            val param = hashMapOf<String, Any>()
            // The sign is kept as URL-safe Base64 text, but the request carries the decoded byte
            // array.
            param["sign"] = Base64.decode(sign, Base64.URL_SAFE)
            param["pkg"] = pkg
            MainConnector.requestObjSync("F", param)


            val initConfig = hashMapOf<String, Any>()
            initConfig["appId"] = appId
            initConfig["appName"] = appName
            initConfig["deviceId"] = DeviceUtils.getDeviceId(context.applicationContext)
        
            MainConnector.requestObjSync("initCAd", initConfig)
        }
    }

    private fun initData(j: JSONObject) {
        try {
            LogX.e(TAG, "initingdata..", j)
            appId = j.getString("appId")
            sign = j.getString("sign")
            pkg = j.getString("pkg")
            appName = j.getString("appName")
            splashCode = j.optString("splashCode")

            isReady = true
        } catch (e: Throwable) {
            LogX.e(TAG, "adCfg error", j)
        }
    }
}
