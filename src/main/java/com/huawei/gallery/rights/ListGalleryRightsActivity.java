/*
 * Builds a list of launcher apps, each with its gallery access switch, and shows it in a
 * DragListView. onCreate sets the layout, fills listData and mSplitIndexList, then hands both to
 * ListGalleryRightsDataAdapter. The finished list starts with an "all" row and a split line. Then
 * come the sorted favoured apps, another split line and the sorted remaining apps. mSplitIndexList
 * records where the split lines sit.
 */
package com.huawei.gallery.rights;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.ui.DragListView;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListGalleryRightsActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getHdcTag(ListGalleryRightsActivity.class.getSimpleName());

    private List<GalleryRight> listData = new ArrayList<>();

    /**
     * Positions of split-line rows in listData, valid only after getAllGalleryRights has run.
     */
    private List<Integer> mSplitIndexList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_gallery_rights);
        // Must run before the adapter is built, because it replaces both list fields with new
        // objects and the adapter takes those.
        getAllGalleryRights();
        DragListView albumSetView = findViewById(R.id.list_albumset);
        ListGalleryRightsDataAdapter adapter = new ListGalleryRightsDataAdapter(this,
                listData, mSplitIndexList);
        albumSetView.setAdapter(adapter);
    }

    @Override
    public void setContentView(int resID) {
        super.setContentView(resID);
        Optional<? extends ActionMode> mod = mActionBar.enterStandardTitleActionMode(false);
        ActionMode mode = mod.orElse(null);
        if (mode == null) {
            GalleryLog.error(TAG, "mode is null");
        } else {
            mode.setTitle("");
            mode.show();
        }
    }

    private void getAllGalleryRights() {
        listData = new ArrayList<>();
        mSplitIndexList = new ArrayList<>();
        GalleryRight splitLine = new GalleryRight(null, "", "",
                false, "VIRTUAL_SPLIT_LINE");
        boolean isAll = true;
        PackageManager pm = this.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // A one-element array, because the lambda can only capture effectively final locals;
            // it turns false once any app is missing from the stored list.
            final boolean[] all = {true};
            List<String> galleryRightOpenList = GalleryRight.queryAllGalleryRights();
            List<String> galleryRightsGood = getGalleryRightsGood();
            List<GalleryRight> goodList = new ArrayList<>();
            List<GalleryRight> notGoodList = new ArrayList<>();
            resolveInfos.forEach(resolveInfo -> {
                if (isSystemApp(resolveInfo)) {
                    return;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                Drawable icon = resolveInfo.loadIcon(pm);
                String appName = resolveInfo.loadLabel(pm).toString();
                // An app counts as switched on when its package name is among the stored rows.
                boolean isOpen = galleryRightOpenList != null && galleryRightOpenList.contains(packageName);
                if (!isOpen) {
                    all[0] = false;
                }
                GalleryRight info = new GalleryRight(icon, appName,
                        packageName, isOpen, "VIRTUAL_TYPE_ITEM");
                if (galleryRightsGood.contains(packageName)) {
                    goodList.add(info);
                } else {
                    notGoodList.add(info);
                }
            });
            sortListData(goodList);
            listData.addAll(goodList);
            listData.add(splitLine);
            // Index 1 is the split line that ends up right after the "all" row. The second value
            // is where the middle split line lands once two rows are prepended below. With three
            // favoured apps, the size is 4 after the split line, so 5 is recorded, and the split
            // line moves from 3 to 5.
            mSplitIndexList.add(1);
            mSplitIndexList.add(listData.size() + 1);
            sortListData(notGoodList);
            listData.addAll(notGoodList);
            // With no launcher activity found, isAll stays true, listData holds only the two
            // leading rows and mSplitIndexList stays empty.
            isAll = all[0];
        }
        // Inserting at 0 twice leaves the "all" row first and this split line second.
        listData.add(0, splitLine);
        GalleryRight galleryRightAll = new GalleryRight(null, "全部允许", "",
                isAll, "VIRTUAL_TYPE_ALL");
        listData.add(0, galleryRightAll);
    }

    private List<String> getGalleryRightsGood() {
        return new ArrayList<>();
    }

    private void sortListData(List<GalleryRight> list) {
        list.sort((item1, item2) -> {
            // XOR is true when exactly one item is switched on, and that item sorts first;
            // otherwise the items are ordered by pinyin, ignoring case.
            if (item1.isOpen() ^ item2.isOpen()) {
                return item1.isOpen() ? -1 : 1;
            } else {
                return item1.getPinyin().compareToIgnoreCase(item2.getPinyin());
            }
        });
    }

    private boolean isSystemApp(ResolveInfo resolveInfo) {
        return false;
    }
}
