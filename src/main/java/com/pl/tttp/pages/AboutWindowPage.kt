/*
 * Declares a view window with an empty creation hook; the companion's show builds one from the
 * root's context and hands it to that root.
 */
package com.pl.tttp.pages

import android.content.Context

import com.base.sdkbaselib.ui.viewwindow.ViewWindow
import com.base.sdkbaselib.ui.viewwindow.ViewWindowRoot

class AboutWindowPage : ViewWindow {

    constructor(context: Context?) : super(context){

    }

    companion object {
        fun show(root: ViewWindowRoot<ViewWindow>) {
            root.showViewWindow(AboutWindowPage(root.context), null)
        }
    }

    override fun onCreate() {
    }
}
