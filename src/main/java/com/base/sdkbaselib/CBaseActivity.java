package com.base.sdkbaselib;

import android.app.Activity;

public class CBaseActivity extends Activity {
    /**
     * Called by a bound ViewWindowRoot when its last window has closed.
     */
    public void onViewWindowAllClosed() {
    }
}
