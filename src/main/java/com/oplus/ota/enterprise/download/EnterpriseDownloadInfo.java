/*
 * The object crosses processes as a parcel of its eight fields in one fixed order, which
 * writeToParcel and CREATOR both follow; the copy constructor makes a separate object, so one
 * holder can change status or sizes without touching another's.
 */
package com.oplus.ota.enterprise.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one enterprise package download, passed between EnterpriseOTAService, the download
 * service and its task. Status codes: 2 downloading, 3 paused, 4 finished, 5/7/8 failed, 9
 * cancelled; reasonCode carries the pause or failure reason (-1 to -9).
 */
public class EnterpriseDownloadInfo implements Parcelable {
    public String url;
    public String packageMd5;
    public String filePath;
    public long downloadedSize;
    public long totalSize;
    public int downloadMode;
    public int status;
    public int reasonCode;

    /**
     * Fields are read in exactly the order writeToParcel writes them, three strings, two longs,
     * three ints; changing one side without the other shifts every later field.
     */
    public static final Creator<EnterpriseDownloadInfo> CREATOR = new Creator<EnterpriseDownloadInfo>() {
        @Override
        public EnterpriseDownloadInfo createFromParcel(Parcel in) {
            EnterpriseDownloadInfo info = new EnterpriseDownloadInfo();
            info.url = in.readString();
            info.packageMd5 = in.readString();
            info.filePath = in.readString();
            info.downloadedSize = in.readLong();
            info.totalSize = in.readLong();
            info.downloadMode = in.readInt();
            info.status = in.readInt();
            info.reasonCode = in.readInt();
            return info;
        }

        @Override
        public EnterpriseDownloadInfo[] newArray(int size) {
            return new EnterpriseDownloadInfo[size];
        }
    };

    public EnterpriseDownloadInfo() {
    }

    public EnterpriseDownloadInfo(EnterpriseDownloadInfo other) {
        // A null source leaves the defaults: null strings and zero sizes, mode, status and reason.
        if (other != null) {
            this.url = other.url;
            this.packageMd5 = other.packageMd5;
            this.filePath = other.filePath;
            this.downloadedSize = other.downloadedSize;
            this.totalSize = other.totalSize;
            this.downloadMode = other.downloadMode;
            this.status = other.status;
            this.reasonCode = other.reasonCode;
        }
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(packageMd5);
        dest.writeString(filePath);
        dest.writeLong(downloadedSize);
        dest.writeLong(totalSize);
        dest.writeInt(downloadMode);
        dest.writeInt(status);
        dest.writeInt(reasonCode);
    }

    @Override
    public String toString() {
        // The URL and MD5 are left out; a download of 512 of 1024 bytes shows as
        // downloaded=512/1024.
        return "EnterpriseDownloadInfo{status=" + status + ", reason=" + reasonCode + ", downloaded="
                + downloadedSize + "/" + totalSize + ", mode=" + downloadMode + ", file=" + filePath + "}";
    }
}
