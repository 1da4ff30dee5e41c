/*
 * Holds one package's record (its name, version, type, file path and uri, a filter result, and an
 * install state with its message) and passes it between processes as a Parcelable. The no-argument
 * constructor sets empty strings, zeros and an install state of -1000. The int constructor leaves
 * every field at its Java default and is used by CREATOR, which then overwrites all ten fields
 * from the parcel. writeToParcel and createFromParcel share one fixed field order.
 */
package com.oplus.ota.shelf;

import android.os.Parcel;
import android.os.Parcelable;

import app.sota.InstallResultCodes;

public class ShelfInfo implements Parcelable {

    public static final Parcelable.Creator<ShelfInfo> CREATOR = new Parcelable.Creator<ShelfInfo>() {
        @Override
        public ShelfInfo createFromParcel(Parcel parcel) {
            ShelfInfo shelfInfo = new ShelfInfo(0);
            // Ten fields, strings and ints interleaved; this sequence must match writeToParcel
            // field for field, or later values are read from the wrong positions.
            shelfInfo.packageName = parcel.readString();
            shelfInfo.versionCode = parcel.readInt();
            shelfInfo.versionName = parcel.readString();
            shelfInfo.type = parcel.readInt();
            shelfInfo.path = parcel.readString();
            shelfInfo.filterResult = parcel.readInt();
            shelfInfo.installState = parcel.readInt();
            shelfInfo.installStateMsg = parcel.readString();
            shelfInfo.extendedParams = parcel.readString();
            shelfInfo.uri = parcel.readString();
            return shelfInfo;
        }

        @Override
        public ShelfInfo[] newArray(int size) {
            return new ShelfInfo[size];
        }
    };
    public String extendedParams;

    public int filterResult;
    public int installState;
    public String installStateMsg;
    public String packageName;
    public String path;
    public int type;
    public int versionCode;
    public String versionName;
    /** content:// uri of the apk, granted to the installer before a session install. */
    public String uri;

    public ShelfInfo() {
        this.packageName = "";
        this.versionCode = 0;
        this.versionName = "";
        this.type = 0;
        this.path = "";
        this.filterResult = 0;
        // install state starts at -1000 with its matching message
        this.installState = -1000;
        // Looks up the message under the same code stored just above, so the initial state and its
        // message start paired; code that later changes installState needs to update
        // installStateMsg with it.
        this.installStateMsg = InstallResultCodes.messages.get(-1000);
        this.extendedParams = "";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        String info = "pkg=" + this.packageName + ",versionCode=" + this.versionCode + ",verName=" + this.versionName
                + ",type=" + this.type + ",path=" + this.path
                + ",filterResult=" + this.filterResult
                + ",installState=" + this.installState
                + ",installStateMsg=" + this.installStateMsg
                + ",extendedParams=" + this.extendedParams;

        return info;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.packageName);
        parcel.writeInt(this.versionCode);
        parcel.writeString(this.versionName);
        parcel.writeInt(this.type);
        parcel.writeString(this.path);
        parcel.writeInt(this.filterResult);
        parcel.writeInt(this.installState);
        parcel.writeString(this.installStateMsg);
        parcel.writeString(this.extendedParams);
        // Written last and read last; neither constructor assigns uri, so it is parcelled as null
        // unless a caller sets it.
        parcel.writeString(this.uri);
    }

    /**
     * Leaves strings null and ints zero so that CREATOR can fill every field straight from the
     * parcel without running the defaulting constructor first.
     */
    public ShelfInfo(int i) {}
}
