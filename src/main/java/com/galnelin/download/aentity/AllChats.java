/*
 * Holds one chat list entry as a Realm model and turns its raw server fields into text for
 * display. Every public getter and setter goes through the realmGet$ and realmSet$ accessors, so a
 * managed Realm proxy that overrides those accessors sees the same calls. The derived fields
 * subsCnt, mLastMsgText and the pinned message pair stay unset until generateFields or set fills
 * them from the raw fields; both also strip the chat tag prefix from the title. DiffCallback
 * compares an old and a new list for a RecyclerView update, and Comparator sorts entries by their
 * ordering value.
 */
package com.galnelin.download.aentity;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import com.galnelin.download.MyApp;
import com.galnelin.download.base.BaseHelper;
import com.galnelin.download.config.TaskQueue;

import io.realm.RealmObject;
import io.realm.com_galnelin_download_aentity_AllChatsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;
import java.util.Objects;

/**
 * Implements the Realm proxy interface for this model, which declares the realmGet$ and realmSet$
 * accessors defined at the end of the class.
 */
public class AllChats extends RealmObject implements com_galnelin_download_aentity_AllChatsRealmProxyInterface {
    private long id;
    private String title;
    private String description;
    private String alias;
    /**
     * Raw subscriber count text as stored; subsCnt below is the copy that getSubsCnt formats and
     * the diff compares.
     */
    private String subscribers_count;
    private boolean have_access;
    private int unread_messages_count;
    private String image;
    private String type;
    private long last_message_at;
    /**
     * Pinned message as received; its text and id are copied into mPinnedMsgText and mPinnedMsgId,
     * which the pinned message getters read instead of this object.
     */
    private MessageEntity fixed_message;
    private MessageEntity last_message;
    /**
     * Text of last_message, copied by generateFields or set; setLastMessage does not refresh it.
     */
    private String mLastMsgText;
    private String photo;
    private String video;
    /**
     * Sort key used by Comparator, with lower values first.
     */
    private int ordering;

    private long mPinnedMsgId;
    private String mPinnedMsgText;
    private String subsCnt;

    public AllChats() {
        // A Realm proxy subclass runs this constructor too, and only for it is the object context
        // injected; a plain unmanaged instance skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAlias() {
        return realmGet$alias();
    }

    public long getChatId(){
        try {
            // Any exception from the accessor is logged and the id comes back as 0.
            return realmGet$id();
        } catch (Exception e){
            Log.e("FuckException", e.getLocalizedMessage());
            return 0;
        }
    }

    public String getDateTime() {
        // Passes the stored last_message_at value with the pattern "HH:mm" to the app's
        // device-info formatter, so only hours and minutes appear.
        return MyApp.getDeviceInfo().formatSeconds(realmGet$last_message_at(), "HH:mm");
    }

    public String getDescription() {
        return realmGet$description();
    }

    public MessageEntity getFixedMessage() {
        return realmGet$fixed_message();
    }

    public String getImage() {
        return realmGet$image();
    }

    /**
     * The image path is appended to TaskQueue.mediaBaseUrl. A null image turns into the text "null".
     */
    public String getImageUrl() {
        return TaskQueue.mediaBaseUrl + realmGet$image();
    }

    public MessageEntity getLastMessage() {
        return realmGet$last_message();
    }

    public long getLastMessageAt() {
        return realmGet$last_message_at();
    }

    public String getMsgCount() {
        // Turns the count into text, for example 5 becomes "5"; zero gives "0" as well.
        return String.valueOf(realmGet$unread_messages_count());
    }

    public String getPhoto() {
        return realmGet$photo();
    }

    //region Pinned message

    public long getPinnedMsgId() {
        // With no pinned text the stored id is ignored and BaseHelper.sentinelLong comes back,
        // even if mPinnedMsgId still holds an earlier value.
        long retVal = BaseHelper.sentinelLong;
        if (isExistPinnedMsg()) {
            retVal = realmGet$mPinnedMsgId();
        }
        return retVal;
    }

    public String getPinnedMsgText() {
        // Same rule as for the id: without pinned text the result is BaseHelper.emptyString rather
        // than null.
        String retVal = BaseHelper.emptyString;
        if (isExistPinnedMsg()) {
            retVal = realmGet$mPinnedMsgText();
        }
        return retVal;
    }

    public boolean isExistPinnedMsg() {
        // A pinned message counts as present only by its text being non-null; the id plays no
        // part, and an empty text still counts.
        return (realmGet$mPinnedMsgText() == null) ? false : true;
    }

    public void setPinnedMsg(long msgId, String msgText) {
        realmSet$mPinnedMsgId(msgId);
        // The id is stored as given, while the text first goes through the flow controller's
        // processTags.
        realmSet$mPinnedMsgText(MyApp.getFlowController().processTags(msgText));
    }

    //endregion


    public String getSubsCnt() {
        // Appends a fixed suffix, so a subsCnt of "120" reads "120 subscribers" and a null one
        // reads "null subscribers".
        return realmGet$subsCnt() + " subscribers";
    }

    public String getSubscribersCount() {
        return realmGet$subscribers_count();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getTitleAdd() {
        // Starts from the last message text. A channel switches to its description, but the access
        // check that follows sets the last message text back whenever have_access is true, so the
        // description shows only for a channel without access. Example: type "channel" with
        // have_access false gives the description; the same type with access gives mLastMsgText.
        String retVal = realmGet$mLastMsgText();
        if ("channel".equals(realmGet$type())) {
            retVal = realmGet$description();
        }
        if (!isNotHaveAccess()) {
            retVal = realmGet$mLastMsgText();
        }
        // Tag processing runs only on a non-null result; a null passes straight through.
        if (retVal != null) {
            retVal = MyApp.getFlowController().processTags(retVal);
        }
        return retVal;
    }

    public String getType() {
        return realmGet$type();
    }

    public int getUnreadMessagesCount() {
        return realmGet$unread_messages_count();
    }

    public String getVideo() {
        return realmGet$video();
    }

    public String getmLastMsgText() {
        return realmGet$mLastMsgText();
    }

    public boolean haveAccess() {
        return realmGet$have_access();
    }

    public boolean isExistUnreadMsg() {
        return (realmGet$unread_messages_count() > 0) ? true : false;
    }

    public boolean isNotHaveAccess() {
        return !realmGet$have_access();
    }

    public boolean isNotMainChannel() {
        // A null type does not equal "main_channel", so it counts as not the main channel.
        return !"main_channel".equals(realmGet$type());
    }

    public boolean isReadOnlyMode() {
        String chatType = realmGet$type();
        // Only "chat" and "dialog" allow writing; any other type, including null, is read-only.
        return (!("chat".equals(chatType)) && !("dialog".equals(chatType)));
    }

    public void generateFields(){
        // strip the "#<chat tag> - " prefix from the title
        String chatPrefix = MyApp.getSettings()
                .getChatTag();
        // replaceFirst reads its first argument as a regular expression, so the chat tag becomes
        // part of the pattern. With a tag of abc, the title "#abc - News" becomes "News", and a
        // title without that prefix is left as is. A null title throws here.
        realmSet$title(realmGet$title().replaceFirst(String.format("#%s - ", chatPrefix), ""));
        // Copies the raw count into subsCnt, which getSubsCnt and the diff read.
        realmSet$subsCnt(realmGet$subscribers_count());
        if (realmGet$last_message() != null) {
            // Without a last message the previous mLastMsgText stays.
            realmSet$mLastMsgText(realmGet$last_message().getText());
        }
        if (realmGet$fixed_message() != null) {
            // Pinned text is tag-processed here, as in setPinnedMsg, while the id is taken
            // unchanged from the fixed message.
            realmSet$mPinnedMsgText(
                    MyApp
                            .getFlowController()
                            .processTags(realmGet$fixed_message().getText())
            );
            realmSet$mPinnedMsgId(realmGet$fixed_message().getId());
        }
    }

    public void resetUnreadMsgCount() {
        // Setting the count to zero makes isExistUnreadMsg return false.
        realmSet$unread_messages_count(0);
    }

    public void set(AllChats from){
        // strip the "#<chat tag> - " prefix from the title
        String tmpTitle, chatPrefix = MyApp.getSettings()
                .getChatTag();
        // Strips the prefix from the source title as generateFields does; the following choice
        // stores the stripped text in both branches, since when nothing was removed it equals the
        // source title anyway.
        tmpTitle = from.realmGet$title().replaceFirst(String.format("#%s - ", chatPrefix), "") ;
        realmSet$title(tmpTitle.equals( from.realmGet$title() ) ? from.realmGet$title() : tmpTitle );
        realmSet$description(from.realmGet$description());
        realmSet$alias(from.realmGet$alias());

        realmSet$have_access(from.realmGet$have_access());

        realmSet$unread_messages_count(from.realmGet$unread_messages_count());
        realmSet$image(from.realmGet$image());

        realmSet$type(from.realmGet$type());
        realmSet$last_message_at(from.realmGet$last_message_at());
        // subsCnt is filled from the source's raw subscribers_count, while this object's own
        // subscribers_count, id, photo, last_message and fixed_message are not copied.
        realmSet$subsCnt(from.realmGet$subscribers_count());
        // Video is copied only when the source has a last message; otherwise both mLastMsgText and
        // video keep their current values.
        if (from.realmGet$last_message() != null) {
            realmSet$mLastMsgText(from.realmGet$last_message().getText());
            realmSet$video(from.realmGet$video());
        }

        realmSet$ordering(from.realmGet$ordering());
        if (from.realmGet$fixed_message() != null) {
            // Unlike generateFields, the pinned text is copied without processTags. With no fixed
            // message on the source the current pinned fields are kept, so they are not cleared
            // here.
            realmSet$mPinnedMsgText(from.realmGet$fixed_message().getText());
            realmSet$mPinnedMsgId(from.realmGet$fixed_message().getId());
        }
    }

    public void setLastMessage(MessageEntity lastMsg) {
        // Replaces the message reference only; mLastMsgText keeps the old text until
        // generateFields or set runs.
        realmSet$last_message(lastMsg);
    }

    public void setSubsCnt(String subsCnt) {
        realmSet$subsCnt(subsCnt);
    }

    public void setUnreadMessagesCount(int unreadMessages) {
        realmSet$unread_messages_count(unreadMessages);
    }

    @Override
    public String toString() {
        // Lists every stored field by its accessor; the message fields print through
        // MessageEntity's own toString.
        return "AllChats{" +
                "id=" + realmGet$id() +
                ", title='" + realmGet$title() + '\'' +
                ", description='" + realmGet$description() + '\'' +
                ", alias='" + realmGet$alias() + '\'' +
                ", subscribers_count='" + realmGet$subscribers_count() + '\'' +
                ", have_access=" + realmGet$have_access() +
                ", unread_messages_count=" + realmGet$unread_messages_count() +
                ", image='" + realmGet$image() + '\'' +
                ", type='" + realmGet$type() + '\'' +
                ", last_message_at=" + realmGet$last_message_at() +
                ", fixed_message=" + realmGet$fixed_message() +
                ", last_message=" + realmGet$last_message() +
                ", mLastMsgText='" + realmGet$mLastMsgText() + '\'' +
                ", photo='" + realmGet$photo() + '\'' +
                ", video='" + realmGet$video() + '\'' +
                ", ordering=" + realmGet$ordering() +
                ", mPinnedMsgId=" + realmGet$mPinnedMsgId() +
                ", mPinnedMsgText='" + realmGet$mPinnedMsgText() + '\'' +
                ", subsCnt='" + realmGet$subsCnt() + '\'' +
                '}';
    }

    //region Custom Compare DiffUtil Callback
    public static class DiffCallback extends DiffUtil.Callback {

        /**
         * Both lists are kept as passed in, not copied.
         */
        private final List<AllChats> newList;
        private final List<AllChats> oldList;

        public DiffCallback(List<AllChats> oldList, List<AllChats> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItPos, int newItPos){
            AllChats oldChat = oldList.get(oldItPos);
            AllChats newChat = newList.get(newItPos);
            // Compares the shown fields one by one, boxing the primitive values for
            // Objects.equals. fixed_message and last_message are not compared directly, only the
            // text and id derived from them, so a change in those objects shows up only after
            // generateFields or set.
            return Objects.equals(oldChat.realmGet$title(), newChat.realmGet$title())
                    && Objects.equals(oldChat.realmGet$description(), newChat.realmGet$description())
                    && Objects.equals(oldChat.realmGet$alias(), newChat.realmGet$alias())
                    && Objects.equals(oldChat.realmGet$subscribers_count(), newChat.realmGet$subscribers_count())
                    && Objects.equals(oldChat.realmGet$have_access(), newChat.realmGet$have_access())
                    && Objects.equals(oldChat.realmGet$unread_messages_count(), newChat.realmGet$unread_messages_count())
                    && Objects.equals(oldChat.realmGet$image(), newChat.realmGet$image())
                    && Objects.equals(oldChat.realmGet$type(), newChat.realmGet$type())
                    && Objects.equals(oldChat.realmGet$last_message_at(), newChat.realmGet$last_message_at())
                    && Objects.equals(oldChat.realmGet$mLastMsgText(), newChat.realmGet$mLastMsgText())
                    && Objects.equals(oldChat.realmGet$photo(), newChat.realmGet$photo())
                    && Objects.equals(oldChat.realmGet$video(), newChat.realmGet$video())
                    && Objects.equals(oldChat.realmGet$ordering(), newChat.realmGet$ordering())
                    && Objects.equals(oldChat.realmGet$mPinnedMsgId(), newChat.realmGet$mPinnedMsgId())
                    && Objects.equals(oldChat.realmGet$mPinnedMsgText(), newChat.realmGet$mPinnedMsgText())
                    && Objects.equals(oldChat.realmGet$subsCnt(), newChat.realmGet$subsCnt());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            AllChats oldChat = oldList.get(oldItemPosition);
            AllChats newChat = newList.get(newItemPosition);
            // Identity rests on the chat id alone; a chat whose fields all changed but whose id
            // stayed is the same item and then gets a contents check.
            return (oldChat.realmGet$id() == newChat.realmGet$id());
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
    //endregion

    //region Custom Comparator for sort
    public static class Comparator implements java.util.Comparator<AllChats> {

        /**
         * Shared instance; the comparator holds no state, so one serves every caller.
         */
        public static final Comparator INSTANCE = new Comparator();

        @Override
        public int compare(AllChats prev, AllChats next) {
            // Ascending by ordering: for 2 and 5 the result is -3, so the first chat sorts before
            // the second.
            return prev.realmGet$ordering() - next.realmGet$ordering();
        }
    }
    //endregion

    //region REALM GETTER
    @Override
    public String realmGet$alias() {
        // These accessors implement the proxy interface by reading the plain fields; the public
        // getters above go through them instead of the fields.
        return this.alias;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public MessageEntity realmGet$fixed_message() {
        return this.fixed_message;
    }

    @Override
    public boolean realmGet$have_access() {
        return this.have_access;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public MessageEntity realmGet$last_message() {
        return this.last_message;
    }

    @Override
    public long realmGet$last_message_at() {
        return this.last_message_at;
    }

    @Override
    public String realmGet$mLastMsgText() {
        return this.mLastMsgText;
    }

    @Override
    public long realmGet$mPinnedMsgId() {
        return this.mPinnedMsgId;
    }

    @Override
    public String realmGet$mPinnedMsgText() {
        return this.mPinnedMsgText;
    }

    @Override
    public int realmGet$ordering() {
        return this.ordering;
    }

    @Override
    public String realmGet$photo() {
        return this.photo;
    }

    @Override
    public String realmGet$subsCnt() {
        return this.subsCnt;
    }

    @Override
    public String realmGet$subscribers_count() {
        return this.subscribers_count;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$unread_messages_count() {
        return this.unread_messages_count;
    }

    @Override
    public String realmGet$video() {
        return this.video;
    }
    //endregion

    //region REALM SETTER
    public void realmSet$alias(String alias) {
        // Setters write the plain fields; the derived-field methods above write only through them.
        this.alias = alias;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$fixed_message(MessageEntity fixed_message) {
        this.fixed_message = fixed_message;
    }

    public void realmSet$have_access(boolean have_access) {
        this.have_access = have_access;
    }

    public void realmSet$id(long id) {
        this.id = id;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$last_message(MessageEntity last_message) {
        this.last_message = last_message;
    }

    public void realmSet$last_message_at(long last_message_at) {
        this.last_message_at = last_message_at;
    }

    public void realmSet$mLastMsgText(String mLastMsgText) {
        this.mLastMsgText = mLastMsgText;
    }

    public void realmSet$mPinnedMsgId(long mPinnedMsgId) {
        this.mPinnedMsgId = mPinnedMsgId;
    }

    public void realmSet$mPinnedMsgText(String mPinnedMsgText) {
        this.mPinnedMsgText = mPinnedMsgText;
    }

    public void realmSet$ordering(int ordering) {
        this.ordering = ordering;
    }

    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    public void realmSet$subsCnt(String subsCnt) {
        this.subsCnt = subsCnt;
    }

    public void realmSet$subscribers_count(String subscribers_count) {
        this.subscribers_count = subscribers_count;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$unread_messages_count(int unread_messages_count) {
        this.unread_messages_count = unread_messages_count;
    }

    public void realmSet$video(String video) {
        this.video = video;
    }

    //endregion
}
