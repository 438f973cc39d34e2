/*
 * Common base for helper objects: null and blank checks, local broadcasts sent through the
 * application context so that receivers registered with LocalBroadcastManager, such as an
 * activity's ApiReceiver, can hear them, and a Realm opened on first use and then kept per helper.
 */
package com.galnelin.download.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnelin.download.MyApp;

import io.realm.Realm;

public abstract class BaseHelper {
    public static String emptyString = "";
    public static boolean defaultFlag = true;
    public static long sentinelLong = -33333L;
    public static int sentinelInt = -333;
    private Realm realmInstance;
    /**
     * Built from the runtime subclass name, so each helper logs under its own class.
     */
    protected final String logTag = "R_O_" + getClass().getSimpleName();

    protected boolean isNotNull(Object param) {
        return !isNull(param);
    }

    protected boolean isNotBlank(String param) {
        return !isBlank(param);
    }

    protected boolean isNotNullString(String param) {
        return !isNullString(param);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Uses the application context rather than any activity, so a helper can broadcast without
        // holding a screen.
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Blank means null or exactly equal to emptyString; a string of only spaces counts as not
     * blank.
     */
    protected boolean isBlank(String param) {
        if (isNullString(param)) {
            return true;
        }
        if (emptyString.equals(param)) {
            return true;
        }
        return false;
    }

    // Lazily opens the Realm instance on first use.
    protected final Realm getRealm() {
        // The Realm is cached in this instance only, so separate helper objects each open their
        // own.
        Realm rlm = this.realmInstance;
        if (rlm == null) {
            rlm = MyApp.getDataStore().openRealm(MyApp.getAppContext());
            this.realmInstance = rlm;
        }
        return rlm;
    }

    protected void sendBroadcastWithExtras(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(intent);
    }

    protected boolean isNull(Object object) {
        return object == null;
    }

    protected boolean isNullString(String str) {
        return str == null;
    }
}
