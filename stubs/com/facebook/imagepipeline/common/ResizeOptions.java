/*
 * Stand-in for the maker's modified Fresco ResizeOptions: Fresco 2.5.0's ResizeOptions (MIT licence,
 * Facebook) with the member the gallery's pipeline calls added: ResizeOptions(width, height,
 * optimizeSampleSize), which carries the gallery's sample-size optimisation flag with the default
 * bitmap size limit and round-up fraction.
 */
/*
 * Copyright (c) Facebook, Inc. and its affiliates.
 *
 * This source code is licensed under the MIT license found in the
 * LICENSE file in the root directory of this source tree.
 */

package com.facebook.imagepipeline.common;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.util.HashCodeUtil;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.infer.annotation.Nullsafe;
import java.util.Locale;
import javax.annotation.Nullable;

/**
 * Options for resizing.
 *
 * <p>Describes the target bounds for the image (width, height) in pixels, as well as the
 * downscaling policy to employ.
 */
@Nullsafe(Nullsafe.Mode.STRICT)
public class ResizeOptions {

  public static final float DEFAULT_ROUNDUP_FRACTION = 2.0f / 3;

  /* target width (in pixels) */
  public final int width;

  /* target height (in pixels) */
  public final int height;

  /* max supported bitmap size (in pixels), defaults to BitmapUtil.MAX_BITMAP_SIZE */
  public final float maxBitmapSize;

  /* round-up fraction for resize process, defaults to DEFAULT_ROUNDUP_FRACTION */
  public final float roundUpFraction;

  /* whether the gallery asked for its sample-size optimisation, defaults to false */
  public final boolean optimizeSampleSize;

  /** @return new ResizeOptions, if the width and height values are valid, and null otherwise */
  public @Nullable static ResizeOptions forDimensions(int width, int height) {
    if (width <= 0 || height <= 0) {
      return null;
    }
    return new ResizeOptions(width, height);
  }

  /** @return new ResizeOptions, if the width and height values are valid, and null otherwise */
  public @Nullable static ResizeOptions forSquareSize(int size) {
    if (size <= 0) {
      return null;
    }
    return new ResizeOptions(size, size);
  }

  public ResizeOptions(int width, int height) {
    this(width, height, BitmapUtil.MAX_BITMAP_SIZE);
  }

  public ResizeOptions(int width, int height, float maxBitmapSize) {
    this(width, height, maxBitmapSize, DEFAULT_ROUNDUP_FRACTION);
  }

  public ResizeOptions(int width, int height, float maxBitmapSize, float roundUpFraction) {
    Preconditions.checkArgument(width > 0);
    Preconditions.checkArgument(height > 0);
    this.width = width;
    this.height = height;
    this.maxBitmapSize = maxBitmapSize;
    this.roundUpFraction = roundUpFraction;
    this.optimizeSampleSize = false;
  }

  public ResizeOptions(int width, int height, boolean optimizeSampleSize) {
    Preconditions.checkArgument(width > 0);
    Preconditions.checkArgument(height > 0);
    this.width = width;
    this.height = height;
    this.maxBitmapSize = BitmapUtil.MAX_BITMAP_SIZE;
    this.roundUpFraction = DEFAULT_ROUNDUP_FRACTION;
    this.optimizeSampleSize = optimizeSampleSize;
  }

  @Override
  public int hashCode() {
    return HashCodeUtil.hashCode(width, height);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ResizeOptions)) {
      return false;
    }
    ResizeOptions that = (ResizeOptions) other;
    return this.width == that.width && this.height == that.height;
  }

  @Override
  public String toString() {
    return String.format((Locale) null, "%dx%d", width, height);
  }
}
