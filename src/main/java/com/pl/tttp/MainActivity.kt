package com.pl.tttp

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.base.sdkbaselib.CBaseActivity
import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.ui.statusbar.StatusBarManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.pl.tttp.config.AdCfg
import com.pl.tttp.config.ConfigManager
import com.pl.tttp.home.HomeView
import com.pl.tttp.home.SplashView
import com.pl.tttp.update.UpdateManager
import com.umeng.analytics.MobclickAgent

class MainActivity : CBaseActivity() {
    private lateinit var mSplashView: SplashView
    lateinit var homeViewWindow: HomeView
    /**
     * Lazy, so the root is built on first use and the same instance is assigned to PApp.homeRoot.
     */
    val mRoot: ViewWindowRoot<ViewWindow> by lazy {
        PApp.homeRoot = object : ViewWindowRoot<ViewWindow>(this@MainActivity) {}
        PApp.homeRoot
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogX.e("mainActivity create")
        homeViewWindow = HomeView(this)
        mRoot.bindActivity(this)
        mRoot.showViewWindow(homeViewWindow, null)
        mSplashView = SplashView(this)
        // Runs after homeViewWindow is assigned, because filterIntent forwards deep links to it.
        filterIntent(intent)

        ConfigManager.addReadyListener(object : ConfigManager.ConfigReadyListener {
            override fun onReady() {
                // The listener removes itself inside onReady, so the update check and ad setup run
                // once for this activity instance.
                ConfigManager.removeReadyListener(this)
                UpdateManager.startCheckUpdate(mRoot, ConfigManager.cfg)
                AdCfg.initCAd(applicationContext)
            }
        })

        StatusBarManager.setStatusBarDarkMode(false, this)

        setContentView(mRoot.container)
        // Added after setContentView, so the splash view fills the screen on top of the window
        // container.
        addContentView(mSplashView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    }

    override fun onViewWindowAllClosed() {
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, not only on the first.
        mSplashView.loadCSplashAd()
        try {
            // Analytics errors are swallowed so they do not interrupt the lifecycle.
            MobclickAgent.onResume(this)
        } catch (e: Throwable) {
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogX.e("on NewIntent", intent)
        intent?.let {
            filterIntent(intent)
        }
    }

    override fun onBackPressed() {
        // The default back action runs only when the root returns false, meaning no window handled
        // the press.
        if (!mRoot.onBackPressed())
            super.onBackPressed()
    }

    private fun filterIntent(intent: Intent) {
        intent.run {
            val data = this.data
            if (data != null) {
                if (data.toString().startsWith("maijiu://s=")) {
                    val s = data.toString().substringAfter("maijiu://s=")
                    homeViewWindow.openScheme(s)
                }
            }
        }
    }


    override fun onPause() {
        super.onPause()
        try {
            MobclickAgent.onPause(this)
        } catch (e: Throwable) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
