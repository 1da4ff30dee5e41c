/*
 * Mirrors Request with an added int result code: a Parcelable holding a method name, a result code
 * and a Bundle. writeToParcel writes them in that order and CREATOR reads them back in the same
 * order. If the reader and writer disagree on the order, every later field is misread.
 */
package com.oplus.ota.shelf;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel parcel) {
            Response response = new Response(0);
            response.methodName = parcel.readString();
            // Read between the other two fields because writeToParcel writes it second; moving
            // either call alone shifts the bundle read onto the wrong bytes.
            response.resultCode = parcel.readInt();
            response.bundle = parcel.readBundle(Response.class.getClassLoader());
            return response;
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
    public Bundle bundle;

    public String methodName;
    public int resultCode;

    public Response() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "methodName=" + this.methodName + ",resultCode=" + this.resultCode + ",bundle=" + this.bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.methodName);
        parcel.writeInt(this.resultCode);
        parcel.writeBundle(this.bundle);
    }

    public Response(int i) {}
}
