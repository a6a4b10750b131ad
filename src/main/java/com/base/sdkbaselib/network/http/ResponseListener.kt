package com.base.sdkbaselib.network.http

import com.base.sdkbaselib.network.Response

interface ResponseListener {
    fun onResponse(response: Response)
}
