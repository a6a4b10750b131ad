/*
 * Reaches a host-side class com.belnera.Invoker by reflection, so the plugin can call into the
 * host without linking against it. requestObj passes the call name, parameters and callback to the
 * first public method named request; requestObjSync returns what requestSync returns. When the
 * class is missing or the call throws, the error is logged and false or null comes back, and
 * callers treat that as running without a host.
 */
package com.belnera

import com.base.sdkbaselib.log.LogX

//Proxy call back
object MainConnector {
    val TAG = "MainConnector"

    fun requestObj(
            method: String,
            param: HashMap<String, Any>,
            listener: ObjectResultListener
    ): Boolean {
        try {
            val klass = Class.forName("com.belnera.Invoker")
            klass.methods.iterator().forEach {
                if (it.name == "request") {
                    // The Class object is passed as the receiver. True is returned once invoke
                    // returns, and the answer arrives later through listener.
                    it.invoke(klass, method, param, listener)
                    return true
                }
            }
        } catch (e: Throwable) {
            LogX.e(TAG, "request obj fail ,Host may not existed!", e.toString())
        }
        return false
    }

    /**
     * True when com.belnera.Invoker cannot be loaded, meaning no host is present.
     */
    fun isPluginStandalone(): Boolean {
        try {
            Class.forName("com.belnera.Invoker")
        } catch (e: Throwable) {
            return true
        }
        return false
    }

    fun requestObjSync(method: String, param: HashMap<String, Any>): Any? {
        try {
            val klass = Class.forName("com.belnera.Invoker")
            klass.methods.iterator().forEach {
                if (it.name == "requestSync") {
                    // The return value of requestSync is passed through unchanged, so callers must
                    // cast it to the type they expect.
                    return it.invoke(klass, method, param)
                }
            }
        } catch (e: Throwable) {
            LogX.e(TAG, "request obj fail ,Host may not existed!", e.toString())
        }
        return null
    }
}
