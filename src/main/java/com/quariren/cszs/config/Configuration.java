/*
 * Holds app-wide settings as mutable static fields that any class reads and writes directly.
 * Storage paths are fixed when the class is first loaded. The session id is not held in a field:
 * each call to getSID or setSID goes through ShareUtil under the key "sid".
 */
package com.quariren.cszs.config;

import android.graphics.Color;
import android.os.Environment;

import com.quariren.cszs.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置文件<br />
 * <p/>
 */
public class Configuration {
    public static float DENSITY;
    public static int SCWIDTH;
    public static int TOPADVSLEEPTIME = 3000;
    public static String ACC = "";
    public static String ABOUT_US = "";
    public static String servicetel = "";
    public static String GUIDE = "";
    public static String protocol = "";
    public static String APPV = "";
    public static String DT = "2";

    public static String CURRENTCITY = "3210";
    public static String CURRENTAN = "";
    public static String LOCALCITY = "3210";
    public static String LOCALAN = "";
    public static String CURRENTFAN = "";
    public static String SPID = "";

    /**
     * Reads through ShareUtil on every call rather than caching the value.
     */
    public static String getSID() {
        return ShareUtil.get("sid");
    }

    public static void setSID(String sid) {
        ShareUtil.set("sid", sid);
    }

    public static int ColorStyle = Color.rgb(255, 149, 1);

    public static Map<String, String> ICONLIST = new HashMap<String, String>();

    /**
     * Built from the external storage path when the class initialises; APP_DIR and HEAD_DIR are
     * nested beneath it, each ending in a slash so file names can be appended.
     */
    public static final String ROOT_DIR = Environment
            .getExternalStorageDirectory() + "/";
    public final static String APP_DIR = ROOT_DIR + "mckn/";
    public final static String HEAD_DIR = APP_DIR + "head/";

}
