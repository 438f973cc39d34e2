/*
 * Builds one Realm configuration per manager and opens the default Realm with it, using schema
 * version 1 and this object as the migration. The migration callback only logs the old and new
 * versions.
 */
package com.galnelin.download.config;

import android.content.Context;
import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public final class RealmManager extends BaseService implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Logs the version pair, e.g. "migrate:0  1", and changes no schema.
        Log.d(this.logTag, "migrate:" + oldVersion + "  " + newVersion);
    }

    /**
     * Built once and then reused, so every openRealm call on this manager sets the same
     * configuration object.
     */
    private RealmConfiguration buildConfig() {
        if (this.isNull(this.realmConfig)) {
            RealmConfiguration.Builder rc = new RealmConfiguration.Builder();
            rc.name(realmFileName);

            rc.schemaVersion(1L);
            rc.migration(this);

            rc.deleteRealmIfMigrationNeeded();
            this.realmConfig = rc.build();
        }
        return this.realmConfig;
    }

    public RealmManager(Context context) {
    }

    /**
     * Each call runs Realm.init and resets the default configuration before returning a new
     * instance. The caller owns that instance and must close it, as BaseFragment.onDestroy does.
     */
    public Realm openRealm(Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(this.buildConfig());
        Realm realm = Realm.getDefaultInstance();

        return realm;
    }

    private static String realmFileName = "newapp13.realm";
    private RealmConfiguration realmConfig;
}
