/*
 * Shows a confirmation dialog when a face album is renamed to a name that another face album
 * already holds, and merges the two if the user confirms. processDuplicateRenaming looks up the
 * group_tag of the album with that tag_name and resolves it to a MediaSet under the face category
 * path. It then hands both albums to createDuplicateNamingDialog, which builds a view with a
 * highlighted message and the cover, name and count of each album. One CombineAlbumListener
 * handles both buttons: confirming submits a MergeTask on the activity's thread pool and reports
 * the event, and either choice is passed to the shared merge listener.
 */
package com.huawei.gallery.photoshare.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.discover.DiscoverLocalCategoryFace;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.data.MergeTask;
import com.huawei.gallery.fresco.ImageLoader;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.photos.R;
import com.huawei.util.DialogUtils;
import com.huawei.util.MenuUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Face portrait combine,duplicated renaming will use it
 */
public class PhotoShareDialogHelper {

    private static final String TAG = LogTags.getAppTag("PhotoShareDialogHelper");

    /**
     * Number of albums in one merge: the renamed one and the one already holding the name; also
     * the capacity of the merge path list and the reported combine count.
     */
    private static final int ALBUM_COUNT = 2;
    /**
     * Requested size passed to ImageLoader for each album cover thumbnail.
     */
    private static final int THUMB_SIZE = 512;
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PhotoShareDialogHelper sInstance;
    /**
     * Shared by every dialog this singleton shows; each setMergeListener call replaces the earlier
     * one, and a dialog reads it only when a button is clicked. May be null, in which case clicks
     * are not forwarded.
     */
    private IRenameWithMergeListener mMergeListener;

    private PhotoShareDialogHelper() { }

    public static PhotoShareDialogHelper getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (PhotoShareDialogHelper.class) {
                if (sInstance == null) {
                    sInstance = new PhotoShareDialogHelper();
                }
            }
        }
        return sInstance;
    }

    public void setMergeListener(IRenameWithMergeListener listener) {
        mMergeListener = listener;
    }

    /**
     * Create a duplicate naming dialog.
     *
     * @param albumName the name you wanted to rename.
     * @param currentAlbum the album you are ready to combine.
     * @param existedAlbum the album's name is the same as albumName.
     * @param context Gallery context.
     */
    public void createDuplicateNamingDialog(String albumName,
                                            MediaSet currentAlbum, MediaSet existedAlbum,
                                            GalleryContext context) {
        // Without a GalleryContext there is no Android context to build the dialog with, so
        // nothing is shown.
        if (context == null) {
            return;
        }
        CombineAlbumListener listener = new CombineAlbumListener(albumName, currentAlbum,
            existedAlbum, context);
        Context androidContext = context.getAndroidContext();
        init(androidContext, albumName, currentAlbum, existedAlbum, listener);
    }

    /**
     * process duplicate naming.
     *
     * @param albumName the name you wanted to rename.
     * @param currentAlbum the album you are ready to combine.
     * @param context Gallery context.
     */
    public void processDuplicateRenaming(String albumName, MediaSet currentAlbum,
        GalleryContext context) {
        // An empty name, a missing album or a missing context ends here after a debug log, with no
        // dialog and no listener callback.
        if (TextUtils.isEmpty(albumName) || currentAlbum == null || context == null) {
            GalleryLog.debug(TAG, "processDuplicateRenaming input param is not invalid");
            return;
        }
        // query the group tag of the face album with the same tag_name
        String selection = "tag_name = ? ";
        String[] selectionArgs = new String[] {
            albumName
        };
        String groupId = null;
        // Only the first row is read, so if several face albums share the tag_name, the one used
        // depends on row order. A null cursor or an empty result leaves groupId null.
        try (Cursor cursor = GalleryDatabaseUtils.query(GalleryFaceAlbum.URI,
            new String[] {
                "DISTINCT group_tag"
            }, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToNext()) {
                groupId = cursor.getString(cursor.getColumnIndex("group_tag"));
            }
        }
        // No matching group means there is no existing album to merge with.
        if (TextUtils.isEmpty(groupId)) {
            GalleryLog.debug(TAG, "query group_tag failed, tag_name= " + albumName);
            return;
        }
        // The group tag becomes the child segment of the face category path; for example,
        // group_tag g1 resolves to /gallery/album/category/face/g1.
        Path rPath = Path.fromString("/gallery/album/category/face").getChild(groupId);
        // If the data manager has no set at that path, the method returns without showing a
        // dialog.
        MediaSet existedAlbum = context.getDataManager().getMediaSet(rPath).orElse(null);
        if (existedAlbum == null) {
            return;
        }
        createDuplicateNamingDialog(albumName, currentAlbum, existedAlbum, context);
    }

    private void init(Context context, String albumName, MediaSet currentAlbum, MediaSet existedAlbum,
        DialogInterface.OnClickListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.duplicate_naming_title)
            .setPositiveButton(R.string.photoshare_combine, cancelListener)
            .setNegativeButton(R.string.m_CANCEL, cancelListener)
            .create();
        // The custom view is attached after create() and before show().
        View view = initDuplicateNamingDialog(context, albumName, currentAlbum, existedAlbum);
        dialog.setView(view);
        dialog.show();
    }

    private View initDuplicateNamingDialog(Context context, String albumName, MediaSet currentAlbum,
        MediaSet existedAlbum) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.duplicate_naming_dialog, null);
        TextView tips = (TextView) view.findViewById(R.id.tips);
        int highlightColor = GalleryUtils.getColor(R.color.emui_functional_blue);
        // String.format turns the spannable name back into plain text, so the colour is applied
        // afterwards by finding the name in the formatted message.
        String message = String.format(Locale.ROOT, context.getString(R.string.duplicate_naming_message),
            MenuUtils.getSpannableString(albumName, highlightColor));
        // Only the first occurrence is coloured; for example, in "Merge with Cats?" the name
        // "Cats" starts at index 11, so the span covers 11 to 15. If the name is not found, the
        // tips view keeps its text from the layout.
        int index = message.indexOf(albumName);
        if (index >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(message);
            builder.setSpan(new ForegroundColorSpan(highlightColor), index, index + albumName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips.setText(builder);
        }
        TextView currentTitle = (TextView) view.findViewById(R.id.current_album_message);
        currentTitle.setText(R.string.current_album);
        SimpleDraweeView current = (SimpleDraweeView) view.findViewById(R.id.current_album);
        TextView currentName = (TextView) view.findViewById(R.id.current_album_name);
        TextView currentCount = (TextView) view.findViewById(R.id.current_album_count);
        initAlbumCover(currentAlbum, current, currentName, currentCount);
        TextView existedTitle = (TextView) view.findViewById(R.id.existed_album_message);
        existedTitle.setText(R.string.existed_album);
        SimpleDraweeView existed = (SimpleDraweeView) view.findViewById(R.id.existed_album);
        TextView existedName = (TextView) view.findViewById(R.id.existed_album_name);
        TextView existedCount = (TextView) view.findViewById(R.id.existed_album_count);
        initAlbumCover(existedAlbum, existed, existedName, existedCount);
        return view;
    }

    private void initAlbumCover(MediaSet targetAlbum, SimpleDraweeView cover, TextView name,
        TextView count) {
        // Only face category albums that have a cover item are filled in; for any other album, the
        // cover, name and count views stay as inflated.
        if (targetAlbum == null || !targetAlbum.getCoverMediaItem().isPresent()
            || !(targetAlbum instanceof DiscoverLocalCategoryFace)) {
            GalleryLog.warning(TAG, "initAlbumCover(), input album not satisfied condition.");
            return;
        }
        if (cover != null && name != null && count != null) {
            MediaItem item = targetAlbum.getCoverMediaItem().get();
            // The crop processor gets the cover item, the album's group id and the item's
            // rotation, and the image is requested at THUMB_SIZE.
            new ImageLoader.Builder(cover, item)
                .setProcessor(new PortraitCropProcessor(item,
                    ((DiscoverLocalCategoryFace) targetAlbum).getGroupId(),
                    item.getRotation()))
                .setSize(THUMB_SIZE)
                .build()
                .loadImage();
            // set album name
            name.setText(targetAlbum.getName());
            // The count shown is the album's total media item count, formatted by
            // GalleryUtils.getValueFormat.
            count.setText(GalleryUtils.getValueFormat(targetAlbum.getTotalMediaItemCount()));
        } else {
            GalleryLog.warning(TAG, "initAlbumCover(), these views don't init success.");
        }
    }

    /**
     * Captures the arguments of one dialog so that its buttons act on the two albums it shows. As
     * an inner class, it reads the helper's current merge listener at click time.
     */
    private class CombineAlbumListener implements DialogInterface.OnClickListener {
        private String mAlbumName;
        private MediaSet mSourceAlbum;
        private MediaSet mTargetAlbum;
        private GalleryContext mGalleryContext;

        CombineAlbumListener(String albumName, MediaSet currentAlbum, MediaSet existedAlbum,
            GalleryContext context) {
            mAlbumName = albumName;
            mSourceAlbum = currentAlbum;
            mTargetAlbum = existedAlbum;
            mGalleryContext = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (mMergeListener != null) {
                        mMergeListener.onCancel();
                    }
                    break;
                // The merge is submitted before onMerge is called, but it runs on the thread pool,
                // so it may not have finished when the listener hears onMerge.
                case DialogInterface.BUTTON_POSITIVE:
                    processCombine();
                    if (mMergeListener != null) {
                        mMergeListener.onMerge();
                    }
                    break;
                default:
                    // Any other button id marks the dialog as dismissable again.
                    DialogUtils.setDialogDismissable(dialog, true);
                    break;
            }
        }

        private void processCombine() {
            // The list holds the source album first, then the album that already has the name;
            // MergeTask receives them in this order along with the wanted name.
            List<Path> items = new ArrayList<>(ALBUM_COUNT);
            items.add(mSourceAlbum.getPath());
            items.add(mTargetAlbum.getPath());
            if (mGalleryContext == null) {
                return;
            }
            Context context = mGalleryContext.getActivityContext();
            // The thread pool is reached only through an AbstractGalleryActivity. With any other
            // context the merge is skipped and only logged, while the report below still runs.
            if (context instanceof AbstractGalleryActivity) {
                ((AbstractGalleryActivity) context).getThreadPool()
                    .submit(new MergeTask(mAlbumName, items, mGalleryContext));
            } else {
                GalleryLog.error(TAG, "context is not AbstractGalleryActivity");
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("CombineAlbumNum", ALBUM_COUNT);

            obj.addProperty("Type", "PORTRAIT");
            // The report body is JSON carrying a combine count of 2 and the type PORTRAIT.
            ReportToBigDataUtils.report(191, obj.toString());

        }
    }
}
