/*
 * Supplies the Parcelable creator behind ResPackageLoadResult.CREATOR, rebuilding results from a
 * Parcel and sizing arrays.
 */
package com.huawei.hiai.pdk.respackage;

import android.os.Parcel;
import android.os.Parcelable;

final class ResPackageLoadResultCreator
  implements Parcelable.Creator<ResPackageLoadResult>
{
  public ResPackageLoadResult createFromParcel(Parcel parcel)
  {
    // Reads five strings, then a long, then an int.
    return new ResPackageLoadResult(parcel);
  }
  
  public ResPackageLoadResult[] newArray(int size)
  {
    return new ResPackageLoadResult[size];
  }
}
