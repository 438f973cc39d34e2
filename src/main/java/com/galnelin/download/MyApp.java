/*
 * Builds one instance of each shared helper in onCreate and hands them out through static getters,
 * so any class can reach them without a Context. It also records the time zone, language and
 * device model at start-up. The public static fields are plain shared slots that screens and
 * requests read and write directly, with no locking. Every getter returns null until onCreate has
 * run, so a helper must not be fetched from code that runs before the Application is created.
 */
package com.galnelin.download;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.galnelin.download.aentity.ManualActionsEntity;
import com.galnelin.download.aentity.ManualEntity;
import com.galnelin.download.aentity.SpecialOfferActionsEntity;
import com.galnelin.download.aentity.SpecialOfferEntity;
import com.galnelin.download.config.AppPreferences;
import com.galnelin.download.config.DeviceInfo;
import com.galnelin.download.config.RealmManager;
import com.galnelin.download.config.TaskQueue;
import com.galnelin.download.view.ViewHelper;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Creates the app-wide helpers once and holds the state the screens and requests share.
 */
public class MyApp extends Application {
    /**
     * Starts as an empty array rather than null, so a reader can iterate over it before the
     * manuals answer arrives; the other object fields stay null until something sets them.
     */
    public static ManualEntity[] manualEntries = new ManualEntity[0];
    public static ManualActionsEntity[] manualActions;
    public static SpecialOfferEntity specialOffer;
    public static SpecialOfferActionsEntity[] specialOfferActions;
    /**
     * Holds "0" until another part of the app replaces it.
     */
    public static String deviceId = "0";
    public static boolean homeOpened;
    public static int progressIndex;
    public static boolean isAnalyticsEnabled = true;
    public static Uri deepLinkUri;
    public static String advertisingId;
    public static String campaign;
    public static Integer launchCount;
    public static String timeZoneId;
    public static String languageCode;
    public static String deviceModel;
    public static boolean isEmulator;
    public static String installReferrer;
    public static JSONObject conversionData;
    public static JSONObject installData;

    private static MyApp instance;
    private static AppPreferences settings;
    private static DeviceInfo deviceInfo;
    private static TaskQueue flowController;
    private static RealmManager dataStore;
    private static ViewHelper viewHelper;
    private int selectedTab;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers are built, so a helper constructor that calls
        // getAppContext() already gets this context.
        instance = this;
        settings = new AppPreferences(this);
        deviceInfo = new DeviceInfo(this);
        flowController = new TaskQueue();
        dataStore = new RealmManager(this);
        viewHelper = new ViewHelper(this);
        FacebookSdk.sdkInitialize(this);
        // Read once per process, so a time zone or language change made while the process lives
        // does not reach these fields.
        timeZoneId = TimeZone.getDefault().getID();
        languageCode = Locale.getDefault().getLanguage();
        deviceModel = Build.MODEL;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * The same object as getInstance(), typed as a Context for callers that only need one.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static AppPreferences getSettings() {
        return settings;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static TaskQueue getFlowController() {
        return flowController;
    }

    public static RealmManager getDataStore() {
        return dataStore;
    }

    public static ViewHelper getViewHelper() {
        return viewHelper;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
}
