// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

public interface com_galnelin_download_aentity_UserEntityRealmProxyInterface {
    String realmGet$avatar();
    String realmGet$first_name();
    long realmGet$id();
    void realmSet$avatar(String value);
    void realmSet$first_name(String value);
    void realmSet$id(long value);
}
