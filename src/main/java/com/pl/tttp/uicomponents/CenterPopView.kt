/*
 * Shows a modal confirm dialog inside a ViewWindowRoot, with a title, HTML content and sure/cancel
 * buttons. The companion show methods build or take a ConfirmVo, attach the result listener and
 * hand both to the root. onCreate then inflates the layout, binds the views and fills them from
 * the ConfirmVo in params. The panel stays hidden until its first layout, when the backdrop fades
 * in. The sure and cancel rows notify the listener and close at once, while an outside tap or back
 * press, if cancelable, notifies cancel and animates out before closing.
 */
package com.pl.tttp.uicomponents

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import com.base.sdkbaselib.log.LogX
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot
import com.pl.tttp.R

class CenterPopView(context: Context) : ViewWindow(context), View.OnClickListener{
    private lateinit var mSure: LinearLayout
    private lateinit var mCancel: LinearLayout
    private lateinit var mContent: TextView
    private lateinit var mTitle: TextView
    /**
     * Set only by the companion show methods, before the window is handed to the root.
     */
    private var mListener :PopWindowResultListener?= null
    private lateinit var mCancelBtn: TextView
    private lateinit var mSureBtn: TextView
    /**
     * Copied from ConfirmVo in onShow. It gates dismissal by tapping mMain or pressing back, not
     * by the cancel row.
     */
    private var canCancel = true
    private lateinit var mBg: View
    /**
     * Root of the inflated layout. Its clicks count as dismiss taps, and its height is the slide
     * distance in animHide.
     */
    private lateinit var mMain: View
    private lateinit var mContainer: LinearLayout

    companion object{
        /**
         * The other ConfirmVo fields keep their defaults: both buttons shown, cancelable, and
         * empty labels so the layout's button text stays.
         */
        fun show(root:ViewWindowRoot<ViewWindow>, title: String?, promptContent: String, listener: PopWindowResultListener) {
            val vo = ConfirmVo()
            vo.title = title
            vo.content = promptContent
            show(root, vo, listener)
        }

        fun show(root: ViewWindowRoot<ViewWindow>, confirmVo: ConfirmVo, listener: PopWindowResultListener) {
            // The listener is set before showViewWindow, so it is in place before any click can
            // arrive.
            val view = CenterPopView(root.context)
            view.mListener = listener
            root.showViewWindow(view, confirmVo)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Because this view is passed as root, the layout is attached to it and the returned view
        // is this view. So view.findViewById and findViewById in initView search the same tree.
        val view = View.inflate(context, R.layout.center_popwindow_view, this)
        initView(view)
        // Must follow initView, since onShow writes to the lateinit views. It casts params to
        // ConfirmVo and throws if params is anything else.
        onShow()
    }

    fun onShow() {
        val vo = params as ConfirmVo
        // TextUtils.isEmpty treats null and "" alike, so both the null title and the default ""
        // hide the title row.
        if (!TextUtils.isEmpty(vo.title)) {
            mTitle.text = vo.title
            mTitle.visibility = View.VISIBLE
        } else {
            mTitle.visibility = View.GONE
        }
        val content = vo.content
        if (!TextUtils.isEmpty(content)) {
            val spanned : Spanned
            // The flags overload of fromHtml exists from API 24. In legacy mode both branches
            // parse the same way.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
            } else{
                spanned = Html.fromHtml(content)
            }
            // Lets links in the parsed HTML be tapped.
            mContent.movementMethod = LinkMovementMethod.getInstance()
            mContent.text = spanned
            mContent.visibility = View.VISIBLE
        } else {
            mContent.visibility = View.GONE
        }
        canCancel = vo.canCancel
        // An empty label keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(vo.cancelBtnLabel)) {
            mCancelBtn.text = vo.cancelBtnLabel
        }
        if (!TextUtils.isEmpty(vo.sureBtnLabel)) {
            mSureBtn.text = vo.sureBtnLabel
        }
        // Hides only the inner text view. The clickable row mCancel around it keeps its own
        // visibility.
        if(!vo.showCancelBtn){
            mCancelBtn.visibility = View.GONE
        }
        if(!vo.showSureBtn){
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
        // INVISIBLE rather than GONE, so the panel is still measured and laid out, and the global
        // layout callback fires.
        mContainer.visibility = View.INVISIBLE
        // Start the show animation once the panel has been laid out
        mContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
               animShow()
                // Removing the listener on the first callback makes the show animation run once,
                // not on every later relayout.
                mContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun animShow(){
        LogX.e("anim show")
        // Uses the ValueAnimator default duration. The backdrop alpha goes from 0 to 0.4; at value
        // 0.5 it is 0.2. The panel becomes visible on the first frame.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val floatValue = (animator?.animatedValue as Float)
                mContainer.visibility = View.VISIBLE
                mBg.alpha = 0.4f *floatValue
            }
        })
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Clearing the listeners on end leaves nothing that holds the view through the
                // animator.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * Views are compared by reference with the fields bound in initView. The sure and cancel rows
     * close without checking canCancel.
     */
    override fun onClick(v: View?) {
      if(v!=null){
          if(v == mSure){
              onClickSure()
          }else if(v == mCancel){
              onClickCancel()
          }else if(v == mMain){
              if(canCancel){
                  animHide()
              }
          }
      }
    }

    /**
     * Fades the backdrop from its current alpha to 0 and slides the panel from its y down to the
     * window height. For example, with startY 300 and winH 1000, the midpoint (value 0.5) puts y
     * at 650. finish() runs only when the slide ends. The listener is told of the cancel first.
     */
    private fun animHide(){
        // The cancel callback fires before the animation, so the listener hears of it while the
        // panel is still on screen.
        mListener!!.onPopCancel()
        val anim = ValueAnimator.ofFloat(1f, 0f)
        // The start values are read once so each frame interpolates from fixed points. A hide
        // begun mid fade-in, at alpha 0.2, fades from 0.2 down to 0.
        val startAlpha = mBg.alpha
        val winH = mMain.height
        val startY =  mContainer.y
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val floatValue = (animator?.animatedValue as Float)//1~0
                mBg.alpha = startAlpha* floatValue
                mContainer.y = startY+ (winH -startY)* (1-floatValue)
            }
        })
       anim.addListener(object : Animator.AnimatorListener{
           override fun onAnimationRepeat(animation: Animator?) {
           }

           override fun onAnimationEnd(animation: Animator?) {
               anim.removeAllUpdateListeners()
               anim.removeAllListeners()
               finish()
           }

           override fun onAnimationCancel(animation: Animator?) {
           }

           override fun onAnimationStart(animation: Animator?) {
           }

       })
        anim.start()
    }

    override fun onBackPressed(): Boolean {
        if(canCancel){
            animHide()
        }
        // Returns true in both cases, so back is consumed and does nothing when the dialog is not
        // cancelable.
        return true
    }

    private fun onClickSure() {
        // Closes at once, with no hide animation, unlike an outside tap.
        mListener!!.onPopSure()
        finish()
    }

    private fun onClickCancel() {
        mListener!!.onPopCancel()
        finish()
    }

    interface PopWindowResultListener{
        fun onPopSure()
        fun onPopCancel()
    }

    /**
     * Carries the dialog settings to the window. Its defaults show both buttons, allow cancel and
     * leave labels empty.
     */
    class ConfirmVo() : Parcelable {
        var title:String? = ""
        var content = ""
        var cancelBtnLabel = ""
        var sureBtnLabel = ""
        var showCancelBtn = true
        var showSureBtn = true
        var canCancel = true

        /**
         * Reads the fields in the same order writeToParcel writes them: four strings, then three
         * bytes. Both methods must change together.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            content = parcel.readString()
            cancelBtnLabel = parcel.readString()
            sureBtnLabel = parcel.readString()
            // Any nonzero byte reads as true, matching the 1/0 written for each flag.
            showCancelBtn = parcel.readByte() != 0.toByte()
            showSureBtn = parcel.readByte() != 0.toByte()
            canCancel = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(cancelBtnLabel)
            parcel.writeString(sureBtnLabel)
            parcel.writeByte(if (showCancelBtn) 1 else 0)
            parcel.writeByte(if (showSureBtn) 1 else 0)
            parcel.writeByte(if (canCancel) 1 else 0)
        }

        override fun describeContents(): Int {
            // No file descriptors are written, so there are no special content flags.
            return 0
        }

        /**
         * Named CREATOR so Android finds the static CREATOR field it needs to rebuild ConfirmVo
         * from a Parcel.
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


}
