/*
 * Carries an end user between screens as a Parcelable, and to and from JSON through Gson in
 * SocialUserManager and SocialLoginFragment. The parcel constructor and writeToParcel keep the
 * five fields in the same order.
 */
package com.jalvora.id_770933262200604040.enduser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A logged-in end user of an app, as the backend's login answers it:
 * {"id","email","name","type","expires"} with expires in epoch milliseconds.
 */
public class SocialUser implements Parcelable {

    private String id;
    private String email;
    private String name;
    private String type;
    private long expires;

    /**
     * Reads in the order writeToParcel writes: id, email, name, type, then expires. A new field
     * must be added at the same place in both.
     */
    protected SocialUser(Parcel in) {
        id = in.readString();
        email = in.readString();
        name = in.readString();
        type = in.readString();
        expires = in.readLong();
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * @return true when the expiry time lies in the past
     */
    public boolean isExpired() {
        // Compared with the device clock: expires 1000, for example, is before any current time,
        // and a user parsed without "expires" keeps 0 and counts as expired.
        return expires < System.currentTimeMillis();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeLong(expires);
    }

    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };
}
