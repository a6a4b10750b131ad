/*
 * Runs each dialog case against both CenterPopView and ConfirmDialogView through the showers list.
 * Each shower maps the shared Vo onto that dialog's own ConfirmVo and listener, and records "sure"
 * or "cancel" in events. Every case clears events before each shower, starts from an activity
 * already past the privacy dialog, and reads views from the root's top window. runAnimations
 * advances the main looper two seconds, so that open and close animations end before the layout or
 * the window stack is checked.
 */
package com.pl.tttp

import android.view.View
import android.widget.TextView
import com.base.sdkbaselib.storage.StorageHelper
import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.pl.tttp.home.HomeView
import com.pl.tttp.uicomponents.CenterPopView
import com.pl.tttp.uicomponents.ConfirmDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Both dialogs take the same calls; each case runs on both. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var activity: MainActivity
    private val events = mutableListOf<String>()

    /**
     * The defaults are empty labels, which the second case shows fall back to the layout's own
     * texts, and a cancel button that is shown with cancelling allowed.
     */
    private class Vo(val title: String?, val content: String, val sure: String = "", val cancel: String = "",
                     val showCancel: Boolean = true, val canCancel: Boolean = true)

    private val showers = listOf<(Vo) -> Unit>(
        { v ->
            val vo = CenterPopView.ConfirmVo().apply {
                title = v.title; content = v.content; sureBtnLabel = v.sure; cancelBtnLabel = v.cancel
                showCancelBtn = v.showCancel; canCancel = v.canCancel
            }
            CenterPopView.show(activity.mRoot, vo, object : CenterPopView.PopWindowResultListener {
                override fun onPopSure() { events += "sure" }
                override fun onPopCancel() { events += "cancel" }
            })
        },
        { v ->
            val vo = ConfirmDialogView.ConfirmVo().apply {
                title = v.title; content = v.content; sureBtnLabel = v.sure; cancelBtnLabel = v.cancel
                showCancelBtn = v.showCancel; canCancel = v.canCancel
            }
            ConfirmDialogView.show(activity.mRoot, vo, object : ConfirmDialogView.PopWindowResultListener {
                override fun onPopSure() { events += "sure" }
                override fun onPopCancel() { events += "cancel" }
            })
        })

    @Before
    fun start() {
        StorageHelper.putBoolean("common", "first_start_flag", true)
        activity = startMain()
    }

    private fun text(id: Int) = activity.topWindow.findViewById<TextView>(id)

    private fun runAnimations() = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun showsTheVoAndSureClosesAtOnce() = showers.forEach { show ->
        events.clear()
        // The content is HTML: the link markup is dropped, and only its text shows, giving "see
        // terms".
        show(Vo("T", "see <a href='https://example.org/p'>terms</a>", sure = "OK", showCancel = false, canCancel = false))
        assertEquals("T", text(R.id.tv_alert_window_title).text.toString())
        assertEquals("see terms", text(R.id.tv_alert_window_content).text.toString())
        assertEquals("OK", text(R.id.pop_sure_btn).text.toString())
        assertEquals(View.GONE, text(R.id.pop_cancel_btn).visibility)

        val dialog = activity.topWindow
        runAnimations()
        // After layout the hidden cancel button takes no height, while sure is 44dp. The 44dp is
        // converted to pixels through the display density and compared with a 1px tolerance.
        assertEquals("no box for the hidden button", 0, dialog.findViewById<View>(R.id.ll_pop_cancel).height)
        assertEquals(44 * activity.resources.displayMetrics.density, dialog.findViewById<View>(R.id.ll_pop_sure).height.toFloat(), 1f)
        // With canCancel false, Back is still consumed, and a tap on the backdrop (ll_popWindow)
        // closes nothing.
        assertTrue(activity.mRoot.onBackPressed())
        dialog.click(R.id.ll_popWindow)
        runAnimations()
        assertSame("not cancellable", dialog, activity.topWindow)

        // Sure closes the dialog at once, with no animation run, and tells the listener exactly
        // once.
        dialog.click(R.id.ll_pop_sure)
        assertEquals(listOf("sure"), events)
        assertTrue(activity.topWindow is HomeView)
    }

    @Test
    fun cancelTellsTheListenerWithTheLayoutsLabels() = showers.forEach { show ->
        events.clear()
        // A null title and empty content hide both text views, and the empty labels leave the
        // layout's default button texts.
        show(Vo(null, ""))
        assertEquals(View.GONE, text(R.id.tv_alert_window_title).visibility)
        assertEquals(View.GONE, text(R.id.tv_alert_window_content).visibility)
        assertEquals("确定", text(R.id.pop_sure_btn).text.toString())
        assertEquals("取消", text(R.id.pop_cancel_btn).text.toString())
        activity.topWindow.click(R.id.ll_pop_cancel)
        assertEquals(listOf("cancel"), events)
        assertTrue(activity.topWindow is HomeView)
    }

    @Test
    fun backdropAndBackCloseWhenCancellable() = showers.forEach { show ->
        events.clear()
        show(Vo("T", "c"))
        runAnimations()
        // A backdrop tap on a cancellable dialog closes it and counts as a cancel, as does Back
        // below. The two events are checked together at the end.
        activity.topWindow.click(R.id.ll_popWindow)
        runAnimations()
        assertTrue(activity.topWindow is HomeView)

        show(Vo("T", "c"))
        val dialog: ViewWindow = activity.topWindow
        assertTrue(activity.mRoot.onBackPressed())
        runAnimations()
        assertTrue(activity.topWindow is HomeView)
        // Once closed, the dialog is detached from the root's container.
        assertTrue(dialog.parent == null)
        assertEquals(listOf("cancel", "cancel"), events)
    }
}
