package com.pl.tttp.data.network

import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.Call
import com.base.sdkbaselib.network.http.Http
import com.base.sdkbaselib.network.http.ResponseListener
import com.base.sdkbaselib.utils.DeviceUtils
import com.pl.tttp.PApp

object AHttp {

    fun get(sUrl: String, header: Map<String, String>?, listener: (Response) -> Unit): Call {


        return Http.get(addCommonParam(sUrl), header, object : ResponseListener {
            override fun onResponse(response: Response) {
                listener(response)
            }
        })
    }

    private fun addCommonParam(sUrl: String): String {
        val s1 = if (sUrl.contains("?")) {
            sUrl + "&vc=" + PApp.appVerCode
        } else {
            sUrl + "?vc=" + PApp.appVerCode
        }

        return s1 + "&vn=" + PApp.appVerName + "&pvc=2003" + "&pvn=2.3" + "&ch=" + PApp.channel + "&devtype=android" + "&mid=" + DeviceUtils.getDeviceId(
            PApp.instance
        ) + "&apv=" + 1 + "&adxid=" + PApp.adxId + "&rnd=" +  Math.random();
    }
}
