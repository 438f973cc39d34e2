/*
 * User record stored through Realm, with an id, a first name and an avatar path. The getters go
 * through the realmGet$ accessors, and isMyUserId compares the id with the user id held in app
 * settings.
 */
package com.galnelin.download.aentity;

import com.galnelin.download.MyApp;

import io.realm.RealmObject;
import io.realm.com_galnelin_download_aentity_UserEntityRealmProxyInterface;

public class UserEntity extends RealmObject implements com_galnelin_download_aentity_UserEntityRealmProxyInterface {

    public long id;
    public String first_name;
    public String avatar;

    public UserEntity() {
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public String getFirstName() {
        return realmGet$first_name();
    }

    public long getId() {
        return realmGet$id();
    }

    /**
     * Compares the decimal text of the id with the settings value. For example, id 42 becomes "42"
     * and matches only "42". When settings returns null, equals yields false.
     */
    public boolean isMyUserId() {
        return String.valueOf(realmGet$id()).equals(MyApp.getSettings().getUserId());

    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$first_name() {
        return first_name;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    public void realmSet$avatar(String value) {
        avatar = value;
    }

    public void realmSet$first_name(String value) {
        first_name = value;
    }

    public void realmSet$id(long value) {
        id = value;
    }

}
