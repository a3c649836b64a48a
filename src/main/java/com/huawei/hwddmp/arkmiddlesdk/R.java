package com.huawei.hwddmp.arkmiddlesdk;

/** Wrapper class for the resources of this library. */
public final class R {

  private R() {}
}
