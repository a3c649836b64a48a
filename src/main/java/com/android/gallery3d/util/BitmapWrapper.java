/*
 * Reads and writes a Bitmap's color space through getColorSpace and setColorSpace methods looked
 * up by reflection. The first call to either public method, under a shared lock, runs sIniter
 * through WrapperUtils.runCaller to look up both methods and build the sBitmap holder; sInited is
 * set once runCaller returns, so the lookup is attempted once. If the lookup throws, sBitmap is
 * never assigned, so the getter returns null and the setter does nothing. Each later call passes
 * the bitmap, the looked-up method and any argument to InnerBitmap.run through runCaller.
 */
package com.android.gallery3d.util;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BitmapWrapper {
    private static final String TAG = LogTags.getAppTag("BitmapWrapper");
    private static final Object LOCK = new Object();
    /**
     * Read and written only inside LOCK.
     */
    private static volatile boolean sInited = false;

    private static InnerBitmap sBitmap;

    private static final WrapperUtils.ReflectCaller sIniter = new WrapperUtils.ReflectCaller() {

        @Override
        public Object run(Object[] args) throws IllegalArgumentException,
                InstantiationException, InvocationTargetException,
                IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            GalleryLog.d(TAG, "start init Inner Bitmap");
            sBitmap = new InnerBitmap(
                    Bitmap.class.getDeclaredMethod("getColorSpace"),
                    Bitmap.class.getDeclaredMethod("setColorSpace", ColorSpace.class));
            GalleryLog.d(TAG, "create Inner Bitmap success !!!!");
            return null;
        }
    };

    private static class InnerBitmap implements WrapperUtils.ReflectCaller {

        Method mColorSpaceGetter, mColorSpaceSetter;

        InnerBitmap(Method getter, Method setter) {
            mColorSpaceGetter = getter;
            mColorSpaceSetter = setter;
        }

        ColorSpace getColorSpace(Bitmap bitmap) {
            return (ColorSpace) WrapperUtils.runCaller(this, bitmap, mColorSpaceGetter);
        }

        void setColorSpace(Bitmap bitmap, ColorSpace colorSpace) {
            WrapperUtils.runCaller(this, bitmap, mColorSpaceSetter, colorSpace);
        }

        @Override
        public Object run(Object[] args) throws IllegalArgumentException,
                InstantiationException, InvocationTargetException, IllegalAccessException,
                NoSuchMethodException, ClassNotFoundException, NoSuchFieldException {
            // args holds the target bitmap, then the Method, then an optional single argument; a
            // third element means the setter is invoked with it.
            if (args.length > 2) {
                return ((Method) args[1]).invoke(args[0], args[2]);
            }
            return ((Method) args[1]).invoke(args[0]);
        }
    }

    public static ColorSpace getColorSpace(Bitmap bitmap) {
        synchronized (LOCK) {
            if (!sInited) {
                WrapperUtils.runCaller(sIniter);
                sInited = true;
            }
            if (sBitmap != null) {
                return sBitmap.getColorSpace(bitmap);
            } else {
                return null;
            }
        }
    }

    public static void setColorSpace(Bitmap bitmap, ColorSpace colorSpace) {
        synchronized (LOCK) {
            if (!sInited) {
                WrapperUtils.runCaller(sIniter);
                sInited = true;
            }
            if (sBitmap != null) {
                sBitmap.setColorSpace(bitmap, colorSpace);
            }
        }
    }
}
