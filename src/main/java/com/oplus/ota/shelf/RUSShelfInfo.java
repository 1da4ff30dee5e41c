/*
 * Moves a shelf record of string fields, a package list and two ints across processes as a
 * Parcelable. writeToParcel and CREATOR must keep the same order: seven strings, the list, two
 * ints, then one last string. A field added to one but not the other shifts every later read. The
 * no-argument constructor fills empty strings, an empty list and zero ints, so a freshly built
 * record prints without nulls.
 */
package com.oplus.ota.shelf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RUSShelfInfo implements Parcelable {
    /**
     * Builds through the int constructor, which sets no defaults, because every field is
     * overwritten from the parcel right after.
     */
    public static final Creator<RUSShelfInfo> CREATOR = new Creator<RUSShelfInfo>() {
        @Override
        public RUSShelfInfo createFromParcel(Parcel parcel) {
            // Reads in writeToParcel's order.
            RUSShelfInfo info = new RUSShelfInfo(0);
            info.fileName = parcel.readString();
            info.filePath = parcel.readString();
            info.businessCode = parcel.readString();
            info.fileSize = parcel.readString();
            info.version = parcel.readString();
            info.sourceMd5 = parcel.readString();
            info.isTxt = parcel.readString();
            // The class loader is used to rebuild any Parcelable or Serializable elements that
            // writeList stored; plain String elements do not need it.
            info.packageNames = parcel.readArrayList(RUSShelfInfo.class.getClassLoader());
            info.type = parcel.readInt();
            info.resultCode = parcel.readInt();
            info.extendedParams = parcel.readString();
            return info;
        }

        @Override
        public RUSShelfInfo[] newArray(int size) {
            return new RUSShelfInfo[size];
        }
    };
    public String businessCode;
    public String extendedParams;
    public String fileName;
    public String filePath;
    public String fileSize;
    /**
     * Raw ArrayList written with Parcel.writeList, so each element must be a type Parcel can
     * write.
     */
    public ArrayList packageNames;
    public int resultCode;
    public String sourceMd5;
    public int type;
    public String version;
    public String isTxt;

    public RUSShelfInfo() {
        this.fileName = "";
        this.filePath = "";
        this.businessCode = "";
        this.fileSize = "";
        this.version = "";
        this.sourceMd5 = "";
        this.isTxt = "";
        this.packageNames = new ArrayList();
        this.type = 0;
        this.resultCode = 0;
        this.extendedParams = "";
    }

    // Leaves every field unset.
    public RUSShelfInfo(int i) {
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * The closing needInsert and needUpdateDB parts are fixed text and come from no field of this
     * class.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RUSShelfInfo{fileName='");
        sb.append(this.fileName);
        sb.append("'filePath='");
        sb.append(this.filePath);
        sb.append("', businessCode='");
        sb.append(this.businessCode);
        sb.append("', fileSize='");
        sb.append(this.fileSize);
        sb.append("', version='");
        sb.append(this.version);
        sb.append("', sourceMd5='");
        sb.append(this.sourceMd5);
        sb.append("', packageNames=");
        sb.append(this.packageNames);
        sb.append(", isTxt='");
        sb.append(this.isTxt);
        sb.append("', type=");
        sb.append(this.type);
        sb.append(", resultCode=");
        sb.append(this.resultCode);
        sb.append(", extendedParams='");
        sb.append(this.extendedParams);
        sb.append("', needInsert=false, needUpdateDB=false}");
        return sb.toString();
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fileName);
        parcel.writeString(this.filePath);
        parcel.writeString(this.businessCode);
        parcel.writeString(this.fileSize);
        parcel.writeString(this.version);
        parcel.writeString(this.sourceMd5);
        parcel.writeString(this.isTxt);
        parcel.writeList(this.packageNames);
        parcel.writeInt(this.type);
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.extendedParams);
    }
}
