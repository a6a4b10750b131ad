package com.base.sdkbaselib.ui.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class StatusBarManager {
    /**
     * dark: dark icons on a light status bar.
     */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The listener is told the status bar's height at once.
     */
    public static void registerStatusBarHeightChangeListener(StatusBarHeightChangeListener listener) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        listener.onStatusBarHeightChange(id > 0 ? res.getDimensionPixelSize(id) : 0);
    }
}
