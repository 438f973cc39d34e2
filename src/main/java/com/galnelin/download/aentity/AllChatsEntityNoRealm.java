/*
 * Keeps a plain Java copy of a chat entry, taken from an AllChats through its public getters, with
 * the same display helpers working on ordinary fields. The copy is made once in the constructor;
 * after that it changes only through set, setPinnedMsg, setSubsCnt and resetUnreadMsgCount, never
 * from the source chat.
 */
package com.galnelin.download.aentity;

import android.util.Log;

import com.galnelin.download.MyApp;
import com.galnelin.download.base.BaseHelper;
import com.galnelin.download.config.TaskQueue;

public class AllChatsEntityNoRealm {
    private long id;
    private String title;
    private String description;
    private String alias;
    private String subscribers_count;
    private boolean have_access;
    private int unread_messages_count;
    private String image;
    private String type;
    private long last_message_at;
    private MessageEntity fixed_message;
    private MessageEntity last_message;
    private String mLastMsgText;
    private String photo;
    private String video;
    private long mPinnedMsgId;
    private String mPinnedMsgText;
    private String subsCnt;

    /**
     * Pinned id and text come through the AllChats getters, so a chat without pinned text gives
     * BaseHelper.sentinelLong and BaseHelper.emptyString here rather than its raw fields.
     */
    public AllChatsEntityNoRealm(AllChats chat){
        this.id = chat.getChatId();
        this.title = chat.getTitle();
        this.description = chat.getDescription();
        this.alias = chat.getAlias();
        this.subscribers_count = chat.getSubscribersCount();
        this.have_access = chat.haveAccess();
        this.unread_messages_count = chat.getUnreadMessagesCount();
        this.image = chat.getImage();
        this.type = chat.getType();
        this.last_message_at = chat.getLastMessageAt();
        this.fixed_message = chat.getFixedMessage();
        this.last_message = chat.getLastMessage();
        this.mLastMsgText = chat.getmLastMsgText();
        this.photo = chat.getPhoto();
        this.video = chat.getVideo();
        this.mPinnedMsgId = chat.getPinnedMsgId();
        this.mPinnedMsgText = chat.getPinnedMsgText();
        // subsCnt is read through the raw accessor because getSubsCnt would add the " subscribers"
        // suffix.
        this.subsCnt = chat.realmGet$subsCnt();
    }

    public String getAlias() {
        return alias;
    }

    public long getChatId(){
        try {
            return id;
        } catch (Exception e){
            Log.e("FuckException", e.getLocalizedMessage());
            return 0;
        }
    }

    public String getDateTime() {
        return MyApp.getDeviceInfo().formatSeconds(last_message_at, "HH:mm");
    }

    public String getImageUrl() {
        return TaskQueue.mediaBaseUrl + image;
    }

    public String getMsgCount() {
        return String.valueOf(unread_messages_count);
    }

    //region Pinned message

    public long getPinnedMsgId() {
        long retVal = BaseHelper.sentinelLong;
        if (isExistPinnedMsg()) {
            retVal = mPinnedMsgId;
        }
        return retVal;
    }

    public String getPinnedMsgText() {
        String retVal = BaseHelper.emptyString;
        if (isExistPinnedMsg()) {
            retVal = mPinnedMsgText;
        }
        return retVal;
    }

    public boolean isExistPinnedMsg() {
        // After the constructor this test depends on what BaseHelper.emptyString holds, since that
        // value replaces a missing pinned text.
        return (mPinnedMsgText == null) ? false : true;
    }

    public void setPinnedMsg(long msgId, String msgText) {
        mPinnedMsgId = msgId;
        mPinnedMsgText = MyApp.getFlowController().processTags(msgText);
    }

    //endregion

    public String getSubsCnt() {
        return subsCnt + " subscribers";
    }

    public String getTitle() {
        return title;
    }

    public String getTitleAdd() {
        // Same choice as in AllChats: the description is used only for a channel without access.
        // Unlike there, no tag processing is applied to the result.
        String retVal = mLastMsgText;
        if ("channel".equals(type)) {
            retVal = description;
        }
        if (!isNotHaveAccess()) {
            retVal = mLastMsgText;
        }
        return retVal;
    }

    public String getType() {
        return type;
    }

    public String getmLastMsgText() {
        return mLastMsgText;
    }

    public boolean isExistUnreadMsg() {
        return (unread_messages_count > 0) ? true : false;
    }

    public boolean isNotHaveAccess() {
        return !have_access;
    }

    public boolean isNotMainChannel() {
        return !"main_channel".equals(type);
    }

    public boolean isReadOnlyMode() {
        return (!("chat".equals(type)) && !("dialog".equals(type)));
    }

    public void resetUnreadMsgCount() {
        unread_messages_count = 0;
    }

    public void set(AllChatsEntityNoRealm from){
        // strip the "#<chat tag> - " prefix from the title
        String tmpTitle;
        String chatPrefix = MyApp.getSettings()
                .getChatTag();
        // Same prefix stripping as AllChats.set, and a null source title throws. This class has no
        // ordering field, so nothing of that kind is copied.
        tmpTitle = from.title.replaceFirst(String.format("#%s - ", chatPrefix), "") ;
        title = (tmpTitle.equals( from.title ) ? from.title : tmpTitle );
        description = from.description;
        alias = from.alias;
        have_access = from.have_access;
        unread_messages_count = from.unread_messages_count;
        image = from.image;
        type = from.type;
        last_message_at = from.last_message_at;
        // subsCnt takes the source's raw count, and this object's own subscribers_count is left
        // unchanged.
        subsCnt = from.subscribers_count;
        // Video and last text change only when the source has a last message; pinned fields change
        // only when it has a fixed message, and that pinned text is not tag-processed.
        if (from.last_message != null) {
            mLastMsgText = from.last_message.getText();
            video = from.video;
        }
        if (from.fixed_message != null) {
            mPinnedMsgText = from.fixed_message.getText();
            mPinnedMsgId = from.fixed_message.getId();
        }
    }

    public void setSubsCnt(String subsCnt) {
        this.subsCnt = subsCnt;
    }

}
