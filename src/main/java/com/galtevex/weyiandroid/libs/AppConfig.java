package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class AppConfig {

    /**
     * This is read once, when the class loads.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * These paths are fixed from the external storage root at class load. The directory ends in
     * "/" so file names can be appended directly.
     */
    public static final String downloadDirectory = Environment.getExternalStorageDirectory().toString() + "/Weyi-Downloaded/";
    public static final String customerLogFile = Environment.getExternalStorageDirectory() + "/weyiCUSTOMER.log";
    public static final String providerLogFile = Environment.getExternalStorageDirectory() + "/weyiPROVIDER.log";
    public static final String customerDumpFile = Environment.getExternalStorageDirectory() + "/weyiCUSTOMERDUMP.log";
    public static final String providerDumpFile = Environment.getExternalStorageDirectory() + "/weyiPROVIDERDUMP.log";

    /**
     * A debug build is recognised only by a ".debug" package-name suffix, e.g.
     * "com.example.app.debug".
     */
    public static boolean isDebugBuild(Context ctx){
        String appId = ctx.getPackageName();
        return (appId != null && appId.endsWith(".debug"));
    }

}
