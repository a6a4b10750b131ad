package com.base.sdkbaselib.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadManager {
    private val pool = Executors.newCachedThreadPool()
    private val lowPool = Executors.newSingleThreadExecutor { r ->
        Thread(r, "low").apply {
            priority = Thread.MIN_PRIORITY
            isDaemon = true
        }
    }
    private val uiHandler = Handler(Looper.getMainLooper())

    fun execute(runnable: Runnable) {
        pool.execute(runnable)
    }

    fun executeLow(runnable: Runnable) {
        lowPool.execute(runnable)
    }

    fun postInUI(runnable: Runnable) {
        uiHandler.post(runnable)
    }

    fun postInUIDelayed(runnable: Runnable, delayMillis: Long) {
        uiHandler.postDelayed(runnable, delayMillis)
    }
}
