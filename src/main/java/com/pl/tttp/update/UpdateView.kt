/*
 * Presents a window offering to install a downloaded APK. The companion show() builds the window
 * and passes it to a ViewWindowRoot. onCreate inflates the layout, wires the install and cancel
 * buttons, registers for status-bar height changes, then copies the constructor values into view
 * state. Install hands the file and origin URL to ApkUtils.install. Cancel closes the window only
 * for optional updates.
 */
package com.pl.tttp.update

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.sdkbaselib.ui.statusbar.StatusBarHeightChangeListener
import com.base.sdkbaselib.ui.statusbar.StatusBarManager
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.base.sdkbaselib.utils.ApkUtils
import com.pl.tttp.R
import java.io.File

class UpdateView(context: Context,
                 val filePath:String,
                 val tip:String,
                 val origin:String,
                 val mustUpdate:Boolean,
) :
    ViewWindow(context), View.OnClickListener,
    StatusBarHeightChangeListener {
    companion object {
        fun show(root: ViewWindowRoot<ViewWindow>, filePath:String,
                 tip:String, origin:String, mustUpdate:Boolean) {
            root.showViewWindow(UpdateView(
                root.context, filePath, tip, origin, mustUpdate), null)
        }
    }
    private lateinit var mMain: RelativeLayout
    private lateinit var mUpdateTip: TextView
    private lateinit var mCancel: ImageView
    private lateinit var mUpdate: RelativeLayout
    /**
     * Set from mustUpdate in onShow, and onClickCancel reads this copy.
     */
    private var mMustUpdate = false
    override fun onCreate() {
        super.onCreate()
        // initView must run before onShow, which writes to the lateinit mUpdateTip. Reversing the
        // order throws UninitializedPropertyAccessException.
        initView(View.inflate(context, R.layout.update_view, this))
        // This is registered after initView because the callback pads the lateinit mMain.
        StatusBarManager.registerStatusBarHeightChangeListener(this)
        onShow()
    }
    fun onShow() {
        mUpdateTip.text = tip
        mMustUpdate = mustUpdate
    }
    private fun initView(view: View) {
        mMain = view.findViewById(R.id.rl_update_main)
        mUpdate = view.findViewById(R.id.rl_update_btn)
        mUpdateTip = findViewById(R.id.update_tip)
        mUpdate.setOnClickListener(this)
        mCancel = view.findViewById(R.id.iv_update_cancel)
        mCancel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (null == v) {
            return
        }
        if (v == mUpdate) {
            onClickUpdate()
        } else if (v == mCancel) {
            onClickCancel()
        }
    }
    private fun onClickUpdate() {
        val file = File(filePath)
        // origin is the download URL that UpdateManager passed in.
        ApkUtils.install(context, file, origin)
    }

    private fun onClickCancel() {
        // For a mandatory update, tapping cancel does nothing and the window stays open.
        if (!mMustUpdate) {
            finish()
        }
    }

    /**
     * Returns true whether or not the update is mandatory.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // The top padding equals the status-bar height, so a height of 48 pushes the content down
        // 48 pixels.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }
}
