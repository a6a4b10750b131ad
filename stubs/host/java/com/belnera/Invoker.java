// Stand-in for the host app that loads this plug-in (plug-in mode): the entry MainConnector
// finds by name. Its own values come from stubs/host/sysinfo.json, or the file that the system
// property host.sysinfo names. It keeps what it was handed (calls, updatedPluginPath) as the real
// host would act on it: installing a plug-in or setting up its ad SDK is not rebuilt here.
package com.belnera;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import stubs.host.HostAdNative;

public class Invoker {
    /** The set-up and update calls the host got, in order, each with its parameters. */
    public static final List<String> calls = new ArrayList<>();
    public static final Map<String, HashMap<String, Object>> lastParams = new HashMap<>();
    public static String updatedPluginPath;

    public static void request(String method, HashMap<String, Object> param, ObjectResultListener listener) {
        try {
            switch (method) {
                case "getSysInfo":
                    String file = System.getProperty("host.sysinfo", "stubs/host/sysinfo.json");
                    listener.onResult(0, null, new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
                    break;
                case "requestPermission":
                    boolean granted = true;
                    for (String permission : ((String) param.get("permissions")).split(",")) {
                        granted &= application().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    }
                    listener.onResult(0, null, granted);
                    break;
                case "updatePlugin":
                    record(method, param);
                    updatedPluginPath = (String) param.get("filePath");
                    listener.onResult(0, null, null);
                    break;
                default:
                    listener.onResult(-1, "unknown method " + method, null);
            }
        } catch (Exception e) {
            listener.onResult(-1, e.toString(), null);
        }
    }

    public static Object requestSync(String method, HashMap<String, Object> param) {
        switch (method) {
            case "getApplication":
                return application();
            case "F":
            case "initCAd":
                record(method, param);
                return null;
            case "getCTan":
                return new HostAdNative(application());
            default:
                return null;
        }
    }

    private static void record(String method, HashMap<String, Object> param) {
        calls.add(method);
        lastParams.put(method, param);
    }

    private static Application application() {
        return ActivityThread.currentApplication();
    }
}
