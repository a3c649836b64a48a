/*
 * Supplies the Parcelable creator behind ResPackageLoadRequest.CREATOR, rebuilding requests from a
 * Parcel and sizing arrays.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

final class ResPackageLoadRequestCreator
  implements Parcelable.Creator<ResPackageLoadRequest>
{
  public ResPackageLoadRequest createFromParcel(Parcel parcel)
  {
    // Reads eight strings in writeToParcel's order.
    return new ResPackageLoadRequest(parcel);
  }
  
  public ResPackageLoadRequest[] newArray(int size)
  {
    return new ResPackageLoadRequest[size];
  }
}
