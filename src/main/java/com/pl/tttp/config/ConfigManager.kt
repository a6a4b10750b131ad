/*
 * Holds the app config JSON. It loads a stored copy first, then a fresh copy from AppDataManager,
 * and notifies listeners each time one arrives. The first config set wins, so a fetched config is
 * persisted but used only on the next start if a cached one already existed.
 */
package com.pl.tttp.config

import android.content.Context
import android.text.TextUtils
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.thread.ThreadManager
import com.pl.tttp.data.AppDataManager
import org.json.JSONObject

object ConfigManager {
    @Volatile
    private var isInited = false
    /**
     * Falls back to an empty object, so reads before loading find no keys instead of null.
     */
    val cfg: JSONObject
        get() = mCurrentCfg ?: getDefaultCfg()

    var mCurrentCfg: JSONObject? = null
    val cfgListeners = hashSetOf<ConfigReadyListener>()
    public fun initConfig(ctx: Context) {
        var cache: String? = StorageHelper.getString("cfg", "basecfg")
        LogX.e(cache)
        if (!TextUtils.isEmpty(cache)) {
            startInitWithConfig(JSONObject(cache))
            // Listeners are not cleared, so each one can fire twice: once for the cache and again
            // for the network result.
            onConfigReady()
        }
        AppDataManager.getConfig {
            if (it != null) {
                LogX.d("get cconfig", it)
                StorageHelper.putString("cfg", "basecfg", it.toString())
                startInitWithConfig(it)
                onConfigReady()
            }
        }
    }

    private fun onConfigReady() {
        for (l in cfgListeners) {
            l.onReady()
        }
        isInited = true
    }

    private fun startInitWithConfig(cfg: JSONObject) {
        if (mCurrentCfg == null) {
            mCurrentCfg = cfg
        }
    }

    /**
     * Once a config is ready, a new listener runs at once and is not stored.
     */
    fun addReadyListener(listener: ConfigReadyListener) {
        if (isInited) {
            listener.onReady()
        } else {
            cfgListeners.add(listener)
        }
    }

    /**
     * The removal is posted to the UI thread, so it takes effect later, not before this returns.
     */
    fun removeReadyListener(listener: ConfigReadyListener) {
        ThreadManager.postInUI {
            cfgListeners.remove(listener)
        }
    }

    private fun getDefaultCfg(): JSONObject {
        return JSONObject()
    }

    interface ConfigReadyListener {
        fun onReady()
    }
}
