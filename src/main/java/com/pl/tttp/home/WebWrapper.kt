package com.pl.tttp.home

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.pl.tttp.webviews.AppWebview
import org.json.JSONObject

/**
 * 本页上所有动作 都需要先等着页面加载完
 */
class WebWrapper : FrameLayout, AppWebview.PageLoadListener {
    private val mWebview: AppWebview = AppWebview(context)
    private var isPageLoaded = false
    private var pendingScheme = "";

    constructor(context: Context) : super(context) {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(mWebview, params)
        mWebview.setPageLoadedListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(mWebview, params)
        mWebview.setPageLoadedListener(this)
    }


    fun startLoadData(url: String) {
        mWebview.loadUrl(url)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            throw NullPointerException();
        }
        if (ev.action == MotionEvent.ACTION_UP) {
            mWebview.postInvalidateDelayed(200)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun onBackPressed(): Boolean {
        return mWebview.onBackPressed()
    }

    override fun onWebPageStartLoad() {

    }

    override fun onWebPageLoaded() {
        isPageLoaded = true
        checkOpenScheme()
    }

    override fun onReload() {

    }


    fun openScheme(scheme: String) {
        pendingScheme = scheme;
        checkOpenScheme()
    }

    private fun checkOpenScheme() {
        if (!TextUtils.isEmpty(pendingScheme) && isPageLoaded == true) {
            // 以转义后的字符串字面量传入，避免注入脚本
            mWebview.executeJs("window.openScheme(" + JSONObject.quote(pendingScheme) + ")")
            pendingScheme = "";
        }
    }
}
