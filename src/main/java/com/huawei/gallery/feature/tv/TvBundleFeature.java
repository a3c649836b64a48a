package com.huawei.gallery.feature.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.feature.IBundleFeature;
import com.huawei.gallery.view.app.singlephoto.TvMultiWindowsCallback;

import java.util.Optional;

/**
 * TvBundleFeature interface
 */
public interface TvBundleFeature extends IBundleFeature {
    /**
     * Class name used to load the implementation dynamically. If that class cannot be found or
     * does not implement this interface, TvFeatureWrapper uses NullTvBundleFeature instead. Every
     * method therefore needs a neutral result there: Optional.empty(), false, or no action.
     */
    String FEATURE_IMPL_CLASS_PATH = "com.huawei.photos.feature.tv.TvBundleFeatureImpl";

    /**
     * 创建苹果页面主fragment
     *
     * @return Optional<AbstractGalleryFragment>
     */
    Optional<AbstractGalleryFragment> createListAlbumSetFragment();

    /**
     * 创建精彩页面主fragment
     *
     * @return Optional<AbstractGalleryFragment>
     */
    Optional<AbstractGalleryFragment> createHighLightsMainFragment();

    /**
     * 创建亲子相册
     *
     * @return Optional<AbstractGalleryFragment>
     */
    Optional<AbstractGalleryFragment> createStoryAlbumHost();

    /**
     * 创建【发现】页面Fragment。该页面同时展示系统相册的人物、回忆、地点；亲子相册
     * 的人物、相册；
     *
     * @return Fragment，可能为空
     */
    Optional<AbstractGalleryFragment> createDiscoverFragment();

    /**
     * 【发现】页面更多页创建
     *
     * @return Optional<AbstractGalleryFragment>
     */
    Optional<AbstractGalleryFragment> createDiscoverMoreAlbumFragment();

    /**
     * 初始化新手指南管理类
     *
     * @param activity 调用此方法的Activity
     */
    void initGuideViewManager(Activity activity);

    /**
     * 获取主界面背景
     *
     * @param context Context
     * @return drawable
     */
    Optional<Drawable> getBackgroundDrawable(Context context);

    /**
     * 获取主界面进度条滑块
     *
     * @param context Context
     * @return drawable
     */
    Optional<Drawable> getTimeBucketScrollBarDrawable(Context context);

    /**
     * 获取主界面地址地图额marker
     *
     * @param context Context
     * @return drawable
     */
    Optional<Drawable> getAddressMapMarkDrawable(Context context);

    /**
     * 获取登录activity
     *
     * @return activity class
     */
    Optional<Class<? extends Activity>> getAuthActivity();

    /**
     * 注册末班
     *
     * @param context Context
     */
    void registerMultiWindowsReceiver(Context context);

    /**
     * 反注册末班
     *
     * @param context Context
     */
    void unregisterMultiWindowsReceiver(Context context);

    /**
     * 线程初始化
     *
     * @param context 当前上下文
     */
    void initMultiWindowsService(Context context);

    /**
     * 释放线程
     */
    void releaseMultiWindowsService();

    /**
     * 是否为末班模式
     *
     * @return boolean
     */
    boolean isInMultiWindows();

    /**
     * 设置末班监听
     *
     * @param callback TvMultiWindowsCallback
     */
    void setMultiWindowsCallback(TvMultiWindowsCallback callback);

    /**
     * 启动tv管家设置页面
     *
     * @param activity Activity
     */
    void startTvSettingActivity(Activity activity);
}
