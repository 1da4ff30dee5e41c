/*
 * Parcelable carrying a label, a loop count and an interval. writeToParcel writes label, loop,
 * interval in that order, and SyncParamsCreator reads them in the same order, so a change to one
 * needs the same change in the other.
 */
package com.lanratro.haptic.sync;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncParams
  implements Parcelable
{
  public static final Parcelable.Creator<SyncParams> CREATOR = new SyncParamsCreator();
  public String label;
  public int loop;
  public int interval;
  
  public final int describeContents()
  {
    return 0;
  }
  
  public final String toString()
  {
    // For loop 2, interval 50 and label "a", the result is loop='2',interval='50',a.
    return "loop='" + this.loop + "',interval='" + this.interval + "',"
        + this.label;
  }
  
  public final void writeToParcel(Parcel paramParcel, int paramInt) {
    paramParcel.writeString(this.label);
    paramParcel.writeInt(this.loop);
    paramParcel.writeInt(this.interval);
  }
}
