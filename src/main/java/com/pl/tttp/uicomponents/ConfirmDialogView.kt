/*
 * Shows a confirm dialog that slides up from the bottom over a dimmed backdrop, hosted as a
 * ViewWindow. The companion show creates the view, stores the listener and passes a ConfirmVo to
 * root.showViewWindow. onCreate inflates the layout, binds the views, then onShow casts params to
 * ConfirmVo to fill in the title, HTML content and buttons. The sure and cancel buttons call the
 * listener and finish at once. A backdrop tap or back press, when canCancel allows it, reports a
 * cancel and slides the dialog out before finishing.
 */
package com.pl.tttp.uicomponents

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.base.sdkbaselib.utils.DensityUtil
import com.pl.tttp.R

class ConfirmDialogView(context: Context) : ViewWindow(context), View.OnClickListener {
    override fun onCreate() {
        super.onCreate()
        // Passing this as the root attaches the inflated layout to the window itself, so
        // findViewById on this and on view search the same tree.
        val view = inflate(context, R.layout.popwindow_view, this)
        initView(view)
        // Must follow initView, because onShow writes to lateinit views that throw if they are
        // read before assignment.
        onShow()
    }

    private lateinit var mTitle: TextView

    private lateinit var mContent: TextView
    private lateinit var mSure: LinearLayout
    private lateinit var mCancel: LinearLayout
    private lateinit var mContainer: LinearLayout
    private lateinit var mBg: View
    /**
     * Replaced from ConfirmVo in onShow; it gates only the backdrop tap and back press, never the
     * cancel button.
     */
    private var canCancel = true
    private lateinit var mMain: View

    fun onShow() {

        // Throws ClassCastException if params holds anything other than a ConfirmVo.
        val data = params as ConfirmVo
        if (!TextUtils.isEmpty(data.title)) {
            mTitle.text = data.title
            mTitle.visibility = View.VISIBLE
        } else {
            mTitle.visibility = View.GONE
        }
        val content = data.content
        if (!TextUtils.isEmpty(content)) {
            // The two-argument fromHtml exists only from API 24, so older devices fall back to the
            // single-argument form.
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                content, Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(content)

            // Without this movement method, links in the parsed HTML render but do not respond to
            // taps.
            mContent.movementMethod = LinkMovementMethod.getInstance()
            mContent.text = spanned
            mContent.visibility = View.VISIBLE
        } else {
            mContent.visibility = View.GONE
        }
        canCancel = data.canCancel
        // An empty label leaves the text the layout already sets.
        if (!TextUtils.isEmpty(data.cancelBtnLabel)) {
            mCancelBtn.text = data.cancelBtnLabel
        }
        if (!TextUtils.isEmpty(data.sureBtnLabel)) {
            mSureBtn.text = data.sureBtnLabel
        }

        // Buttons are only ever hidden here, never made visible again.
        if (!data.showCancelBtn) {
            mCancelBtn.visibility = View.GONE
        }
        if (!data.showSureBtn) {
            mSureBtn.visibility = View.GONE
        }
        LogX.e("show")
    }

    private fun initView(view: View) {
        mMain = view.findViewById(R.id.ll_popWindow)
        mMain.setOnClickListener(this)
        mContainer = findViewById(R.id.alert_main)
        mTitle = view.findViewById(R.id.tv_alert_window_title)
        mContent = view.findViewById(R.id.tv_alert_window_content)
        mSure = view.findViewById(R.id.ll_pop_sure)
        mBg = findViewById(R.id.alert_bg)
        mSure.setOnClickListener(this)
        mCancel = view.findViewById(R.id.ll_pop_cancel)
        mCancel.setOnClickListener(this)
        mCancelBtn = findViewById(R.id.pop_cancel_btn)
        mSureBtn = findViewById(R.id.pop_sure_btn)
        // INVISIBLE rather than GONE keeps the container in layout, so it has a real height when
        // animShow reads it.
        mContainer.visibility = View.INVISIBLE
        // Start the slide-in once the container has been measured
        mContainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                animShow()
                // Removing the listener after the first pass stops later layout passes from
                // restarting the slide-in.
                mContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun animShow() {
        LogX.e("anim show")
        val animator = ValueAnimator.ofFloat(0f, 1f)
        val winH = mMain.height
        mContainer.y = winH.toFloat()
        val startY = mContainer.y
        // With winH 1920, a container 600 tall and 10dp equal to 30px, tarY is 1920 - 600 - 30 =
        // 1290, so the card rests 30px above the bottom edge.
        val tarY = winH - mContainer.height - DensityUtil.dip2px(context, 10f)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // The view is made visible only after y has been moved below the window, so it never
            // flashes at its laid-out position.
            mContainer.visibility = View.VISIBLE
            mBg.alpha = 0.4f * value

            // Interpolates linearly from the bottom edge to tarY; at value 0.5 in the example
            // above, y is 1920 + (1290 - 1920) * 0.5 = 1605.
            mContainer.y = startY + (tarY - startY) * value
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        animator.start()
    }

    private fun animHide() {
        // A backdrop tap or back is a cancel too, so the listener hears of it.
        mListener!!.onPopCancel()
        val anim = ValueAnimator.ofFloat(1f, 0f)
        // Fading from the current alpha, not a fixed 0.4, lets a hide that starts mid-show
        // continue smoothly.
        val startAlpha = mBg.alpha
        val winH = mMain.height
        val startY = mContainer.y
        anim.addUpdateListener { animator ->
            val value = animator.animatedValue as Float
            mBg.alpha = startAlpha * value
            // Value runs from 1 to 0, so y moves from startY to winH; with startY 1290 and value
            // 0.25, y is 1290 + 630 * 0.75 = 1762.5.
            mContainer.y = startY + (winH - startY) * (1 - value)
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()

                // The window closes only after the slide-out has finished.
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        anim.start()
    }

    private var mListener: PopWindowResultListener? = null

    interface PopWindowResultListener {
        fun onPopSure()
        fun onPopCancel()
    }

    private fun onClickSure() {
        mListener!!.onPopSure()
        // Unlike animHide, the buttons finish immediately without a slide-out.
        finish()
    }

    private fun onClickCancel() {
        mListener!!.onPopCancel()
        finish()
    }

    private lateinit var mCancelBtn: TextView
    private lateinit var mSureBtn: TextView
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // These checks compare references, so only the exact bound views match; other taps inside
        // the card do nothing.
        if (v == mSure) {
            onClickSure()
        } else if (v == mCancel) {
            onClickCancel()
        } else if (v == mMain) {
            if (canCancel) {
                animHide()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        if (canCancel) {
            animHide()
        }
        // Always returns true, so back is consumed even when canCancel blocks closing.
        return true
    }

    /**
     * Carries the dialog setup between the caller and the window. Its defaults show both buttons,
     * allow cancelling and keep the layout's labels.
     */
    class ConfirmVo() : Parcelable {
        var title: String? = ""
        var content: String = ""
        var cancelBtnLabel: String = ""
        var sureBtnLabel: String = ""
        var showCancelBtn: Boolean = true
        var showSureBtn: Boolean = true;
        var canCancel: Boolean = true;


        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            // The read order must match the write order in writeToParcel field by field. Only
            // title is read as nullable.
            content = parcel.readString()!!
            cancelBtnLabel = parcel.readString()!!
            sureBtnLabel = parcel.readString()!!
            showCancelBtn = parcel.readByte() != 0.toByte()
            showSureBtn = parcel.readByte() != 0.toByte()
            canCancel = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(cancelBtnLabel)
            parcel.writeString(sureBtnLabel)
            // Booleans travel as a single byte, 1 or 0, and are decoded as "not zero" when read.
            parcel.writeByte(if (showCancelBtn) 1 else 0)
            parcel.writeByte(if (showSureBtn) 1 else 0)
            parcel.writeByte(if (canCancel) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcelable looks up a static field named CREATOR, so the companion must keep that name.
         */
        companion object CREATOR : Parcelable.Creator<ConfirmVo> {
            override fun createFromParcel(parcel: Parcel): ConfirmVo {
                return ConfirmVo(parcel)
            }

            override fun newArray(size: Int): Array<ConfirmVo?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        fun show(
            root: ViewWindowRoot<ViewWindow>,
            title: String?,
            promptContent: String,
            listener: PopWindowResultListener
        ) {
            // Fields left unset keep the ConfirmVo defaults: both buttons shown and the dialog
            // cancellable.
            val vo = ConfirmVo()
            vo.title = title
            vo.content = promptContent
            show(root, vo, listener)
        }

        fun show(
            root: ViewWindowRoot<ViewWindow>,
            confirmVo: ConfirmVo,
            listener: PopWindowResultListener
        ) {
            val view = ConfirmDialogView(root.context)
            // The listener is assigned before showViewWindow, so it is in place before any click
            // can reach the dialog.
            view.mListener = listener
            root.showViewWindow(view, confirmVo)
        }
    }
}
