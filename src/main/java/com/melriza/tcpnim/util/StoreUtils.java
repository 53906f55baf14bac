/*
 * Holds one app-wide SharedPreferences file and its editor in static fields, which savePublic
 * opens and seeds. savePublic has to run before any getter or setter; until then both fields are
 * null, and only hasUserId catches the resulting NullPointerException.
 */
package com.melriza.tcpnim.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class StoreUtils {
    public static SharedPreferences mAPSharedPreferences;
    public static SharedPreferences.Editor mAPSharedPreferencesEd;
    /**
     * Name of the preference file; changing it opens a different file, leaving values stored under
     * the old name unread.
     */
    public static String Storage = "kefuMedia";
    public static boolean isPkg = false;

    /**
     * 动态获取版本名称
     */
    public static String getAppVersionName(Context context) {
        // Starts empty so a failed package lookup falls through to return an empty name.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Each call overwrites these four keys, so a businessSeq or isFirstEnter written earlier is
     * reset to an empty string and "true".
     */
    public static void savePublic(Context mContext) {
        mAPSharedPreferences = mContext.getSharedPreferences(Storage, Context.MODE_PRIVATE);
        mAPSharedPreferencesEd = mAPSharedPreferences.edit();
        mAPSharedPreferencesEd.putString("deviceType", "2");
        String versionName = getAppVersionName(mContext);
        mAPSharedPreferencesEd.putString("currenVersion", versionName);
        mAPSharedPreferencesEd.putString("businessSeq", "");
        mAPSharedPreferencesEd.putString("isFirstEnter", "true");
        mAPSharedPreferencesEd.commit();
    }

    /**
     * userId 为空或尚未初始化时返回 true
     */
    public static boolean hasUserId() {
        try {
            return "".equals(mAPSharedPreferences.getString("userId", "")) ? true : false;
        } catch (NullPointerException e) {
            return true;
        }
    }

    public static void setStringData(String key, String value) {
        // Each setter commits at once, so every call is a synchronous disk write.
        mAPSharedPreferencesEd.putString(key, value);
        mAPSharedPreferencesEd.commit();
    }

    public static String getStringData(String name) {
        return mAPSharedPreferences.getString(name, "");
    }

    public static void setBooleanData(String key, boolean value) {
        mAPSharedPreferencesEd.putBoolean(key, value);
        mAPSharedPreferencesEd.commit();
    }

    /**
     * Both boolean getters read the same way and differ only in the default returned when the key
     * is absent: false here, true in getTrueData.
     */
    public static Boolean getFalseData(String name) {
        return mAPSharedPreferences.getBoolean(name, false);
    }

    public static Boolean getTrueData(String name) {
        return mAPSharedPreferences.getBoolean(name, true);
    }
}
