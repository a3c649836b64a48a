/*
 * Calls peek-related methods on the wrapped Activity by reflection, so they are resolved at run
 * time against the activity's runtime class. Each public method hands its arguments to runCaller
 * together with one ReflectCaller field. That caller looks up a public method by name and exact
 * parameter types on mActivity's class and invokes it with the arguments in the same order. The
 * add and replace overloads differ only by a trailing int order argument, which selects a
 * different signature. All callers share mActivity, set in the constructor, and the method lookup
 * is repeated on every call.
 */
package com.android.gallery3d.util.wrapper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.gallery3d.util.LogTags;

import java.lang.reflect.InvocationTargetException;

/**
 * Reflection wrapper for the peek actions of an activity.
 *
 **/
public class ActivityExWrapperUtils extends WrapperUtils {
    public static final boolean IS_VIDEO_SUPPORT = false;
    private static final String TAG = LogTags.getAppTag("TouchForceManager");
    private static final String CLASS_NAME = "com.huawei.android.app.Activity";

    public static final String ACTION_START_PEEK_ACTIVITY = "android.intent.action.START_PEEK_ACTIVITY";
    /**
     * Method names for reflective lookup on the activity; getMethod matches only public methods,
     * inherited ones included, so each name must resolve to a public method with exactly the
     * parameter types given, or NoSuchMethodException is thrown.
     */
    public static final String ON_POP = "onPop";
    public static final String ON_EXIT = "onExit";
    public static final String HIDE_CONFIRM_PANEL = "hideConfirmPanel";
    public static final String GET_IS_PEEKING = "getIsPeeking";
    public static final String SHOW_CONFIRM_PANEL = "showConfirmPanel";
    public static final String PEEK_VIEW_HEIGHT = "PeekViewHeight";
    public static final String PEEK_VIEW_WIDTH = "PeekViewWidth";
    public static final String SET_SCREEN_SHORT_BMP_FROM_VIEW = "setScreenShortBmpFromView";
    public static final String GET_SCREEN_SHOT_BMP = "getScreenShotBmp";
    public static final String START_PEEK_ACTIVITY = "startPeekActivity";
    public static final String ADD_PEEK_ACTION = "addPeekAction";
    public static final String REPLACE_PEEK_ACTION = "replacePeekAction";
    /**
     * Read by every anonymous caller each time it runs; a null activity makes getClass throw
     * NullPointerException inside the caller.
     */
    Activity mActivity;

    /**
     * Targets replacePeekAction(int, String, Drawable, OnClickListener); args must hold exactly
     * four values in that order, the index as an Integer, or invoke throws
     * IllegalArgumentException.
     */
    private ReflectCaller mReplacePeekActionCallerPsdl = new ReflectCaller<Object>() {
        @Override
        public Object run(Object[] args) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            return mActivity.getClass().getMethod(REPLACE_PEEK_ACTION, int.class, String.class,
                    Drawable.class, View.OnClickListener.class).invoke(mActivity, args);
        }
    };
    /**
     * Same as the three-argument add, plus a trailing int parameter; invoke unboxes an Integer
     * into it, so args must have four entries.
     */
    private ReflectCaller mAddPeekActionCallerSdlc = new ReflectCaller<Object>() {
        @Override
        public Object run(Object[] args) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            return mActivity.getClass().getMethod(ADD_PEEK_ACTION, String.class, Drawable.class,
                    View.OnClickListener.class, int.class).invoke(mActivity, args);
        }
    };
    /**
     * The five-parameter replace signature: index first, then text, icon, listener and the int
     * order.
     */
    private ReflectCaller mReplacePeekActionCallerPsdlc = new ReflectCaller<Object>() {
        @Override
        public Object run(Object[] args) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            return mActivity.getClass().getMethod(REPLACE_PEEK_ACTION, int.class, String.class,
                    Drawable.class, View.OnClickListener.class, int.class).invoke(mActivity, args);
        }
    };
    /**
     * The plain three-parameter add signature, selected by the overload of addPeekAction without
     * order.
     */
    private ReflectCaller mAddPeekActionCallerSdl = new ReflectCaller<Object>() {
        @Override
        public Object run(Object[] args) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            return mActivity.getClass().getMethod(ADD_PEEK_ACTION, String.class, Drawable.class,
                    View.OnClickListener.class).invoke(mActivity, args);
        }
    };
    /**
     * Invokes a public no-argument method named by args[0]; a non-String first argument falls back
     * to an empty name, which no method can have, so getMethod throws NoSuchMethodException.
     */
    private ReflectCaller mRunMethodCaller = new ReflectCaller<Object>() {
        @Override
        public Object run(Object[] args) throws IllegalArgumentException, InstantiationException,
                InvocationTargetException, IllegalAccessException, NoSuchMethodException,
                ClassNotFoundException, NoSuchFieldException {
            String name = (args[0] instanceof String) ? ((String) args[0]) : "";
            return mActivity.getClass().getMethod(name).invoke(mActivity);
        }
    };

    public ActivityExWrapperUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Argument order must match the getMethod parameter list in mAddPeekActionCallerSdl, since
     * args are invoked positionally.
     */
    public Object addPeekAction(String text, Drawable icon, View.OnClickListener listener) {
        return runCaller(mAddPeekActionCallerSdl, text, icon, listener);
    }

    public Object addPeekAction(String text, Drawable icon, View.OnClickListener listener, int order) {
        return runCaller(mAddPeekActionCallerSdlc, text, icon, listener, order);
    }

    /**
     * index comes first here, matching the parameter order given to getMethod in
     * mReplacePeekActionCallerPsdlc.
     */
    public Object replacePeekAction(int index, String text, Drawable icon,
            View.OnClickListener listener, int order) {
        return runCaller(mReplacePeekActionCallerPsdlc, index, text, icon, listener, order);
    }

    public Object replacePeekAction(int index, String text, Drawable icon, View.OnClickListener listener) {
        return runCaller(mReplacePeekActionCallerPsdl, index, text, icon, listener);
    }

    /**
     * Calls a no-argument public method by name; for example run(ON_POP) invokes onPop() on the
     * activity.
     */
    public Object run(String name) {
        return runCaller(mRunMethodCaller, name);
    }
}
