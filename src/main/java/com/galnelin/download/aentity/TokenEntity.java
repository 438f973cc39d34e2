/*
 * Holds an auth token and profile fields for the current user. Nothing in the class assigns the
 * profile fields, so they are filled only by reflective deserialization. As a Parcelable it writes
 * and restores only id and token, so every other field is null after crossing a Parcel.
 */
package com.galnelin.download.aentity;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenEntity implements Parcelable {

    private String token;

    private int id;

    private String username;

    private String language_code;

    private String phone;

    private String first_name;

    private String last_name;

    private String avatar;

    private String user_link;

    private String external_id;

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    public String getUserExternalId() {
        return external_id;
    }

    public String getUserFirstName() {
        return first_name;
    }

    public int getUserId() {
        return id;
    }

    public String getUserPhone() {
        return phone;
    }

    public String getUserTelegramLink() {
        return user_link;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel through the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<TokenEntity> CREATOR = new Parcelable.Creator<TokenEntity>() {
        @Override
        public TokenEntity createFromParcel(Parcel source) {
            return new TokenEntity(source);
        }

        @Override
        public TokenEntity[] newArray(int size) {
            return new TokenEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, int and then string, must match the read order in the parcel
        // constructor, or id and token will be read incorrectly.
        dest.writeInt(this.id);
        dest.writeString(this.token);
    }

    public TokenEntity() {
    }

    /**
     * Restores only id and token; username, phone, avatar and the other fields stay null.
     */
    protected TokenEntity(Parcel in) {
        this.id = in.readInt();
        this.token = in.readString();
    }
}
