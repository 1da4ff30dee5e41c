/*
 * Carries a method name and a Bundle of arguments between processes as a Parcelable. writeToParcel
 * writes the name and then the bundle, and CREATOR reads them back in that same order into an
 * instance built with the int constructor.
 */
package com.oplus.ota.shelf;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Request implements Parcelable {

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel parcel) {
            Request request = new Request(0);
            request.methodName = parcel.readString();
            // The class's own loader is passed so that classes stored inside the bundle can be
            // resolved when it is unparcelled.
            request.bundle = parcel.readBundle(Request.class.getClassLoader());
            return request;
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
    public Bundle bundle;
    public String methodName;

    public Request() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "methodName=" + this.methodName + ",bundle=" + this.bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.methodName);
        parcel.writeBundle(this.bundle);
    }

    public Request(int i) {}
}
