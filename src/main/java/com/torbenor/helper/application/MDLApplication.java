/*
 * Application subclass that publishes itself and app-wide settings through static fields and
 * getters. onCreate must run before the getters that depend on it. It stores the instance, reads
 * the base URL from a string resource and loads the package info behind the version getters. It
 * then registers the receiver for "APP_BACK_FROM_BACKGROUND", pre-initialises analytics, and
 * configures AppConfig with the numeric app id. Until the package info is loaded, the version
 * getters return fixed defaults.
 */
package com.torbenor.helper.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torbenor.helper.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.config.AppConfig;

public class MDLApplication extends Application {
    public static MDLApplication instance;
    public static String appName = "Android YoDrum";
    public static String baseUrl;
    public static String appType = "2";
    public static String appId = "5";
    public static String channelId = "4";
    public static PackageInfo packageInfo = null;

    public BroadcastReceiver backgroundReceiver;

    /**
     * Returns "" when any step throws, including before onCreate has set the instance.
     */
    public static String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String getAppType() {
        return appType;
    }

    /**
     * Returns 2 when the locale's language code ends with "zh", otherwise 1. It reads instance, so
     * it needs onCreate to have run.
     */
    public static int getLanguageType() {
        int languageType;
        String language = instance.getResources().getConfiguration().locale.getLanguage();

        if (language.endsWith("zh"))
            languageType = 2;
        else
            languageType = 1;

        return languageType;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static int getVersionCode() {
        if (null != packageInfo) {
            return packageInfo.versionCode;
        }

        // The default 10000 goes through formatVersion as "1.0.0", which matches the default of
        // getVersionName.
        return 10000;
    }

    /**
     * Splits the code into groups of 10000 and 100 without zero padding; for example 10203 gives
     * 1, 203, 2 and 3, which yields "1.2.3".
     */
    public static String formatVersion(int v) {
        int bigV = v / 10000;
        int smallV = v % 10000;
        int smallVMiddle = smallV / 100;
        int smallVLower = smallV % 100;
        return bigV + "." + smallVMiddle + "." + smallVLower;
    }

    public static String getVersionName() {
        if (null != packageInfo) {
            return packageInfo.versionName;
        }

        return "1.0.0";
    }

    public static MDLApplication getInstance() {
        return instance;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * The server base without its trailing slash, so that absolute paths such as "/advert/x.png"
     * can be appended.
     */
    public static String getServerUrl() {
        // Removes the last character unconditionally, so baseUrl must be set and non-empty. A base
        // such as "host/" becomes "host".
        return baseUrl.substring(0, baseUrl.length() - 1);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public final void registerBackgroundReceiver() {
        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Registers through the stored instance, so onCreate must assign instance before calling
        // this. The receiver's onReceive is empty.
        getInstance().registerReceiver(backgroundReceiver, new IntentFilter("APP_BACK_FROM_BACKGROUND"));
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent, "com.torbenor.broadcast.permission");
    }

    public final void initUmeng() {
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "youlepu-android");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because registerBackgroundReceiver and the static getters read instance.
        instance = this;
        baseUrl = getString(R.string.label_app);

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        registerBackgroundReceiver();
        initUmeng();
        // parseInt turns appId "5" into 5; a non-numeric appId would throw a NumberFormatException
        // here.
        AppConfig.instance.configure(Integer.parseInt(getAppId()), true, 2, true, "");
    }
}
