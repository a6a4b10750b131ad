package com.pl.tttp.home

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.base.sdkbaselib.log.LogX
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.belnera.MainConnector
import com.pl.tttp.PApp
import com.pl.tttp.R
import com.pl.tttp.config.AdCfg

class SplashView(context: Context) : FrameLayout(context) {
    val TAG = "SplashView"
    val mHandler = Handler(Looper.getMainLooper())
    var latestShowTs: Long = 0

    init {
        View.inflate(context, R.layout.br_splash_view, this)
    }

    val hideRunnable = Runnable { setVisibility(View.GONE) }
    fun loadCSplashAd() {
        if (AdCfg.isReady == false || AdCfg.splashCode .equals("")) {
            LogX.e(TAG, "splash config is not ready")
            setVisibility(View.GONE)
            return
        }
        if (System.currentTimeMillis() - latestShowTs < 1000 * 15) {
            LogX.e(TAG, "splash show too short")
            setVisibility(View.GONE)
            return
        }
        latestShowTs = System.currentTimeMillis();
        setVisibility(View.VISIBLE)

        val adSlot = AdSlot.Builder()
            .setCodeId(AdCfg.splashCode).setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920).build()

        val ttAdNative = MainConnector.requestObjSync("getCTan", HashMap<String, Any>()) as TTAdNative?

        mHandler.removeCallbacks(hideRunnable)
        mHandler.postDelayed(hideRunnable, 1000 * 5)
        ttAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onSplashAdLoad(ad: TTSplashAd?) {
                LogX.e(TAG, "cad success", ad);
                if (ad == null) {
                    return;
                }

                findViewById<FrameLayout>(R.id.splash_ad_container).removeAllViews();
                findViewById<FrameLayout>(R.id.splash_ad_container).addView(ad.splashView, 0)


                //隐藏广告label
                if (PApp.channel == "adx1") {
                    trimLogo(ad.splashView as ViewGroup);
                }

                val gLogo = findViewById<ImageView>(R.id.a_g_logo)
                gLogo.visibility = View.VISIBLE
                mHandler.removeCallbacks(hideRunnable);

                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(p0: View?, p1: Int) {


                    }

                    override fun onAdShow(p0: View?, p1: Int) {

                    }

                    override fun onAdSkip() {
                        setVisibility(View.GONE)
                    }

                    override fun onAdTimeOver() {
                        setVisibility(View.GONE)
                    }
                })
            }

            override fun onError(code: Int, message: String?) {
                LogX.e(Log.getStackTraceString(Error("sseed")));
                LogX.e(TAG, "CAD error", code, message)
            }

            override fun onTimeout() {
                LogX.e(TAG, "CAD time out")
            }

        })
    }

    //递归查找"广告"文字标签并将其设为近乎透明
    fun trimLogo(vg: ViewGroup) {
        for (i in 0..vg.childCount - 1) {
            val c = vg.getChildAt(i)
            LogX.e(TAG, c.id)
            if (c is TextView) {
                if (c.text == "广告") {
                    c.alpha = 0.01f;
                    return;
                }
            }
            if (c is ViewGroup) {
                trimLogo(c)
            }
        }
    }
}
