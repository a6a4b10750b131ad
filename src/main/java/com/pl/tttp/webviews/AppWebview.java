/*
 * Hosts web pages in a configured WebView and reports page activity to listeners as string
 * commands. Each http(s) loadUrl arms a 20-second timeout and a 5-second network-check log on a UI
 * Handler. Page start, title receipt and page finish cancel the timeout; if it fires, loading
 * stops and a "loadError" command is sent. Non-HTTP schemes go to other apps through intents,
 * gesture links may be claimed by a NewLinkListener, and requests can be served by asset and cache
 * filters. Pages reach the listener through "JXAPP" console messages and the execute bridge
 * method; events arriving before a listener is set are dropped.
 */
package com.pl.tttp.webviews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.sdkbaselib.log.LogX;
import com.pl.tttp.PApp;
import com.pl.tttp.R;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWebview extends WebView {
    private static final String TAG = "InterestWebview";
    /**
     * Last URL loaded or reported by the page callbacks; used to match main-frame errors, to key
     * request interception, and as the target of reload.
     */
    private String mCurrentUrl = "";
    private String s404WebPagUrl = "";
    public String initedURL;
    /**
     * User agent applied in init; setUA compares against this value and never updates it.
     */
    private String mUa = "";
    private WebSettings settings;

    /**
     * Favicon from onReceivedIcon; the "recvIcon" command carries no data, so listeners read the
     * icon from here.
     */
    public Bitmap mCurrentIcon;
    private CmdListener cmdListener;
    private PageLoadListener mPageLoadedListener;
    private NewLinkListener mNewLinkListener;
    private MyWebviewChromeClient mWebviewChromeClient;
    private boolean isPageCommitVisible = false;
    private WebChromeClient.CustomViewCallback currentCustomViewCallBack;
    /**
     * Milliseconds from an http(s) load until timeoutRunnable reports a timeout, unless a page
     * callback removes it first.
     */
    private long TIME_OUT = 20000;
    /**
     * Milliseconds after a load before networkAccessAbilityRunnable runs, unless page start, title
     * or an error removes it.
     */
    private long CHECK_NETWORK_TIME = 5000;
    private Handler mUiHandler;
    /**
     * Starts as white and keeps its last value when the drawing cache cannot be read, so the
     * previous color is reported again.
     */
    private int mCurrentContentColor = Color.WHITE;
    /**
     * Set on the first positive progress value and cleared by loadUrl and reload, so it tracks
     * whether the current load has made any progress.
     */
    private boolean mProgressHooked = false;
    private boolean colorReported = false;

    /**
     * Stops loading and reports a "loadError" whose extra is "timeout", which lets a listener tell
     * it apart from onReceivedError reports, whose extra is null.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoading();
            if(cmdListener != null)
                cmdListener.onCmd("loadError", getErrorReason(mCurrentUrl, "Timeout").toString(),"timeout");
        }
    };

    /**
     * Only logs the current URL; it runs when no page start, title or error has arrived within
     * CHECK_NETWORK_TIME.
     */
    private Runnable networkAccessAbilityRunnable = new Runnable() {
        @Override
        public void run() {
            LogX.e(TAG, "start check  networkAccess", mCurrentUrl);
        }
    };

    /**
     * Base runnable holding a script string for subclasses to act on.
     */
    private static class JsRunnable implements Runnable{
        public String js = "";
        @Override
        public void run() {

        }
    }

    private JsRunnable mScrollChangeRunnable = new JsRunnable(){

        @Override
        public void run() {
            executeJs(js);
        }
    };

    /**
     * Decides how navigations are handled and which requests are answered locally instead of from
     * the network.
     */
    private class InterestWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            colorReported = false;
            LogX.d(TAG, "shouldOverrideUrlLoading", url, request.hasGesture());
            // Any scheme other than http or https is handed to another app and never loaded here;
            // the method returns true whether or not an app was found.
            if(!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Only the first match is checked; a non-null activityInfo means the plain
                    // VIEW intent can be started as is.
                    List<ResolveInfo> resolves = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY |
                            PackageManager.GET_RESOLVED_FILTER);
                    ActivityInfo ai = null;
                    if(resolves != null && resolves.size() > 0) {
                        ResolveInfo ri = resolves.get(0);
                        ai = ri.activityInfo;
                    }

                    if (ai != null) {
                        getContext().startActivity(intent);
                    } else {
                        // Without a match the URL is parsed as an intent: URI, restricted to
                        // browsable activities, with component and selector cleared so the link
                        // cannot name its own target; a parse failure or missing activity is
                        // printed and swallowed.
                        Intent intent1 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent1.setComponent(null);
                        intent1.setSelector(null);
                        getContext().startActivity(intent1);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Only navigations started by a user gesture are offered to the listener; returning
            // true means it took the link and nothing loads here.
            if(request.hasGesture() && mNewLinkListener != null){
                if(mNewLinkListener.onNewLink(url)){
                    return true;
                }
            }

            // Plain substring test, so a URL carrying either host anywhere, even in its query,
            // opens in the payment wrapper over the home root instead of this view.
            if(url.contains("wx.tenpay.com")||url.contains("alipay.com")){
                WebPayWrapper.Companion.show(PApp.Companion.getHomeRoot(), url);
                return true;
            }
            // Other http(s) links reload through the overridden loadUrl so the timeout and network
            // check are armed; true is returned because the load has already been issued.
            mCurrentUrl = url;
            loadUrl(url);
            LogX.d("WebView","Handle url with system~~");

            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished page ends the timeout, then after 100 ms a snapshot goes to the
            // drawing-cache listener and the content color is sampled.
            mUiHandler.removeCallbacks(timeoutRunnable);
            if(mDrawingCacheListener != null) new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawingCacheListener.onDraw(getViewBitmap(view));
                }
            }, 100);
            // Removing before posting keeps one pending color pick when several finish events
            // arrive close together.
            mUiHandler.removeCallbacks(pickWebColorRunnable);
            mUiHandler.postDelayed(pickWebColorRunnable, 100);

            // onPageCommitVisible also calls this, so onWebPageLoaded can fire twice for one load.
            submitPageLoaded();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Notifies the listener, records the URL and cancels the timeout, so the 20 seconds
            // only cover the wait until the page starts.
            if(mPageLoadedListener != null)
                mPageLoadedListener.onWebPageStartLoad();
            mCurrentUrl = url;
            mUiHandler.removeCallbacks(timeoutRunnable);
            cancelNetworkAccessAbilityCheck();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            mCurrentUrl = url;
            submitPageLoaded();
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            // Errors are always logged but only main-document failures are reported.
            LogX.e(TAG, "" + error.getErrorCode() + error.getDescription());
            LogX.e(TAG, request.getUrl(), mCurrentUrl);

            cancelNetworkAccessAbilityCheck();

            if (mCurrentUrl != null) {
                if ((mCurrentUrl.equals(request.getUrl().toString()) || (mCurrentUrl + "/").equals(request.getUrl().toString())) && isCriticalError(error.getDescription().toString())) {
                    view.stopLoading();
                    // Loading is stopped and child views removed before the listener hears about
                    // the failure.
                    view.removeAllViews();
                    String info = "unknown";
                    if (error != null) {
                        // Reason is built as "code,description:" followed by the error's toString,
                        // and sent as the reason field of the JSON data.
                        info = error.getErrorCode() + ",";
                        if (error.getDescription() != null) {
                            info += error.getDescription();
                        }
                        info += ":" + error.toString();
                    }

                    if (cmdListener != null) {
                        cmdListener.onCmd("loadError", getErrorReason(mCurrentUrl, info).toString(),null);
                    }
                }
            }else{
                LogX.e(TAG, "currentUrl is null??", mCurrentUrl);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status errors are logged and end the network check, but no loadError is sent
            // for them.
            LogX.e(TAG, errorResponse.getReasonPhrase(), errorResponse.getStatusCode(), request.getUrl());
            cancelNetworkAccessAbilityCheck();
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            LogX.e(TAG, error);

            cancelNetworkAccessAbilityCheck();

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The dialog is built and shown only when isGoogle returns true; otherwise the method
            // returns here.
            if(PApp.Companion.isGoogle()) {
                builder.setMessage("ssl verify fail");
            }else{
                return;
            }
            // "continue" lets the load go on despite the certificate error; the cancel button and
            // a back-key release both cancel it.
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            LogX.e(TAG, continueMsg);
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // CORS preflight requests get an empty 200 response with permissive headers built
            // here, so they never reach the network.
            if(request.getMethod().toLowerCase().equals("options")){
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Content-type","text/json; charset=utf-8");
                headers.put("Cache-control","no-cache");
                headers.put("Access-Control-Allow-Credentials","true");
                headers.put("Access-Control-Allow-Methods","*");
                headers.put("Access-Control-Allow-Headers","*");
                headers.put("Access-Control-Expose-Headers","*");
                headers.put("Access-Control-Allow-Origin","*");
                return new WebResourceResponse("text/html","utf-8", HttpURLConnection.HTTP_OK, "OK",headers,
                        new ByteArrayInputStream(new byte[0]));
            }
            // Asset filter first, then the web cache; the first non-null response wins, and only
            // when both decline does the default network load run.
            WebResourceResponse assetWr = AssetFilter.INSTANCE.processRequest(view, mCurrentUrl, request);
            if(assetWr != null){
                return assetWr;
            }
            WebResourceResponse wr = WebCacheManager.processRequest(view, mCurrentUrl, request);
            if(wr != null){
                return wr;
            }
            return super.shouldInterceptRequest(view, request);
        }
    }


    /**
     * Every description counts as critical unless it contains "cache_miss" in any letter case.
     */
    private boolean isCriticalError(String errorDesc) {
        if(errorDesc.toLowerCase().contains("cache_miss")){
            return false;
        }

        return true;
    }

    /**
     * Handles script dialogs, titles, icons, console messages and progress, turning them into
     * commands for the listener.
     */
    private class MyWebviewChromeClient extends AppWebChromeClient {


        public MyWebviewChromeClient(Context c){
            super(c);
        }

        /**
         * The alert cannot be dismissed by back or any other key, and the result is confirmed at
         * once, so the script continues without waiting for the tap.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton(R.string.sure, null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK confirms and Cancel or dialog cancellation cancels, while the key listener
            // consumes every key so the back key cannot close it.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNeutralButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });


            // 屏蔽keycode等于84之类的按键
            builder.create().show();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
            // Leaving full-screen video hides the separate full-screen video view.
            WebVideoFsView.Companion.hide();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A received title counts as progress, so the timeout and network check are both
            // cancelled and the title is forwarded as "recvTitle".
            mUiHandler.removeCallbacks(timeoutRunnable);
            sendCmd("recvTitle", title);
            LogX.e(TAG, "recvTitle", title);
            cancelNetworkAccessAbilityCheck();
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            mCurrentIcon = icon;
            sendCmd("recvIcon", "");
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Protocol messages are consumed and not logged; anything else is logged with level
            // and line and passed to the parent.
            if (processConsoleMessage(consoleMessage.message()))
                return true;
            else {
                LogX.e(TAG, "console", consoleMessage.message(), consoleMessage.messageLevel(), consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(!mProgressHooked && newProgress > 0){
                mProgressHooked = true;
            }
            super.onProgressChanged(view, newProgress);

            // Progress goes out as a decimal string, e.g. 45 becomes "45".
            sendCmd("updateProgress", "" + newProgress);
        }


        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size FrameLayout serves as the video loading view, so nothing visible
            // appears while video buffers.
            FrameLayout layout = new FrameLayout(AppWebview.this.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return layout;
        }
    }

    private DrawingCacheListener mDrawingCacheListener;

    /**
     * Each constructor runs addChromeResourceIfNeeded before init, so settings, clients and the
     * bridge are applied whichever constructor inflates the view.
     */
    public AppWebview(Context context) {
        super(context);
        WebViewResourceHelper.addChromeResourceIfNeeded(context);
        init();
    }

    public AppWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebViewResourceHelper.addChromeResourceIfNeeded(context);
        init();
    }

    public AppWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WebViewResourceHelper.addChromeResourceIfNeeded(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Scripts, DOM storage and databases are on; file access is allowed but file URLs cannot
        // read other files or origins.
        settings = this.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // User agent comes from UAManager and is remembered for setUA.
        mUa = UAManager.INSTANCE.getUA();
        settings.setUserAgentString(mUa);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // App cache goes under the app cache directory, capped at 1024 * 1024 * 32 = 33,554,432
        // bytes.
        settings.setAppCachePath(this.getContext().getCacheDir() + "/webview/");
        settings.setAppCacheMaxSize(1024 * 1024 * 32); // 32

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From API 21, https pages cannot load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setSavePassword(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Text zoom is fixed at 100 percent; pinch zoom works but the on-screen zoom buttons stay
        // hidden.
        settings.setTextZoom(100);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollbarOverlay(true);
        setHorizontalScrollBarEnabled(true);

        setWebViewClient(new InterestWebViewClient());
        mWebviewChromeClient = new MyWebviewChromeClient(getContext());
        setWebChromeClient(mWebviewChromeClient);
        setDownloadListener(downloadListener);
        // This static switch enables remote debugging for every WebView in the process, not only
        // this one.
        setWebContentsDebuggingEnabled(true);
        // Handler binds to the constructing thread's Looper, so timers and color picks run on that
        // thread; the view should be built on the UI thread.
        mUiHandler = new Handler();

        // WebBridge is exposed to page scripts as window.xaapp.
        addJavascriptInterface(new WebBridge(this), "xaapp");
    }

    public void setUA(String ua) {
        // Compares against the UA set in init, not the last value passed in, so repeating a
        // different UA reapplies it each time.
        if (!ua.equals(mUa))
            getSettings().setUserAgentString(ua);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setCmdListener(CmdListener l) {
        cmdListener = l;
    }

    public void setPageLoadedListener(PageLoadListener listener){
        mPageLoadedListener = listener;
    }

    public void setNewLinkListener(NewLinkListener newLinkListener) {
        mNewLinkListener = newLinkListener;
    }

    /**
     * Runs script through a javascript: URL via the overridden loadUrl; no timer is armed since it
     * is not http(s), but mProgressHooked is reset.
     */
    public void executeJs(String js){
        String url = "javascript:"+js;
        this.loadUrl(url);
    }

    /**
     * Command names sent here include loadError, recvTitle, recvIcon, updateProgress and
     * onRecvContentColor, plus any name a page sends via console or execute.
     */
    public interface CmdListener {
        public void onCmd(String cmd, String data, String extra);
    }

    public interface NewLinkListener{
        /**
         * Returns true when the listener handled the link, which stops this view from loading it.
         */
        boolean onNewLink(String url);
    }

    public interface PageLoadListener{
        void onWebPageStartLoad();
        void onWebPageLoaded();
        void onReload();
    }

    public interface DrawingCacheListener {
        void onDraw(Bitmap b);
    }

    /**
     * Builds {"url": ..., "reason": ...}; its string form is the data of every loadError command.
     */
    private JSONObject getErrorReason(String url, String reason) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("url", url);
            ret.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll calls the page's window.onscrollchange when defined, e.g. scrolling down
        // from 0 to 120 calls onscrollchange(0,120,0,0).
        mUiHandler.removeCallbacks(mScrollChangeRunnable);
        String exec = "if(window.onscrollchange){window.onscrollchange(" + l + "," + t + "," + oldl + "," + oldt + ")};";
        executeJs(exec);
    }

    private boolean processConsoleMessage(String msg) {
        // Expected form is "JXAPP@#@cmd@#@data@#@extra"; e.g. "JXAPP@#@share@#@hi@#@x" gives cmd
        // "share", data "hi", extra "x".
        if (msg.startsWith("JXAPP")) {
            String items[] = msg.split("@#@", 10);
            // Split is capped at 10 pieces and only pieces 1 to 3 are used; fewer than 4 pieces
            // means the message is not consumed and gets logged as normal console output.
            if (items.length >= 4) {
                String cmd = items[1];
                String data = items[2];
                String extra = items[3];
                if(cmdListener != null) cmdListener.onCmd(cmd, data, extra);
                // Consumed even when no listener is set, so protocol messages never reach the log.
                return true;
            }
        }

        return false;
    }

    @Override
    public void loadUrl(String url) {
        // Flags reset for any URL, including javascript: calls, but only http(s) loads update
        // mCurrentUrl and arm the timers.
        isPageCommitVisible = false;
        mProgressHooked = false;
        if(url.startsWith("http://")||url.startsWith("https://")){
            mCurrentUrl = url;
            mUiHandler.removeCallbacks(timeoutRunnable);
            mUiHandler.postDelayed(timeoutRunnable, TIME_OUT);
            startNetworkAccessAbilityCheck();
            doPreInj();
        }

        try {
            // Load failures thrown here are logged and swallowed so callers never see them.
            super.loadUrl(url);
        }catch(Exception e){
            LogX.printStacktrace(e);
        }

        LogX.d(TAG, "loading..", url);
    }

    private void doPreInj() {
        String script = "if(!window.isInnnnnnnjPre){var iid=window.setInterval(function(){" +
                "if(document.head){window.clearInterval(iid);" +
                "var s=document.createElement('script');s.src='//"
                + getCurrentHost() + "/jqinm-pre.js?id=" + System.currentTimeMillis() + "';document.head.appendChild(s);}" +
                "},1);" +
                "window.isInnnnnnnjPre=true;window.onscrollchange=function(l,t,ol,ot){console.log(l,t,ol,ot)};};";
    }

    @Override
    public void reload() {
        // loadUrl already arms the timers for http(s) URLs; the repost below replaces that with a
        // single timeout, and the listener learns of the reload through onReload.
        loadUrl(mCurrentUrl);
        mProgressHooked = false;
        if(mPageLoadedListener!=null)
            mPageLoadedListener.onReload();
        mUiHandler.removeCallbacks(timeoutRunnable);
        mUiHandler.postDelayed(timeoutRunnable, TIME_OUT);
        startNetworkAccessAbilityCheck();
    }

    private void startNetworkAccessAbilityCheck() {
        // Removing first ensures only one check is pending, timed from the latest load.
        mUiHandler.removeCallbacks(networkAccessAbilityRunnable);
        mUiHandler.postDelayed(networkAccessAbilityRunnable, CHECK_NETWORK_TIME);
    }

    private void cancelNetworkAccessAbilityCheck() {
        mUiHandler.removeCallbacks(networkAccessAbilityRunnable);
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    private void sendCmd(String cmd, String data) {
        // Sends a command with a null extra.
        if(cmdListener != null) cmdListener.onCmd(cmd, data, null);
    }

    public boolean onBackPressed() {
        // Closing full-screen content takes priority over history; false tells the host that
        // neither applied and it should handle back itself.
        if (currentCustomViewCallBack != null) {
            currentCustomViewCallBack.onCustomViewHidden();
            return true;
        }

        if (canGoBack()) {
            goBack();
            return true;
        }

        return false;
    }

    private DownloadListener downloadListener =
            new DownloadListener() {
                @Override
                public void onDownloadStart(
                        String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                }
            };

    private void filterCmd(String cmd, String data) {
        if (cmd.equals("refresh")) {
            loadUrl(mCurrentUrl);
        }
    }

    private void submitPageLoaded(){
        if(mPageLoadedListener != null)
            mPageLoadedListener.onWebPageLoaded();
    }

    private String getCurrentHost(){
        String host = mCurrentUrl.replace("http://", "").replace("https://", "");
        if(host.contains("/")){
            host = host.substring(0, host.indexOf("/"));
        }

        return host;
    }

    @Override
    public void stopLoading() {
        // Any Throwable from the platform stop is swallowed, so the timeout runnable and error
        // handler can call it freely.
        try{
            super.stopLoading();
        }catch (Throwable e){

        }
    }

    private Bitmap getViewBitmap(View view) {
        // Temporarily turns the drawing cache on and transparent, copies the result, then restores
        // the view's earlier cache flags and color.
        view.setDrawingCacheEnabled(true);
        view.clearFocus();
        view.setPressed(false);

        // 开始保留drawing cache
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor(); //获取当前的颜色
        view.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background is discarded so the rebuild uses the
        // transparent one.
        if (color != 0) {
            view.destroyDrawingCache(); // 释放drawing cache内存部分
        }

        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        // The cache can be null, for instance on a zero-size view; null is returned and the
        // listener receives it.
        if (cacheBitmap == null) {
            Log.e(TAG, "failed getViewBitmap(" + view + ")", new RuntimeException());
            return null;
        }
        // A copy is made because the cached bitmap is released by destroyDrawingCache just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // 销毁
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private Runnable pickWebColorRunnable = new Runnable() {
        @Override
        public void run() {
            setDrawingCacheEnabled(true);
            Bitmap b = getDrawingCache();
            if(b != null) {
                // Pixel (3,1) near the top-left corner is taken as the page color and sent as a
                // signed decimal int, e.g. opaque white is "-1".
                mCurrentContentColor = b.getPixel(3, 1);
            }
            setDrawingCacheEnabled(false);
            sendCmd("onRecvContentColor", mCurrentContentColor + "");
        }
    };

    public void setDrawingCacheListener(DrawingCacheListener listener){
        mDrawingCacheListener = listener;
    }

    @JavascriptInterface
    public void execute(String cmd, String data, String extra) {
        if(cmdListener!=null) cmdListener.onCmd(cmd, data, extra);
    }

    @Override
    public void destroy() {
        // The parent is destroyed first, then the chrome client releases its own resources.
        super.destroy();
        mWebviewChromeClient.destroy();
    }
}
