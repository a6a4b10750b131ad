/*
 * Callback that receives the new status bar height when it changes.
 */
package com.base.sdkbaselib.ui.statusbar;

public interface StatusBarHeightChangeListener
    {
        public void onStatusBarHeightChange(int statusBarHeight);
    }
