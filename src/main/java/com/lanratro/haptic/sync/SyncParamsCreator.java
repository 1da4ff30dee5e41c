package com.lanratro.haptic.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SyncParams from a Parcel with the no-arg constructor, reading fields in write order.
 * newArray returns a typed array of the given size with null entries.
 */
final class SyncParamsCreator implements Parcelable.Creator {
  public SyncParamsCreator() {}
  
  public final Object createFromParcel(Parcel paramParcel)
  {
    SyncParams syncParams = new SyncParams();
    syncParams.label = paramParcel.readString();
    syncParams.loop = paramParcel.readInt();
    syncParams.interval = paramParcel.readInt();
    return syncParams;
  }
  
  public final Object[] newArray(int paramInt)
  {
    return new SyncParams[paramInt];
  }
}
