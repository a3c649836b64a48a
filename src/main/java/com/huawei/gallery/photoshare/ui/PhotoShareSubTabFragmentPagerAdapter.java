/*
 * Pager adapter for the two album tabs, face at position 0 and group at position 1. It makes sure
 * that only the selected tab's fragment loads its album set. Each page selection starts loading on
 * the selected fragment and freezes loading on the other one. Selecting the group tab also starts
 * the group photo service and purges the application's thread pool before loading starts.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.actionbar.HwSubTabFragmentHwPagerAdapter;
import com.huawei.gallery.app.PhotoShareTagAlbumSetHost;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

public class PhotoShareSubTabFragmentPagerAdapter extends HwSubTabFragmentHwPagerAdapter {
    private static final int FACE_TAB_POSITION = 0;
    private static final int GROUP_TAB_POSITION = 1;

    private Context mContext;

    public PhotoShareSubTabFragmentPagerAdapter(FragmentActivity activity, HwViewPager viewPager, HwSubTabWidget tabWidget) {
        super(activity, viewPager, tabWidget);
        mContext = activity;
    }

    public PhotoShareSubTabFragmentPagerAdapter(Context context, FragmentManager manager,
                                                HwViewPager viewPager, HwSubTabWidget tabWidget) {
        super(manager, viewPager, tabWidget);
        mContext = context;
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        GalleryLog.info("PhotoShareSubTabFragmentPagerAdapter",
                "onPageSelected position=" + position);
        // The group-photo steps run only for the group tab and only when a context was supplied.
        // The purge runs only when the application context is a GalleryAppImpl.
        if (position == GROUP_TAB_POSITION && mContext != null) {
            DiscoverPolicy.getDiscoverFeatureInstance().startGroupPhotoService(mContext);
            Context context = mContext.getApplicationContext();
            if (context instanceof GalleryAppImpl) {
                ((GalleryAppImpl) context).getThreadPool().purge();
            }
        }
        startLoadGroupData(position);
        freezeLoadSetData(position);
    }

    /**
     * Starts loading on the selected page's fragment. The group tab is also flagged as a
     * first-time group face load.
     */
    private void startLoadGroupData(final int position) {
        getCurrentFragment(position).startSetDataLoad();
        if (position == GROUP_TAB_POSITION) {
            getCurrentFragment(position).setIsGroupFaceFirstTimeLoad(true);
        }
    }

    /**
     * Freezes the tab that was not selected. Any position other than the group tab freezes the
     * group tab.
     */
    private void freezeLoadSetData(int position) {
        if (position == GROUP_TAB_POSITION) {
            getCurrentFragment(FACE_TAB_POSITION).freezeSetDataLoad();
        } else {
            getCurrentFragment(GROUP_TAB_POSITION).freezeSetDataLoad();
        }
    }

    /**
     * Returns the pager's fragment when it is a PhotoShareTagAlbumSetHost; otherwise it returns a
     * new, unattached instance. The callers' load calls then never hit null, but they act on a
     * fragment that is not displayed.
     */
    private PhotoShareTagAlbumSetHost getCurrentFragment(int position) {
        Fragment fragment = getItem(position);
        if (fragment instanceof PhotoShareTagAlbumSetHost) {
            return (PhotoShareTagAlbumSetHost)fragment;
        }
        return new PhotoShareTagAlbumSetHost();
    }
}
