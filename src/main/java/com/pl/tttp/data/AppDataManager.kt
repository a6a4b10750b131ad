/*
 * Fetches settings JSON by id over AHttp and passes it to a callback. Each successful body is
 * cached under the settings URL plus the id.
 */
package com.pl.tttp.data

import com.base.sdkbaselib.storage.StorageHelper
import com.pl.tttp.data.network.AHttp
import org.json.JSONObject

object AppDataManager {
    fun getConfig(listener: (JSONObject?) -> Unit) {
        getSettingsData("app_config", listener)
    }
    
    fun getSettingsData(sid: String, listener: (JSONObject?) -> Unit) {
        AHttp.get("${API.getSettingsApi()}&sid=${sid}", null) {
            try {
                if (it.isSuccess) {
                    listener(JSONObject(it.string()))
                    // Runs after the listener, so if the listener throws, this write is skipped
                    // and the listener is called again with null.
                    StorageHelper.putString("settingscache", API.getSettingsApi() + sid, it.string())
                } else {
                    // fall back to the cached copy of these settings
                    val cache = StorageHelper.getString("settingscache", API.getSettingsApi() + sid)
                    // If no copy is stored or the text does not parse, JSONObject throws and the
                    // listener receives null.
                    listener(JSONObject(cache))
                }
                
            } catch (e: Exception) {
                listener(null)
            }
        }
    }
}
