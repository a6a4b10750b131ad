package com.belnera

/**
 * The host's answer to MainConnector.requestObj.
 */
interface ObjectResultListener {
    fun onResult(retCode: Int, errMsg: String?, ret: Any?)
}
