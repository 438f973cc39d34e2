/*
 * Chat message stored through Realm that also caches display values derived from its text, time
 * and sender. generateFields or set fills those cached fields, and most getters then read them
 * instead of recomputing. Media getters build URLs by prefixing stored paths with
 * TaskQueue.mediaBaseUrl. Comparator orders messages by time. DiffCallback lets DiffUtil match
 * list items by id and compare their stored fields. The other methods read and write fields
 * through the realmGet$/realmSet$ accessors rather than directly.
 */
package com.galnelin.download.aentity;

import androidx.recyclerview.widget.DiffUtil;

import com.galnelin.download.MyApp;
import com.galnelin.download.config.TaskQueue;

import io.realm.RealmObject;
import io.realm.com_galnelin_download_aentity_MessageEntityRealmProxyInterface;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MessageEntity extends RealmObject implements Serializable, com_galnelin_download_aentity_MessageEntityRealmProxyInterface {

    private long id;
    private String text;
    private UserEntity user;
    private long chat_id;

    /**
     * Copies of sender data plus cached display strings. They change only through generateFields,
     * set or their setters, so replacing user alone leaves them stale.
     */
    private long user_id;
    private long time;
    private String image;
    private String video;
    private String avatar;
    private boolean mIsMyMsg;
    private String text_as_html;
    private String mDate;
    private String first_name;

    public MessageEntity() {
    }


    /**
     * Recomputes every cached field from text, time and user, so call it after those three are set
     * and again whenever they change. The user must be non-null, or the first user access throws
     * NullPointerException.
     */
    public void generateFields() {
        realmSet$text_as_html(MyApp.getFlowController().processTags(realmGet$text()));
        // Cached short form without the year, for example "05.03", unlike getDate, which formats
        // on each call with "dd.MM.yy".
        realmSet$mDate(MyApp.getDeviceInfo().formatSeconds(realmGet$time(), "dd.MM"));
        realmSet$avatar(realmGet$user().getAvatar());
        realmSet$user_id(realmGet$user().getId());
        realmSet$first_name(realmGet$user().getFirstName());
        realmSet$mIsMyMsg(realmGet$user().isMyUserId());
    }

    /**
     * Built on each call by prefixing the stored avatar path with TaskQueue.mediaBaseUrl; only the
     * relative path is persisted.
     */
    public String getAvatarUrl() {
        return TaskQueue.mediaBaseUrl + realmGet$avatar();
    }

    public long getChatId() {
        return realmGet$chat_id();
    }

    public String getDate() {
        return MyApp.getDeviceInfo().formatSeconds(realmGet$time(), "dd.MM.yy");
    }

    /**
     * Returns the cached "dd.MM" string, which stays null until generateFields or set has run.
     */
    public String getDateWithLocale() {
        return realmGet$mDate();
    }

    public String getFirst_name() {
        return realmGet$first_name();
    }

    public long getId() {
        return realmGet$id();
    }

    public String getImageUrl() {
        return TaskQueue.mediaBaseUrl + realmGet$image();
    }

    public String getMessageAsHtml() {
        return realmGet$text_as_html();
    }

    public String getText() {
        return realmGet$text();
    }

    /**
     * Formats the stored time as hours and minutes, for example "14:05", on every call.
     */
    public String getTime() {
        return MyApp.getDeviceInfo().formatSeconds(realmGet$time(), "HH:mm");
    }

    public long getTimestamp() {
        return realmGet$time();
    }


    /**
     * Reads the id through the user object instead of the cached user_id field, so it throws when
     * user is null and can differ from user_id if the cache is stale.
     */
    public long getUserId() {
        return realmGet$user().realmGet$id();
    }

    public String getVideoUrl() {
        return TaskQueue.mediaBaseUrl + realmGet$video();
    }

    /**
     * Only null counts as absent; an empty string still reports an image and yields the bare base
     * URL.
     */
    public boolean isImageExists() {
        return !(realmGet$image() == null);
    }

    public boolean isMyMessage() {
        return realmGet$mIsMyMsg();
    }

    public boolean isVideoExists() {
        return !(realmGet$video() == null);
    }

    /**
     * Copies the content fields from messageEntity but attaches userEntity as the user; id is not
     * copied, so this object keeps its identity. first_name, avatar and user_id come from
     * messageEntity's own user, while mIsMyMsg comes from userEntity, so both users must be
     * non-null.
     */
    public void set(MessageEntity messageEntity, UserEntity userEntity) {
        realmSet$text(messageEntity.realmGet$text());
        realmSet$user(userEntity);
        realmSet$chat_id(messageEntity.realmGet$chat_id());
        realmSet$time(messageEntity.realmGet$time());
        realmSet$image(messageEntity.realmGet$image());
        realmSet$video(messageEntity.realmGet$video());


        realmSet$first_name(messageEntity.realmGet$user().getFirstName());
        realmSet$avatar(messageEntity.realmGet$user().getAvatar());

        realmSet$user_id(messageEntity.realmGet$user().getId());

        realmSet$mIsMyMsg(userEntity.isMyUserId());
        realmSet$text_as_html(MyApp.getFlowController().processTags(messageEntity.realmGet$text()));
        // Uses this object's time, which is valid only because it was copied from messageEntity a
        // few steps earlier.
        realmSet$mDate(MyApp.getDeviceInfo().formatSeconds(realmGet$time(), "dd.MM"));
    }

    /**
     * A long cannot be null, so zero or a negative value counts as unset. For example, chat_id 0
     * becomes 42 after setChatIdIfNull(42), while an existing 7 is kept.
     */
    public void setChatIdIfNull(long chat_id) {
        if (realmGet$chat_id() <= 0) {
            realmSet$chat_id(chat_id);
        }
    }

    @Override
    public String toString() {
        return "MessageEntity{" +
                "id=" + realmGet$id() +
                ", text='" + realmGet$text() + '\'' +
                ", user=" + realmGet$user() +
                ", chat_id=" + realmGet$chat_id() +
                ", user_id=" + realmGet$user_id() +
                ", time=" + realmGet$time() +
                ", image='" + realmGet$image() + '\'' +
                ", video='" + realmGet$video() + '\'' +
                ", avatar='" + realmGet$avatar() + '\'' +
                ", mIsMyMsg=" + realmGet$mIsMyMsg() +
                ", text_as_html='" + realmGet$text_as_html() + '\'' +
                ", mDate='" + realmGet$mDate() + '\'' +
                ", first_name='" + realmGet$first_name() + '\'' +
                '}';
    }


    /**
     * Sorts ascending by time. For lhs 100 and rhs 50 the difference is 50, so it returns 1 and
     * lhs sorts after rhs. INSTANCE is shared because the comparator holds no state.
     */
    public static class Comparator implements java.util.Comparator<MessageEntity> {
        public final static MessageEntity.Comparator INSTANCE = new MessageEntity.Comparator();

        @Override
        public int compare(MessageEntity lhs, MessageEntity rhs) {
            long timeDiff = lhs.realmGet$time() - rhs.realmGet$time();
            if (timeDiff > 0) {
                return 1;
            }
            if (timeDiff == 0) {
                return 0;
            }
            return -1;
        }
    }


    /**
     * Holds both lists by reference, so neither may change while DiffUtil is running the
     * comparison.
     */
    public static class DiffCallback extends DiffUtil.Callback {

        private final List<MessageEntity> oldList;
        private final List<MessageEntity> newList;

        public DiffCallback(List<MessageEntity> oldList, List<MessageEntity> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final MessageEntity old = oldList.get(oldItemPosition);
            final MessageEntity aNew = newList.get(newItemPosition);

            if (!Objects.equals(old.realmGet$text(), aNew.realmGet$text())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$user(), aNew.realmGet$user())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$chat_id(), aNew.realmGet$chat_id())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$user_id(), aNew.realmGet$user_id())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$time(), aNew.realmGet$time())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$image(), aNew.realmGet$image())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$video(), aNew.realmGet$video())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$avatar(), aNew.realmGet$avatar())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$mIsMyMsg(), aNew.realmGet$mIsMyMsg())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$text_as_html(), aNew.realmGet$text_as_html())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$mDate(), aNew.realmGet$mDate())) {
                return false;
            }
            if (!Objects.equals(old.realmGet$first_name(), aNew.realmGet$first_name())) {
                return false;
            }
            return true;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final MessageEntity old = oldList.get(oldItemPosition);
            final MessageEntity aNew = newList.get(newItemPosition);
            return old.getId() == aNew.getId();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

    }

    public int getAvatarImageUrl() {
        return 0;

    }

    /**
     * The realmGet$/realmSet$ pairs are plain field reads and writes implementing the proxy
     * interface; the public getters and set go through them.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public long realmGet$chat_id() {
        return chat_id;
    }

    @Override
    public String realmGet$first_name() {
        return first_name;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$mDate() {
        return mDate;
    }

    @Override
    public boolean realmGet$mIsMyMsg() {
        return mIsMyMsg;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$text_as_html() {
        return text_as_html;
    }

    @Override
    public long realmGet$time() {
        return time;
    }

    @Override
    public UserEntity realmGet$user() {
        return user;
    }

    @Override
    public long realmGet$user_id() {
        return user_id;
    }

    @Override
    public String realmGet$video() {
        return video;
    }

    public void realmSet$avatar(String value) {
        avatar = value;
    }

    public void realmSet$chat_id(long value) {
        chat_id = value;
    }

    public void realmSet$first_name(String value) {
        first_name = value;
    }

    public void realmSet$id(long value) {
        id = value;
    }

    public void realmSet$image(String value) {
        image = value;
    }

    public void realmSet$mDate(String value) {
        mDate = value;
    }

    public void realmSet$mIsMyMsg(boolean value) {
        mIsMyMsg = value;
    }

    public void realmSet$text(String value) {
        text = value;
    }

    public void realmSet$text_as_html(String value) {
        text_as_html = value;
    }

    public void realmSet$time(long value) {
        time = value;
    }

    public void realmSet$user(UserEntity value) {
        user = value;
    }

    public void realmSet$user_id(long value) {
        user_id = value;
    }

    public void realmSet$video(String value) {
        video = value;
    }
}
