// Stand-in for the plug-in host framework's activity base, which no registry serves:
// a plain Activity, so that plug-in activities run standalone and under Robolectric.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
