/*
 * Keeps an application context and a storage directory path, both set once by init, and wraps
 * typed SharedPreferences reads and writes addressed by preferences file name and key. init must
 * run before any get or put method, because each one dereferences the stored context. Writes go
 * through apply, so the new value is visible in memory at once and saved to disk in the
 * background. Getters return a fixed default when the key is absent: empty string, false or 0, or
 * a value the caller supplies.
 */
package com.base.sdkbaselib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class StorageHelper
{
    /**
     * Holds the application context rather than the caller's, so an Activity passed to init is not
     * retained.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Absolute path chosen by init, and empty until init runs.
     */
    private static String FILE_DIR = "";

    /**
     * Subdirectory name appended to whichever storage root init selects.
     */
    private static String DIR_NAME ="st_data";

    private static ConcurrentHashMap<String,JSONObject> dataMap=new ConcurrentHashMap<>();

    public static void init(Context context)
    {
        contextRef=new WeakReference<>(context.getApplicationContext());
        // Returns null when external storage is unavailable, which sends init to the fallback
        // branch.
        File rootFile= context.getExternalFilesDir(DIR_NAME+"/");
        if(rootFile!=null)
        {
            if(!rootFile.exists())
            {
                rootFile.mkdirs();
            }
            FILE_DIR = rootFile.getAbsolutePath();
        }
        else {
            // Fallback used when shared external storage is mounted: the path becomes the external
            // storage root, then the package name, then st_data.
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                File rootFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + context.getPackageName() + "/" + DIR_NAME+"/");
                try{
                    rootFile2.mkdirs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                FILE_DIR = rootFile2.getAbsolutePath();
            } else {
                // With no mounted storage, a fixed path is recorded and no directory is created.
                FILE_DIR = "/sdcard/" + DIR_NAME;
            }
        }
    }

    public static void preload(String fileName)
    {
        File f=new File(fileName);
        f.exists();
    }

    public static String getString( String name,
                                    String key) {
        // A missing entry yields an empty string.
        return contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Stages one key and applies it asynchronously, so calls in quick succession never block the
     * caller.
     */
    public static void putString( String name, String key, String value) {
        SharedPreferences settings = contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getBoolean( String name,
                                          String key) {
        // A missing key yields false, and a key stored under another type throws
        // ClassCastException from SharedPreferences.
        return contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBoolean( String name,
                                      String key,
                                      boolean defValue) {
        return contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }


    public static void putBoolean( String name, String key, boolean value) {
        SharedPreferences settings = contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key yields 0.
     */
    public static long getLong( String name,
                                      String key) {
        return contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void putLong( String name, String key, long value) {
        SharedPreferences settings = contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Delegates with a default of 0, so for example getInt("a", "k") on an empty file returns 0.
     */
    public static int getInt( String name,
                              String key) {
        return getInt(name,key,0);
    }

    public static int getInt( String name,
                              String key,int defValue) {
        return contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * The boxed Integer is unboxed when passed to putInt, so a null value throws
     * NullPointerException.
     */
    public static void putInt( String name, String key, Integer value) {
        SharedPreferences settings = contextRef.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
