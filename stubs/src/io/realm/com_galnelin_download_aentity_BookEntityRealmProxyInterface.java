// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

public interface com_galnelin_download_aentity_BookEntityRealmProxyInterface {
    String realmGet$bonus();
    boolean realmGet$cupis();
    long realmGet$dislikes();
    int realmGet$id();
    String realmGet$image();
    long realmGet$likes();
    String realmGet$name();
    String realmGet$reliability();
    String realmGet$support();
    String realmGet$url();
    void realmSet$bonus(String bonus);
    void realmSet$cupis(boolean cupis);
    void realmSet$dislikes(long dislikes);
    void realmSet$id(int id);
    void realmSet$image(String image);
    void realmSet$likes(long likes);
    void realmSet$name(String name);
    void realmSet$reliability(String reliability);
    void realmSet$support(String support);
    void realmSet$url(String url);
}
