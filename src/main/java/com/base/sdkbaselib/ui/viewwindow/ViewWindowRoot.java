package com.base.sdkbaselib.ui.viewwindow;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.sdkbaselib.CBaseActivity;

import java.util.ArrayList;

/**
 * A stack of windows in one container view; the top window gets back first.
 */
public abstract class ViewWindowRoot<T extends ViewWindow> {
    private final Context context;
    private final FrameLayout container;
    private final ArrayList<T> windows = new ArrayList<>();
    Activity activity;

    public ViewWindowRoot(Context context) {
        this.context = context;
        container = new FrameLayout(context);
    }

    public Context getContext() {
        return context;
    }

    public FrameLayout getContainer() {
        return container;
    }

    /**
     * From then on the activity's pause, resume and destroy reach this root's windows.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewWindowManager.bind(this);
    }

    @SuppressWarnings("unchecked")
    public void showViewWindow(T window, Object params) {
        window.attach((ViewWindowRoot<ViewWindow>) this, params);
        windows.add(window);
        container.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        window.onCreate();
    }

    /**
     * The top window's own answer first; when it does not consume back and other windows lie
     * under it, it finishes. False only for the last window left.
     */
    public boolean onBackPressed() {
        if (windows.isEmpty()) {
            return false;
        }
        T top = windows.get(windows.size() - 1);
        if (top.onBackPressed()) {
            return true;
        }
        if (windows.size() > 1) {
            top.finish();
            return true;
        }
        return false;
    }

    void close(ViewWindow window) {
        if (!windows.remove(window)) {
            return;
        }
        container.removeView(window);
        window.onDestroy();
        if (windows.isEmpty() && activity instanceof CBaseActivity) {
            ((CBaseActivity) activity).onViewWindowAllClosed();
        }
    }

    void dispatchActivityEvent(int event) {
        for (T window : new ArrayList<>(windows)) {
            if (event == ViewWindowManager.PAUSE) {
                window.onActivityPause();
            } else if (event == ViewWindowManager.RESUME) {
                window.onActivityResume();
            } else {
                window.onActivityDestroy();
            }
        }
    }
}
