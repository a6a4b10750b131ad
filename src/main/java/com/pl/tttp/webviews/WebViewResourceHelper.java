package com.pl.tttp.webviews;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.webkit.WebView;

import com.base.sdkbaselib.log.LogX;
import com.belnera.MainConnector;

import java.lang.reflect.Method;

public class WebViewResourceHelper {
    private static boolean sAdded = false;

    /**
     * Inside the host a plug-in's resources lack the WebView package's own: add that package's
     * path to the context's assets, once. Standalone there is nothing to add.
     */
    public static void addChromeResourceIfNeeded(Context context) {
        if (sAdded || MainConnector.INSTANCE.isPluginStandalone()) {
            return;
        }
        sAdded = true;
        try {
            PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
            if (webViewPackage == null) {
                return;
            }
            // addAssetPath answers the path's existing cookie where the assets hold it already.
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(context.getResources().getAssets(), webViewPackage.applicationInfo.sourceDir);
        } catch (Throwable e) {
            LogX.printStacktrace(e);
        }
    }
}
