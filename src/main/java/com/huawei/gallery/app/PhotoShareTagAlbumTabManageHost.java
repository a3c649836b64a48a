/*
 * Shows two tag-album-set fragments as sub-tabs of a pager: position 0 lists person albums using
 * this fragment's own arguments, and position 1 lists group albums using a copied argument bundle
 * that points at the group album set path. onCreate either builds fresh child fragments or, after
 * recreation, looks up the restored ones by the tags written in onSaveInstanceState. onCreateView
 * then registers both children with the pager adapter. Action-item clicks and back presses go to
 * whichever child matches the selected sub-tab, and the "is-pick-group" argument chooses which tab
 * gets the adapter's per-tab flag.
 */
package com.huawei.gallery.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.photoshare.ui.PhotoShareSubTabFragmentPagerAdapter;
import com.huawei.gallery.photoshare.ui.PhotoShareViewPager;
import com.huawei.photos.R;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

public class PhotoShareTagAlbumTabManageHost extends AbstractGalleryFragment {
    private static final String GROUP_ALBUM_TAG = "group_tag";
    private static final String PERSON_ALBUM_TAG = "person_tag";
    private static final String TAG = LogTags.getListAlbumSet("PhotoShareTagAlbumTabManageHost");
    private PhotoShareTagAlbumSetHost mGroupAlbumHost;
    private boolean mIsPickGroup = false;
    private PhotoShareTagAlbumSetHost mPersonAlbumHost;
    private View mParentView;
    private PhotoShareSubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;
    private HwSubTabWidget mSubTabWidget;
    private PhotoShareViewPager mViewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GalleryLog.debug(TAG, "PhotoShareTagAlbumTabManageHost onCreate.");
        // A null bundle means a first creation, so both children are new instances; otherwise the
        // child fragment manager has already restored them and they must be reused rather than
        // duplicated.
        if (bundle == null) {
            this.mPersonAlbumHost = new PhotoShareTagAlbumSetHost();
            this.mGroupAlbumHost = new PhotoShareTagAlbumSetHost();
        } else {
            // If no fragment with the saved tag is found, or it has another type, the field stays
            // null.
            Fragment personFragment = getChildFragmentManager().findFragmentByTag(bundle.getString(PERSON_ALBUM_TAG));
            if (personFragment instanceof PhotoShareTagAlbumSetHost) {
                this.mPersonAlbumHost = (PhotoShareTagAlbumSetHost) personFragment;
            }
            Fragment groupFragment = getChildFragmentManager().findFragmentByTag(bundle.getString(GROUP_ALBUM_TAG));
            if (groupFragment instanceof PhotoShareTagAlbumSetHost) {
                this.mGroupAlbumHost = (PhotoShareTagAlbumSetHost) groupFragment;
            }
            GalleryLog.debug(TAG, "recover from savedInstanceState.");
        }
        // Without arguments, or without this key, the person tab is the preferred one.
        if (getArguments() != null) {
            this.mIsPickGroup = getArguments().getBoolean("is-pick-group", false);
        }
    }

    @Override
    protected void createActionMode() {
    }

    @Override
    protected void initSystemUiViewModel() {
        super.initSystemUiViewModel();
        // Window padding is reapplied every time the action bar state changes, for as long as the
        // activity's lifecycle is active.
        this.mSystemUiViewModel.getActionBarLive().observe(getActivity(), state -> setWindowPadding(this.mRequestedFeature));
    }

    @Override
    protected void updateWindowPadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            GalleryLog.error(TAG, " updateWindowPadding failed for null view");
            return;
        }
        // Only the top inset is adjusted, through getTopPadding; the other three sides are passed
        // through unchanged.
        view.setPadding(left, getTopPadding(top), right, bottom);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.mParentView = layoutInflater.inflate(R.layout.fragment_discover_people_page, viewGroup, false);
        initSubTab(this.mParentView);
        return this.mParentView;
    }

    @Override
    protected void onActionItemClicked(Action action) {
        getSelectedPhotoShareTagAlbumSetHost().onActionItemClicked(action);
    }

    @Override
    public boolean onBackPressed() {
        return getSelectedPhotoShareTagAlbumSetHost().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The feature flag is requested again after rotation or another configuration change, so
        // the window layout is rebuilt for the new configuration.
        requestFeature(getFeatureFlag());
    }

    @Override
    protected int getFeatureFlag() {
        return 256;
    }

    private AbstractGalleryFragment getSelectedPhotoShareTagAlbumSetHost() {
        // The person tab is added first in initSubTab, so it sits at position 0; any other
        // position maps to the group tab.
        if (this.mSubTabWidget.getSelectedSubTabPostion() == 0) {
            return this.mPersonAlbumHost;
        }
        return this.mGroupAlbumHost;
    }

    private void initSubTab(View view) {
        if (view == null) {
            GalleryLog.error(TAG, "init SubTab failed for null view.");
            return;
        }
        this.mSubTabWidget = (HwSubTabWidget) view.findViewById(R.id.sub_tab);
        this.mViewPager = (PhotoShareViewPager) view.findViewById(R.id.page_people);
        this.mSubTabFragmentPagerAdapter = new PhotoShareSubTabFragmentPagerAdapter(getActivity(), getChildFragmentManager(), this.mViewPager, this.mSubTabWidget);
        HwSubTab personSubTab = this.mSubTabWidget.newSubTab(null);
        personSubTab.setText(R.string.discover_more_person);
        // The flag is the inverse of mIsPickGroup, so exactly one of the two addSubTab calls
        // passes true.
        this.mSubTabFragmentPagerAdapter.addSubTab(personSubTab, this.mPersonAlbumHost, getArguments(), !this.mIsPickGroup);
        // The deep copy keeps the media path and name-group entries added for the group tab out of
        // the person tab's bundle.
        Bundle groupArguments = getArguments().deepCopy();
        groupArguments.putString("media-path", DataManager.getGroupAlbumSetPath());
        groupArguments.putBoolean("name-group", true);
        HwSubTab groupSubTab = this.mSubTabWidget.newSubTab(null);
        groupSubTab.setText(R.string.group_photo);
        this.mSubTabFragmentPagerAdapter.addSubTab(groupSubTab, this.mGroupAlbumHost, groupArguments, this.mIsPickGroup);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The tags use the pager id with positions 0 and 1, matching the order in which initSubTab
        // adds the tabs, so onCreate can find both children after recreation.
        bundle.putString(PERSON_ALBUM_TAG, makeFragmentName(R.id.page_people, 0));
        bundle.putString(GROUP_ALBUM_TAG, makeFragmentName(R.id.page_people, 1));
    }

    // Tag under which the pager adapter registers the fragment at the given position.
    private static String makeFragmentName(int viewId, int position) {
        // For example, a view id of 5 and position 1 give "android:switcher:5:1".
        StringBuilder sb = new StringBuilder();
        sb.append("android:switcher:");
        sb.append(viewId);
        sb.append(":");
        sb.append(position);
        return sb.toString();
    }
}
