// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

public interface com_galnelin_download_aentity_BookLikeEntityRealmProxyInterface {
    int realmGet$bookmaker_id();
    String realmGet$like_state_code();
    void realmSet$bookmaker_id(int book_id);
    void realmSet$like_state_code(String like_state_code);
}
