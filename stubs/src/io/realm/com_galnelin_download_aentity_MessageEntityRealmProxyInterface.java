// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

import com.galnelin.download.aentity.UserEntity;

public interface com_galnelin_download_aentity_MessageEntityRealmProxyInterface {
    String realmGet$avatar();
    long realmGet$chat_id();
    String realmGet$first_name();
    long realmGet$id();
    String realmGet$image();
    String realmGet$mDate();
    boolean realmGet$mIsMyMsg();
    String realmGet$text();
    String realmGet$text_as_html();
    long realmGet$time();
    UserEntity realmGet$user();
    long realmGet$user_id();
    String realmGet$video();
    void realmSet$avatar(String value);
    void realmSet$chat_id(long value);
    void realmSet$first_name(String value);
    void realmSet$id(long value);
    void realmSet$image(String value);
    void realmSet$mDate(String value);
    void realmSet$mIsMyMsg(boolean value);
    void realmSet$text(String value);
    void realmSet$text_as_html(String value);
    void realmSet$time(long value);
    void realmSet$user(UserEntity value);
    void realmSet$user_id(long value);
    void realmSet$video(String value);
}
