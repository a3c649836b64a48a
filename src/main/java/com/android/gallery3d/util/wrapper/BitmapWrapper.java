/*
 * Reads and writes a Bitmap's color space through Method objects found by reflection on the Bitmap
 * class. The first call to either public method runs S_INITER under LOCK, which stores both
 * lookups in the static sBitmap, and isSinited keeps the lookup from running again. InnerBitmap
 * serves as its own ReflectCaller: its helpers pass the bitmap, a Method and any argument to
 * runCaller, and run invokes that Method on the bitmap. While sBitmap is null, getColorSpace
 * returns empty and setColorSpace does nothing.
 */
package com.android.gallery3d.util.wrapper;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * wrapper for bitmap
 *
 **/
public final class BitmapWrapper {

    static final String TAG = LogTags.getAppTag("BitmapWrapper");
    private static final Object LOCK = new Object();
    /**
     * Set once the first init call returns, whether or not sBitmap was built, so a failed lookup
     * is not retried.
     */
    private static volatile boolean isSinited = false;
    static InnerBitmap sBitmap;
    /**
     * If either getDeclaredMethod call throws NoSuchMethodException, the constructor is never
     * reached and sBitmap keeps its earlier value, null on the first run; the empty Optional is
     * not used, the static field is the result.
     */
    private static final WrapperUtils.ReflectCaller S_INITER = new WrapperUtils.ReflectCaller<Optional<Object>>() {
        @Override
        public Optional<Object> run(Object[] args)
            throws IllegalArgumentException, InstantiationException,
            InvocationTargetException, IllegalAccessException,
            NoSuchMethodException, ClassNotFoundException,
            NoSuchFieldException {
            GalleryLog.debug(TAG, "start init Inner Bitmap");
            sBitmap = new InnerBitmap(Bitmap.class.getDeclaredMethod("getColorSpace"), Bitmap.class
                .getDeclaredMethod("setColorSpace", ColorSpace.class));
            GalleryLog.debug(TAG, "create Inner Bitmap success !!!!");
            return Optional.empty();
        }
    };

    public static Optional<ColorSpace> getColorSpace(Bitmap bitmap) {
        Optional<ColorSpace> result = Optional.empty();
        // Init and use share one lock, so concurrent first calls run the lookup only once.
        synchronized (LOCK) {
            if (!isSinited) {
                WrapperUtils.runCaller(S_INITER);
                isSinited = true;
            }
            if (sBitmap != null) {
                result = sBitmap.getColorSpace(bitmap);
            }
        }
        return result;
    }

    public static void setColorSpace(Bitmap bitmap, ColorSpace colorSpace) {
        synchronized (LOCK) {
            if (!isSinited) {
                WrapperUtils.runCaller(S_INITER);
                isSinited = true;
            }
            if (sBitmap != null) {
                sBitmap.setColorSpace(bitmap, colorSpace);
            }
        }
    }

    static class InnerBitmap implements WrapperUtils.ReflectCaller {
        /**
         * Positions in the args array given to run: the bitmap instance, the Method, then an
         * optional single parameter.
         */
        private static final int PARAM_INDEX = 2;
        private static final int METHOD_INDEX = 1;
        private static final int INSTANCE_INDEX = 0;
        Method mColorSpaceGetter;
        Method mColorSpaceSetter;

        InnerBitmap(Method getter, Method setter) {
            mColorSpaceGetter = getter;
            mColorSpaceSetter = setter;
        }

        /**
         * E.g. runCaller(this, bitmap, getter) gives args of length 2, so run invokes the getter
         * on the bitmap with no argument; a null or non-ColorSpace result becomes empty.
         */
        Optional<ColorSpace> getColorSpace(Bitmap bitmap) {
            Object colorspace = WrapperUtils.runCaller(this, bitmap, mColorSpaceGetter).orElse(null);
            if (colorspace instanceof ColorSpace) {
                return Optional.of((ColorSpace) colorspace);
            }
            return Optional.empty();
        }

        /**
         * Passes three args, so run takes the branch that hands colorSpace to the setter as its
         * one parameter; any result is dropped.
         */
        void setColorSpace(Bitmap bitmap, ColorSpace colorSpace) {
            WrapperUtils.runCaller(this, bitmap, mColorSpaceSetter, colorSpace);
        }

        @Override
        public Object run(Object[] args) throws IllegalArgumentException,
            InstantiationException, InvocationTargetException,
            IllegalAccessException, NoSuchMethodException,
            ClassNotFoundException, NoSuchFieldException {
            // Length above 2 means a parameter is present: 3 args invoke the Method with args[2],
            // 2 args invoke it bare.
            if (args.length > PARAM_INDEX) {
                return ((Method) args[METHOD_INDEX]).invoke(args[INSTANCE_INDEX], args[PARAM_INDEX]);
            } else {
                return ((Method) args[METHOD_INDEX]).invoke(args[INSTANCE_INDEX]);
            }
        }
    }
}
