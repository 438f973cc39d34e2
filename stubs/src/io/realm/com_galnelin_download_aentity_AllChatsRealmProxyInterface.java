// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

import com.galnelin.download.aentity.MessageEntity;

public interface com_galnelin_download_aentity_AllChatsRealmProxyInterface {
    String realmGet$alias();
    String realmGet$description();
    MessageEntity realmGet$fixed_message();
    boolean realmGet$have_access();
    long realmGet$id();
    String realmGet$image();
    MessageEntity realmGet$last_message();
    long realmGet$last_message_at();
    String realmGet$mLastMsgText();
    long realmGet$mPinnedMsgId();
    String realmGet$mPinnedMsgText();
    int realmGet$ordering();
    String realmGet$photo();
    String realmGet$subsCnt();
    String realmGet$subscribers_count();
    String realmGet$title();
    String realmGet$type();
    int realmGet$unread_messages_count();
    String realmGet$video();
    void realmSet$alias(String alias);
    void realmSet$description(String description);
    void realmSet$fixed_message(MessageEntity fixed_message);
    void realmSet$have_access(boolean have_access);
    void realmSet$id(long id);
    void realmSet$image(String image);
    void realmSet$last_message(MessageEntity last_message);
    void realmSet$last_message_at(long last_message_at);
    void realmSet$mLastMsgText(String mLastMsgText);
    void realmSet$mPinnedMsgId(long mPinnedMsgId);
    void realmSet$mPinnedMsgText(String mPinnedMsgText);
    void realmSet$ordering(int ordering);
    void realmSet$photo(String photo);
    void realmSet$subsCnt(String subsCnt);
    void realmSet$subscribers_count(String subscribers_count);
    void realmSet$title(String title);
    void realmSet$type(String type);
    void realmSet$unread_messages_count(int unread_messages_count);
    void realmSet$video(String video);
}
