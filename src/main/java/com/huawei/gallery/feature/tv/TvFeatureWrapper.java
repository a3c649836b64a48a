/*
 * Static facade that forwards TV calls to a dynamically loaded TvBundleFeature. Each static method
 * gets the wrapper through getInstanceInAppProcess and then calls the implementation returned by
 * getBundleFeatureImplInstance. That method loads the class named by FEATURE_IMPL_CLASS_PATH once,
 * falls back to NullTvBundleFeature, and caches the result in mTvBundleImpl. When no wrapper is
 * found, callers get an empty Optional, false, or no call at all. None of the static methods
 * consult isSupported before forwarding.
 */
package com.huawei.gallery.feature.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.BundleFeatureWrapper;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.view.app.singlephoto.TvMultiWindowsCallback;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * Wrapper API for running in hosted application.
 */
public class TvFeatureWrapper extends BundleFeatureWrapper {
    /**
     * Feature name passed to the base constructor.
     */
    public static final String FEATURE_NAME = "Tv";

    /**
     * Null until the first getBundleFeatureImplInstance call. After that it holds either the
     * loaded implementation or NullTvBundleFeature, and is never reloaded.
     */
    private TvBundleFeature mTvBundleImpl;

    public TvFeatureWrapper(Context context) {
        super(context, FEATURE_NAME);
    }

    /**
     * 仅是HomeVision产品且安装包存在才表示真正支持
     *
     * @return true representation of the current feature is supported; in
     *     other cases return false
     */
    @Override
    public boolean isSupported() {
        // Needs both the HomeVision product shape and the base class's mIsInstalled flag.
        return ProductShape.isHomeVision() && mIsInstalled;
    }

    @Override
    protected TvBundleFeature getBundleFeatureImplInstance() {
        // Returning the cached value means a failed load is not retried; the null object stays in
        // place.
        if (mTvBundleImpl != null) {
            return mTvBundleImpl;
        }

        // orElse(null) turns a failed load into null, which the instanceof test below rejects.
        IBundleFeature bundleFeature = loadDynamicFeature(mHostContext,
                TvBundleFeature.FEATURE_IMPL_CLASS_PATH).orElse(null);

        // instanceof is false both for null and for a loaded feature of another type, so either
        // case ends with NullTvBundleFeature.
        if (bundleFeature instanceof TvBundleFeature) {
            mTvBundleImpl = (TvBundleFeature) bundleFeature;
        } else {
            mTvBundleImpl = new NullTvBundleFeature();
        }
        return mTvBundleImpl;
    }

    /**
     * 创建苹果页面主fragment
     *
     * @param context Context
     * @return fragment
     */
    public static Optional<AbstractGalleryFragment> createListAlbumSetFragment(Context context) {
        // Each static forwarder follows this shape: find the wrapper, and if it is present,
        // delegate to the cached implementation.
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().createListAlbumSetFragment();
        }

        // Returned when the loader gives no TvFeatureWrapper; a wrapper that falls back to the
        // null object also ends up returning empty.
        return Optional.empty();
    }

    /**
     * 创建精彩页面主fragment
     *
     * @param context Context
     * @return fragment
     */
    public static Optional<AbstractGalleryFragment> createHighLightsMainFragment(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().createHighLightsMainFragment();
        }

        return Optional.empty();
    }

    /**
     * 创建亲子相册
     *
     * @param context Context
     * @return fragment
     */
    public static Optional<AbstractGalleryFragment> createStoryAlbumHost(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().createStoryAlbumHost();
        }

        return Optional.empty();
    }

    /**
     * 创建【发现】页面Fragment。该页面同时展示系统相册的人物、回忆、地点；亲子相册
     * 的人物、相册；
     *
     * @param context Context
     * @return Fragment，可能为空
     */
    public static Optional<AbstractGalleryFragment> createDiscoverFragment(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().createDiscoverFragment();
        }

        return Optional.empty();
    }

    /**
     * 【发现】页面更多页创建
     *
     * @param context Context
     * @return Optional<AbstractGalleryFragment>
     */
    public static Optional<AbstractGalleryFragment> createDiscoverMoreAlbumFragment(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().createDiscoverMoreAlbumFragment();
        }

        return Optional.empty();
    }

    /**
     * 初始化新手指南管理类
     *
     * @param activity 调用此方法的Activity
     */
    public static void initGuideViewManager(Activity activity) {
        // The activity itself is used for the lookup, unlike startTvSettingActivity, which passes
        // its Application.
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(activity);
        if (wrapper.isPresent()) {
             wrapper.get().getBundleFeatureImplInstance().initGuideViewManager(activity);
        }
    }

    /**
     * 获取主界面背景
     *
     * @param context Context
     * @return drawable
     */
    public static Optional<Drawable> getTvMainBackground(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            // The same context is passed to the implementation to build the drawable.
            return wrapper.get().getBundleFeatureImplInstance().getBackgroundDrawable(context);
        }

        return Optional.empty();
    }

    /**
     * 获取主界面地址地图额marker
     *
     * @param context Context
     * @return drawable
     */
    public static Optional<Drawable> getTvAddressMapMarkDrawable(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().getAddressMapMarkDrawable(context);
        }

        return Optional.empty();
    }

    /**
     * 获取主界面进度条滑块
     *
     * @param context Context
     * @return drawable
     */
    public static Optional<Drawable> getTvTimeBucketScrollBarDrawable(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().getTimeBucketScrollBarDrawable(context);
        }

        return Optional.empty();
    }

    /**
     * 获取登录activty
     *
     * @param context Context
     * @return activity class
     */
    public static Optional<Class<? extends Activity>> getAuthActivity(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            // The lookup needs a context, but the implementation's getAuthActivity takes none.
            return wrapper.get().getBundleFeatureImplInstance().getAuthActivity();
        }

        return Optional.empty();
    }

    /**
     * 获取动态加载的instance
     *
     * @param context Context
     * @return optional
     */
    public static Optional<TvFeatureWrapper> getInstanceInAppProcess(Context context) {
        // The loader may return null or another BundleFeatureWrapper subclass; the instanceof test
        // maps both to an empty Optional.
        BundleFeatureWrapper wrapper = BundleFeatureLoader
            .buildTvFeatureWrapperWithAppContext(context);
        if (wrapper instanceof TvFeatureWrapper) {
            return Optional.of((TvFeatureWrapper) wrapper);
        } else {
            return Optional.empty();
        }
    }

    /**
     * 启动tv管家设置页面
     *
     * @param activity Activity
     */
    public static void startTvSettingActivity(Activity activity) {
        // Guarded here because activity.getApplication() would throw on null.
        if (activity == null) {
            return;
        }
        // The lookup uses the Application, while the setting screen is started from the activity.
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(activity.getApplication());
        if (wrapper.isPresent()) {
            wrapper.get().getBundleFeatureImplInstance().startTvSettingActivity(activity);
        }
    }

    /**
     * 注册末班
     *
     * @param context Context
     */
    public static void registerMultiWindowsReceiver(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            // The same context is used for the lookup and for registration, and should be passed
            // again to unregisterMultiWindowsReceiver.
            wrapper.get().getBundleFeatureImplInstance().registerMultiWindowsReceiver(context);
        }
    }

    /**
     * 反注册末班
     *
     * @param context Context
     */
    public static void unregisterMultiWindowsReceiver(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            wrapper.get().getBundleFeatureImplInstance().unregisterMultiWindowsReceiver(context);
        }
    }

    /**
     * 线程初始化
     *
     * @param context 当前上下文
     */
    public static void initMultiWindowsService(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            wrapper.get().getBundleFeatureImplInstance().initMultiWindowsService(context);
        }
    }

    /**
     * 释放线程
     *
     * @param context 当前上下文
     */
    public static void releaseMultiWindowsService(Context context) {
        // The context serves only the lookup; releaseMultiWindowsService takes no arguments.
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            wrapper.get().getBundleFeatureImplInstance().releaseMultiWindowsService();
        }
    }

    /**
     * 是否为末班模式
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isInMultiWindows(Context context) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            return wrapper.get().getBundleFeatureImplInstance().isInMultiWindows();
        }
        // Without a wrapper this reports not in multi-window mode, which matches
        // NullTvBundleFeature.
        return false;
    }

    /**
     * 设置末班监听
     *
     * @param context  Context
     * @param callback TvMultiWindowsCallback
     */
    public static void setMultiWindowsCallback(Context context, TvMultiWindowsCallback callback) {
        Optional<TvFeatureWrapper> wrapper = getInstanceInAppProcess(context);
        if (wrapper.isPresent()) {
            // The callback is forwarded unchanged; with the null object it is discarded.
            wrapper.get().getBundleFeatureImplInstance().setMultiWindowsCallback(callback);
        }
    }
}
