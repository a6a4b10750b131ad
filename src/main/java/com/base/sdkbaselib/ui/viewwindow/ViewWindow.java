package com.base.sdkbaselib.ui.viewwindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A screen shown on a ViewWindowRoot; it inflates its layout into itself.
 */
public class ViewWindow extends FrameLayout {
    private ViewWindowRoot<ViewWindow> root;
    private Object params;

    public ViewWindow(Context context) {
        super(context);
    }

    void attach(ViewWindowRoot<ViewWindow> root, Object params) {
        this.root = root;
        this.params = params;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    /**
     * True when the window consumed back.
     */
    public boolean onBackPressed() {
        return false;
    }

    public ViewWindowRoot<ViewWindow> getRoot() {
        return root;
    }

    /**
     * What showViewWindow was given.
     */
    public Object getParams() {
        return params;
    }

    public void finish() {
        if (root != null) {
            root.close(this);
        }
    }
}
