/*
 * Builds the file list once in onCreate and keeps it in mDataList, which both the new-album row
 * and the album rows hand on. getDataList reads the intent, and each shared stream goes through
 * toData, which prefers a file path from the media store and drops any path that isPrivatePath
 * places inside the app's own data directory. Row positions are tied to mShareNames: row 0 is the
 * new album entry and row n is mShareNames entry n − 1. Tapping any row finishes the activity.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds pictures to a cloud shared album: the items selected in the gallery ("inner_share", their
 * paths cached with PhotoShareUtils.cacheShareItemList) or the files another app shares
 * (ACTION_SEND, ACTION_SEND_MULTIPLE). It lists "New shared album" and the shared albums the user
 * owns or shares with the family; a chosen album gets the files, a new one is made by
 * PhotoShareCreateNewShareActivity.
 */
public class ShareToCloudAlbumActivity extends Activity {
    /**
     * The file paths or uris of the files to add, for PhotoShareCreateNewShareActivity.
     */
    public static final String KEY_SHARE_DATA_LIST = "share_data_list";

    private static final String TAG = LogTags.getCloudTag("ShareToCloudAlbumActivity");
    private static final String KEY_INNER_SHARE = "inner_share";
    /**
     * The two placeholders are filled with TYPE_SHARE and TYPE_FAMILY in onCreate, and the query
     * sorts the albums by share name.
     */
    private static final String WRITABLE_ALBUMS = GalleryShareInfo.ColumnName.TYPE + " IN (?, ?)";

    /**
     * Holds only non-empty names, in the same order as the rows after the first, so onRowClicked
     * can map a position to an album.
     */
    private final List<String> mShareNames = new ArrayList<>();
    private ArrayList<String> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList = getDataList(getIntent());
        // An empty list or a disabled feature ends the activity with a toast before any view is
        // set.
        if (mDataList.isEmpty() || !PhotoShareUtils.isSupportShareToCloud()) {
            GalleryLog.info(TAG, "nothing to share or the shared albums are off: " + mDataList.size());
            Toast.makeText(this, R.string.photoshare_share_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(R.string.photoshare_choose_album_title);
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.photoshare_new_share_album));
        for (GalleryShareInfo info : GalleryShareInfo.query(WRITABLE_ALBUMS, new String[] {
            String.valueOf(GalleryShareInfo.TYPE_SHARE), String.valueOf(GalleryShareInfo.TYPE_FAMILY)},
                GalleryShareInfo.ColumnName.SHARE_NAME)) {
            String name = info.getValues().getAsString(GalleryShareInfo.ColumnName.SHARE_NAME);
            // A nameless album gets neither a row nor an entry, so the two lists stay aligned.
            if (!TextUtils.isEmpty(name)) {
                mShareNames.add(name);
                rows.add(name);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> onRowClicked(position));
        setContentView(listView);
    }

    private void onRowClicked(int position) {
        // With albums "A" and "B", rows are [new, A, B]; position 2 picks mShareNames.get(1),
        // which is "B".
        if (position == 0) {
            Intent intent = new Intent(this, PhotoShareCreateNewShareActivity.class);
            intent.putExtra(PhotoShareCreateNewShareActivity.KEY_CREATE_NEW_SHARE, true);
            intent.putStringArrayListExtra(KEY_SHARE_DATA_LIST, mDataList);
            startActivity(intent);
        } else {
            new CreateShareHelper(this).addFilesToShareAlbumByData(mShareNames.get(position - 1), false, mDataList);
        }
        finish();
    }

    /**
     * The files to share: the cached paths of an inner share, else the shared streams, as file
     * paths where the media store knows them and as uris otherwise.
     */
    private ArrayList<String> getDataList(Intent intent) {
        ArrayList<String> dataList = new ArrayList<>();
        if (intent == null) {
            return dataList;
        }
        if (intent.getBooleanExtra(KEY_INNER_SHARE, false)) {
            // The cached list is returned as it stands, without the private-path check that shared
            // streams get.
            return PhotoShareUtils.getShareItemList();
        }
        List<Uri> uris = new ArrayList<>();
        // Any action other than ACTION_SEND_MULTIPLE, ACTION_SEND included, reads a single stream.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                uris.add(stream);
            }
        }
        for (Uri uri : uris) {
            if (uri != null) {
                String data = toData(uri);
                // toData gives null only for a file uri that has no path or whose path is private;
                // such entries are dropped.
                if (data != null) {
                    dataList.add(data);
                }
            }
        }
        return dataList;
    }

    private String toData(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            // A file uri needs no lookup; its path is used directly unless it is null or private.
            return path == null || isPrivatePath(path) ? null : path;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            // An empty DATA value is treated like a missing row and falls through to the uri
            // string.
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                String path = cursor.getString(0);
                return isPrivatePath(path) ? null : path;
            }
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "no path for a shared uri: " + e.getClass().getSimpleName());
        } finally {
            Utils.closeSilently(cursor);
        }
        // Reached when the query throws, returns no row or has no path; the uri string itself is
        // kept, unchecked.
        return uri.toString();
    }

    private boolean isPrivatePath(String path) {
        try {
            // Both sides are canonicalized, so symlinks or ".." segments cannot make a path inside
            // the data directory look like an outside one.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling whose name merely begins with the data
            // directory's name from matching it.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as private and is dropped.
            return true;
        }
    }
}
