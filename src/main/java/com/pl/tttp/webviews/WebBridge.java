/*
 * Exposes a JavaScript bridge to a WebView. Pages call invoke for native actions (sharing, a
 * version toast, a redraw) and appRequest to make HTTP requests through the app's Http client.
 * appRequest attaches the cookies stored for the request host and wraps the reply as JSON holding
 * data or errMsg plus statusCode. It merges any set-cookie header back into storage through
 * syncCookie, then hands the result to responseToWebview. responseToWebview posts to the main
 * thread and calls window.<callback>('...') with the JSON escaped into a single-quoted JavaScript
 * string. The WebView passed in must be an AppWebview, because appRequest casts it to read the
 * current page URL.
 */
package com.pl.tttp.webviews;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.base.sdkbaselib.log.LogX;
import com.base.sdkbaselib.network.Response;
import com.base.sdkbaselib.network.http.Http;
import com.base.sdkbaselib.network.http.ResponseListener;
import com.base.sdkbaselib.storage.StorageHelper;
import com.base.sdkbaselib.utils.ToastUtil;
import com.pl.tttp.PApp;
import com.pl.tttp.data.API;
import com.pl.tttp.share.ShareManager;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
    private static final String TAG = "WebBridge";
    static final String REFERER = "https://app.example/h5";

    private WebView mWebview;

    public WebBridge(WebView webView) {
        mWebview = webView;
    }

    @JavascriptInterface
    public void invoke(String mobile_action, String data, String callback) {
        // Actions are matched exactly. The two status bar actions and any unknown action do
        // nothing, and no callback is invoked from here.
        switch (mobile_action) {
            case "share":
                doShare(data);
                break;
            case "checkUpdate":
                checkUpdate(data);
                break;
            case "updateStatusBarColor":
                break;
            case "refreshDraw":
                refreshDraw(data);
                break;
            case "updateStatusBarHeight":
                break;
        }
    }

    @JavascriptInterface
    public void appRequest(final String url, final String method, final String headers_json, final String body_json, final String successCallback, final String failCallback) {
        LogX.e(TAG, url, method, headers_json, body_json, failCallback, successCallback);
        // Only the app's own H5 pages may send requests with the stored cookies.
        String pageHost = Uri.parse(((AppWebview) mWebview).getCurrentUrl()).getHost();
        // When the page host and the H5 host differ, the method returns without calling either
        // callback, so the page gets no answer.
        if (!TextUtils.equals(pageHost, Uri.parse(API.INSTANCE.getH5Url()).getHost())) return;
        // Headers from the page are copied first, so the Referer set next replaces any Referer the
        // page sent.
        LinkedHashMap<String, String> headers = fromJSON(headers_json);
        headers.put("Referer", REFERER);
        String host = Uri.parse(url).getHost();
        if (host != null) {
            // Cookies are keyed by the request host, not the page host, so each API host keeps its
            // own cookie string, maintained by syncCookie.
            String cookie = StorageHelper.getString("cookies", host);
            LogX.e(TAG, host, cookie);
            if (!TextUtils.isEmpty(cookie)) {
                headers.put("cookie", cookie);
            }
        }

        Http.INSTANCE.request(method, url, headers, fromJSON(body_json), null, null, new ResponseListener() {
            @Override
            public void onResponse(@NotNull Response response) {
                LogX.e(TAG, url, response.toString());
                if (response.isSuccess()) {
                    JSONObject json = new JSONObject();
                    try {
                        if (response.isSuccess()) {
                            String data = response.string();
                            if (data == null) data = "";
                            // The body is shaped by its first character: "[" gives a JSON array
                            // and "{" an object. A quoted string longer than two characters loses
                            // its quotes, e.g. "\"ok\"" becomes ok, while "\"\"" stays as two
                            // quote marks. Anything else is passed as plain text. Invalid JSON
                            // after "[" or "{" throws and lands in the catch below.
                            if (data.startsWith("[")) {
                                json.put("data", new JSONArray(data));
                            } else if (data.startsWith("{")) {
                                json.put("data", new JSONObject(data));
                            } else if (data.startsWith("\"") && data.endsWith("\"") && data.length() > 2) {
                                json.put("data", data.substring(1, data.length() - 1));
                            } else {
                                json.put("data", data);
                            }
                            json.put("statusCode", response.getCode());
                            responseToWebview(successCallback, json.toString());
                            // Cookies are saved only for successful responses, and only after the
                            // page has been answered.
                            syncCookie(url, response.getResponseHeader());
                        } else {
                            json.put("errMsg", response.getMsg());
                            json.put("statusCode", response.getCode());
                            responseToWebview(failCallback, json.toString());
                        }
                    } catch (Exception e) {
                        // Any failure while building the success reply, such as a body starting
                        // with "{" that is not valid JSON, is reported to failCallback with a
                        // fixed message and the HTTP status.
                        try {
                            json = new JSONObject();
                            json.put("errMsg", "json parse error with app");
                            json.put("statusCode", response.getCode());
                            responseToWebview(failCallback, json.toString());
                        } catch (Exception t) {
                        }
                    }
                } else {
                    // Failed responses pass the library's message and status code to failCallback.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("errMsg", response.getMsg());
                        json.put("statusCode", response.getCode());
                        responseToWebview(failCallback, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Acts only when the header map has a set-cookie entry and the URL has a host. Any error is
     * swallowed, so the reply already posted to the page is unaffected.
     */
    private void syncCookie(String url, LinkedHashMap<String, String> header) {
        String cookie = header.get("set-cookie");
        try {
            String host = Uri.parse(url).getHost();
            if (host != null) {
                if (header.containsKey("set-cookie")) {
                    LogX.e(TAG,"savecookie",host,cookie);
                    // Merged by name into the host's stored cookies, so earlier ones are kept.
                    LinkedHashMap<String, String> cookies = new LinkedHashMap<>();
                    // Stored pairs come first and new pairs after. put keeps a name's first
                    // position but takes the later value, so stored "a=1; b=2" plus set-cookie
                    // "b=3" yields "a=1; b=3". The name is the text before the first "=".
                    for (String pair : (StorageHelper.getString("cookies", host) + ";" + cookie).split(";")) {
                        if (!pair.trim().isEmpty()) cookies.put(pair.split("=")[0].trim(), pair.trim());
                    }
                    StorageHelper.putString("cookies", host, TextUtils.join("; ", cookies.values()));
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Each top-level value is read with getString, so numbers and nested objects arrive as their
     * text. On null or invalid input the exception is logged, and the map holds whatever was read
     * before it, usually nothing.
     */
    public LinkedHashMap<String, String> fromJSON(final String data) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator iter = json.keys(); iter.hasNext(); ) {
                String key = (String) iter.next();
                String value = json.getString(key);
                map.put(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return map;
    }

    private void checkUpdate(String data) {
        // Only shows the installed version name, channel and build id in a toast; no server is
        // contacted and data is ignored.
        String msg = "已经是新版本\n" + PApp.appVerName + " p:2.3 c:" + PApp.channel + " b" + PApp.buildId;
        ToastUtil.show(mWebview.getContext().getApplicationContext(), msg);
    }

    private void refreshDraw(String data) {
        // postInvalidate schedules a redraw without having to be on the UI thread.
        mWebview.postInvalidate();
    }

    private void doShare(String data) {
        // Expects JSON with a title field, whose text is passed to ShareManager. A missing field
        // or bad JSON is logged, and nothing is shared.
        try {
            JSONObject object = new JSONObject(data);
            String text = object.getString("title");
            ShareManager.INSTANCE.shareWithSystem(mWebview.getContext(), text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void responseToWebview(String callback, String data) {
        // WebView calls must run on the main thread, but this is reached from the network
        // listener, so the script is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //注意：转义引号，防止在js中不能正常解析
                String burl = (data == null ? "null" : data).replaceAll("\n", "");
                burl = burl.replace("\\", "\\\\");

                burl = burl.replaceAll("\\'", "\\\\'");
                burl = burl.replaceAll("\\\"", "\\\\\"");
                burl = burl.replaceAll("'", "\\'");

                // The callback name is inserted as given, so it must name a function on window;
                // the script's return value is ignored.
                mWebview.evaluateJavascript("window." + callback + "('" + burl + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }
}
