package com.pl.tttp.home

import android.content.Context
import android.view.View
import android.widget.TextView
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.pl.tttp.PApp
import com.pl.tttp.R
import com.pl.tttp.data.API
import com.pl.tttp.uicomponents.CenterPopView

class HomeView(context: Context) : ViewWindow(context) {
    val TAG = "HomeViewWindow"
    override fun onCreate() {
        View.inflate(context, R.layout.home, this)
        LogX.e(TAG, "oncreate")

        findViewById<WebWrapper>(R.id.webview_wrapper).startLoadData(API.getH5Url())

        //显示dev标记
        if (PApp.devMode) {
            findViewById<TextView>(R.id.dev_flag_txt).visibility = View.VISIBLE
        }

        ThreadManager.postInUIDelayed(Runnable { checkFirstStart() }, 500)
    }

    private fun checkFirstStart() {
        val flag = StorageHelper.getBoolean("common", "first_start_flag")
        if (!flag) {
            val vo = CenterPopView.ConfirmVo()
            vo.title = "服务协议和隐私政策"
            vo.canCancel = false
            vo.content =
                "请您务必审慎阅读充分理解\"服务协议\"和\"隐私政策\"的各个条款，包括但不限于为了向您提供更准确的信息，我们需要搜集您在本APP内的操作日志等个人信息。您"
            vo.content =
                vo.content + "可阅读<a href='https://policy.example/a?c=getSettings&aid=1&sid=xieyi'>《服务协议及隐私政策》</a>了解详细信息，如您同意，请点击同意接受我们的服务。"
            vo.cancelBtnLabel = "暂不使用"
            vo.sureBtnLabel = "同意"

            CenterPopView.show(root, vo, object : CenterPopView.PopWindowResultListener {
                override fun onPopSure() {
                    //放行
                    StorageHelper.putBoolean(
                        "common",
                        "first_start_flag",
                        true
                    )
                }

                override fun onPopCancel() {
                    System.exit(0)
                }
            })
        }
    }

    fun onShow() {}
    override fun onActivityDestroy() {}
    override fun onActivityPause() {}
    override fun onActivityResume() {}
    override fun onDestroy() {}
    override fun onBackPressed(): Boolean {
        return findViewById<WebWrapper>(R.id.webview_wrapper).onBackPressed()
    }

    fun openScheme(sch: String) {
        findViewById<WebWrapper>(R.id.webview_wrapper).openScheme(sch)
    }
}
