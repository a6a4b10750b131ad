/*
 * Plugin application: sets up the base SDK, the configuration, ads and the file downloader, and
 * keeps app-wide values in companion fields. Those fields start with defaults and are replaced by
 * the host's getSysInfo reply, after which ConfigManager.initConfig runs again. initBasic gives
 * ViewWindowManager the host's Application when the host accepted the request, and this instance
 * when it did not. Other code reads instance and homeRoot, which are lateinit and throw if read
 * before they are assigned.
 */
package com.pl.tttp

import android.annotation.SuppressLint
import android.app.Application
import com.base.sdkbaselib.SdkBase
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.network.filedownloader.FileDownloadManager
import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.belnera.MainConnector
import com.belnera.ObjectResultListener
import com.pl.tttp.config.AdCfg
import com.pl.tttp.config.ConfigManager
import kotlin.jvm.JvmField
import org.json.JSONObject

class PApp : Application() {
    companion object {
        /**
         * Assigned at the start of onCreate, before any other setup.
         */
        lateinit var instance: PApp
        @JvmField
        var channel: String = "default"
        @JvmField
        var buildId: String = "default"
        @JvmField
        var adxId: String = ""
        @JvmField
        var appName: String = ""
        @JvmField
        var appVerCode: Int = 2003
        @JvmField
        var appVerName: String = "2.3"
        @JvmField
        var devMode: Boolean = false
        /**
         * Assigned by MainActivity's lazy mRoot and unset until that runs.
         */
        lateinit var homeRoot: ViewWindowRoot<ViewWindow>

        @SuppressLint("DefaultLocale")
        fun isGoogle(): Boolean {
            // Case-insensitive substring match; for example, channel "GooglePlay" gives true.
            return channel.toLowerCase().contains("google")
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SdkBase.init(this)
        // initBasic also calls ConfigManager.initConfig: directly when there is no host, or from
        // the sysinfo callback when there is one.
        initBasic()
        ConfigManager.initConfig(this)
        AdCfg.initCAd(this)
        LogX.e("time", "plugin application oncreate "+ System.currentTimeMillis())
        FileDownloadManager.init(this,false)
        LogX.e("time", "SDkBase oncreate "+System.currentTimeMillis())
        ThreadManager.execute(Runnable {

        })
    }

    fun initBasic() {
        appName = resources.getString(R.string.app_name)
        MainConnector.requestObj("getSysInfo", hashMapOf<String, Any>(), object : ObjectResultListener {
            override fun onResult(errCode: Int, errMsg: String?, ret: Any?) {
                // Only errCode 0 is read. A reply that is not a JSONObject, or that lacks a key
                // read with getString or getInt, throws and is printed, and fields assigned before
                // that key keep their new values. adxId and devMode use opt reads and fall back to
                // "" and false.
                if (errCode == 0) {
                    try {
                        ret as JSONObject
                        channel = ret.getString("channel")
                        adxId = ret.optString("adxId")
                        appVerCode = ret.getInt("appVerCode")
                        appVerName = ret.getString("appVerName")
                        appName = ret.getString("appName")
                        buildId = ret.getString("buildId")
                        devMode = ret.optBoolean("devMode")
                        LogX.d("APPINFO:",ret.toString())

                        ConfigManager.initConfig(this@PApp)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }

        }).apply {
            // this is the Boolean from requestObj; true means a host request method was invoked.
            if (this) {
                // The nullable cast lets a null from requestObjSync through instead of throwing.
                val app=MainConnector.requestObjSync("getApplication",hashMapOf<String,Any>()) as Application?
                ViewWindowManager.init(app)
            } else {
                ConfigManager.initConfig(this@PApp)
                ViewWindowManager.init(instance)
            }
        }
    }
}
