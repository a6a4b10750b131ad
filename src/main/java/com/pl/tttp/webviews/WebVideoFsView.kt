package com.pl.tttp.webviews

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The full-screen video view. Nothing shows one yet (onShowCustomView is empty): it holds only
 * what hide needs.
 */
class WebVideoFsView(context: Context) : FrameLayout(context) {
    companion object {
        private var current: WebVideoFsView? = null

        fun hide() {
            current?.let { (it.parent as? ViewGroup)?.removeView(it) }
            current = null
        }
    }
}
