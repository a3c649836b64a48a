/*
 * An empty implementation of the photo-share contract's model role that adds no behavior.
 */
package com.huawei.gallery.model;

import com.huawei.gallery.contracts.PhotoShareContract;

public class PhotoShareModel implements PhotoShareContract.Model {}
