/*
 * Describes one bookmaker record stored in Realm that can also travel between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * which CREATOR calls, reads them back in that same order. The display getters turn stored values
 * into text, and set copies every field from another instance.
 */
package com.galnelin.download.aentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnelin.download.config.TaskQueue;

import io.realm.RealmObject;
import io.realm.com_galnelin_download_aentity_BookEntityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements both Parcelable and the Realm proxy interface; all field reads and writes go through
 * the realmGet$ and realmSet$ accessors.
 */
public class BookEntity extends RealmObject implements Parcelable, com_galnelin_download_aentity_BookEntityRealmProxyInterface {
    private int id;
    private String name;
    private String image;
    private String bonus;
    private boolean cupis;
    private String reliability;
    private String support;
    private long likes;
    private long dislikes;
    private String url;

    public BookEntity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every following value.
     */
    protected BookEntity(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(in.readInt());
        realmSet$name(in.readString());
        realmSet$image(in.readString());
        realmSet$bonus(in.readString());
        // The flag travels as one byte, and any non-zero value reads back as true.
        realmSet$cupis(in.readByte() != 0);
        realmSet$reliability(in.readString());
        realmSet$support(in.readString());
        realmSet$likes(in.readLong());
        realmSet$dislikes(in.readLong());
        realmSet$url(in.readString());
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<BookEntity> CREATOR = new Creator<BookEntity>() {
        @Override
        public BookEntity createFromParcel(Parcel in) {
            return new BookEntity(in);
        }

        @Override
        public BookEntity[] newArray(int size) {
            return new BookEntity[size];
        }
    };

    public String getBonusAsText() {
        return realmGet$bonus();
    }

    public String getCUPISAsText() {
        // Returns "ДА" when the flag is set and "НЕТ" otherwise.
        return (realmGet$cupis()) ? "ДА" : "НЕТ";
    }

    public String getDislikeCnt() {
        // Counts are returned as decimal text, for example 12 becomes "12".
        return String.valueOf(realmGet$dislikes());
    }

    public int getId() {
        return realmGet$id();
    }

    /**
     * A null image turns into the text "null" after TaskQueue.mediaBaseUrl.
     */
    public String getImageUrl() {
        return TaskQueue.mediaBaseUrl + realmGet$image();
    }

    public String getLikeCnt() {
        return String.valueOf(realmGet$likes());
    }

    public String getName() {
        return realmGet$name();
    }

    public String getReliability() {
        return realmGet$reliability();
    }

    public String getSiteUrl() {
        return realmGet$url();
    }

    public String getSupport() {
        return realmGet$support();
    }

    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor.
        return 0;
    }

    public void set(BookEntity from){
        // Copies every field, the id included, so after the call this object also carries the
        // source's id.
        realmSet$id(from.realmGet$id());
        realmSet$name(from.realmGet$name());
        realmSet$image(from.realmGet$image());
        realmSet$bonus(from.realmGet$bonus());
        realmSet$cupis(from.realmGet$cupis());
        realmSet$reliability(from.realmGet$reliability());
        realmSet$support(from.realmGet$support());
        realmSet$likes(from.realmGet$likes());
        realmSet$dislikes(from.realmGet$dislikes());
        realmSet$url(from.realmGet$url());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout the Parcel constructor reads: id, name, image,
        // bonus, cupis flag, reliability, support, likes, dislikes, url.
        dest.writeInt(realmGet$id());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$image());
        dest.writeString(realmGet$bonus());
        // A boolean becomes 1 for true and 0 for false.
        dest.writeByte((byte) (realmGet$cupis() ? 1 : 0));
        dest.writeString(realmGet$reliability());
        dest.writeString(realmGet$support());
        dest.writeLong(realmGet$likes());
        dest.writeLong(realmGet$dislikes());
        dest.writeString(realmGet$url());
    }

    //region REALM GETTER
    @Override
    public String realmGet$bonus() {
        // Accessors read and write the plain fields; every field access above goes through them.
        return this.bonus;
    }

    @Override
    public boolean realmGet$cupis() {
        return this.cupis;
    }

    @Override
    public long realmGet$dislikes() {
        return this.dislikes;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public long realmGet$likes() {
        return this.likes;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$reliability() {
        return this.reliability;
    }

    @Override
    public String realmGet$support() {
        return this.support;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }
    //endregion

    //region REALM SETTER
    public void realmSet$bonus(String bonus) {
        // Setters used by set and the Parcel constructor to fill each field.
        this.bonus = bonus;
    }

    public void realmSet$cupis(boolean cupis) {
        this.cupis = cupis;
    }

    public void realmSet$dislikes(long dislikes) {
        this.dislikes = dislikes;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$likes(long likes) {
        this.likes = likes;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$reliability(String reliability) {
        this.reliability = reliability;
    }

    public void realmSet$support(String support) {
        this.support = support;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    //endregion
}
