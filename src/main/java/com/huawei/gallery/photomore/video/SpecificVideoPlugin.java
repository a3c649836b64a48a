/*
 * Shows a thumbnail card in the photo-more panel for videos that qualify as a specific video type,
 * and opens the video editor when the card or its play button is tapped. getView inflates the card
 * once, hidden; setCurrentItem records the item, and start decides visibility by checking that the
 * item is a video with an origin video, a qualifying duration and a specific type reported by the
 * video cache. For qualifying items start also resolves a location address, either from the cache
 * or asynchronously through onAddressAvailable, and setIntentToVideoEditor later sends that
 * address as the editor's main title. setPhotoInfoBitmap fills the thumbnail, so getView must run
 * before it, and before start for a non-video item.
 */
package com.huawei.gallery.photomore.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.IVideo;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.ui.DetailsAddressResolver;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.VideoEditorUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.VideoEditorJumper;
import com.huawei.gallery.media.DetailGeoKnowledge;
import com.huawei.gallery.photomore.PhotoInfoManager;
import com.huawei.gallery.photomore.PhotoInfoPlugin;
import com.huawei.gallery.photomore.PhotoMoreUtils;
import com.huawei.gallery.photomore.video.util.VideoStoryUtils;
import com.huawei.gallery.photoshare.ui.RoundRectImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class  SpecificVideoPlugin extends PhotoInfoPlugin implements DetailsAddressResolver.AddressResolvingListener {
    private static final String TAG = LogTags.getPhotoMore("SpecialVideoPlugin");
    /**
     * Address sent to the editor as its main title; null when the item has no coordinates, and
     * possibly empty or null until onAddressAvailable delivers a resolved one.
     */
    private String mLocationAdress;
    /**
     * Coordinates of the pending address lookup; onAddressAvailable drops results for any other
     * coordinates.
     */
    private double[] mAddressLatLng;
    /**
     * Type string from the video cache, sent to the editor as the source extra.
     */
    private String mSpecificVideoType;
    private View mView;
    private RoundRectImageView mSpecificVideoTypeImageView;
    private ImageView mSpecificVideoTypePlay;
    /**
     * Last source bitmap received, kept only to skip copying or rotating the same bitmap again.
     */
    private Bitmap mOriginBitmap;
    /**
     * Local media id of the last GalleryVideo seen; an id of -1 means there is no origin video,
     * and start then hides the card.
     */
    private int mLocalMediaId;
    /**
     * Listener handed to the address resolver; it defaults to this plugin, so resolved addresses
     * land in onAddressAvailable.
     */
    protected DetailsAddressResolver.AddressResolvingListener mAddressResolvingListener = this;

    public SpecificVideoPlugin(Context context, PhotoInfoManager photoInfoManager) {
        super(context, photoInfoManager);
    }

    @Override
    public View getView() {
        if (mView == null) {
            // Inflated only once; later calls return the same view and listeners.
            mView = View.inflate(mContext, R.layout.photomore_specific_video_type_layout, null);
            mSpecificVideoTypeImageView = (RoundRectImageView)mView.findViewById(
                    R.id.photomore_specific_video_type_thumbnail);
            mSpecificVideoTypePlay = (ImageView)mView.findViewById(
                    R.id.photomore_specific_video_type_play);
            mSpecificVideoTypeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        GalleryLog.e(TAG, "[onClick] view is null.");
                        return;
                    }

                    if (v.isEnabled()) {
                        GalleryLog.d(TAG, "now in image view click callback.");
                        setIntentToVideoEditor();
                    }
                }
            });
            mSpecificVideoTypePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == null) {
                        return;
                    }
                    if (v.isEnabled()) {
                        GalleryLog.d(TAG, "now in play button click callback.");
                        setIntentToVideoEditor();
                    }
                }
            });
            // Starts hidden; only start, for a qualifying video, makes it visible.
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void setCurrentItem(MediaItem item) {
        GalleryLog.d(TAG, "start setCurrentItem now.");
        boolean isSameMedia = false;
        // A different item updates the stored id, or hides the card at once if it is not a
        // GalleryVideo; the item itself is stored by the final super call.
        if (item != mMediaItem) {
            if (item instanceof GalleryVideo) {
                mLocalMediaId = ((GalleryVideo) item).getLocalMediaId();
            } else {
                setVisibility(false);
            }
        } else if (item instanceof GalleryVideo) {
            isSameMedia = ((GalleryVideo) mMediaItem).getLocalMediaId() ==
                    ((GalleryVideo) item).getLocalMediaId();
            super.setCurrentItem(item);
            if (isSameMedia) {
                start();
            }
        }
        super.setCurrentItem(item);
    }

    @Override
    public void start() {
        GalleryLog.d(TAG, "start judge whether show this plugin now.");
        // Non-video items hide the card through mView directly, so the view must already be
        // inflated here.
        if (!(mMediaItem instanceof IVideo)) {
            GalleryLog.d(TAG, "not a video " + (mMediaItem == null ? "" : mMediaItem.getFilePath()));
            mView.setVisibility(View.GONE);
            return;
        }

        int videoDuration = ((IVideo) mMediaItem).getDurationInSec();
        if (mMediaItem instanceof GalleryVideo) {
            GalleryVideo galleryVideo = (GalleryVideo) mMediaItem;
            // Keeps the stored id in step with the current item.
            if (mLocalMediaId != galleryVideo.getLocalMediaId()) {
                mLocalMediaId = galleryVideo.getLocalMediaId();
            }
            if (galleryVideo.getLocalMediaId() == -1) {
                GalleryLog.d(TAG, "can't analyze " + mMediaItem.getFilePath()
                        + ", 'cause lack of origin video.");
                setVisibility(false);
                return;
            }
        }
        // Duration is checked first, so the cache lookup runs only for videos within the
        // special-type limit.
        if (PhotoMoreUtils.isTimeDurationMeetSpecialTypeLimit(videoDuration)) {
            Map<String, Object> isSpecialType = VideoCacheUtils.getSpecificMediaType(mMediaItem
                    .getFilePath());
            // The cache result carries a Boolean flag under IsSpecificVideoType and, when that
            // flag is true, the type string under SpecificVideoType.
            if ((Boolean) isSpecialType.get("IsSpecificVideoType")) {
                mSpecificVideoType = (String) isSpecialType.get("SpecificVideoType");
                // detail index 4 holds the location (latitude/longitude)
                double[] latLng = (double[]) mMediaItem.getDetails().getDetail(4);
                // Stored before the lookup so onAddressAvailable can match the asynchronous result
                // to this item.
                mAddressLatLng = latLng;
                if (latLng == null) {
                    GalleryLog.d(TAG, "initData() fail ,latlng is null");
                    mLocationAdress = null;
                } else {
                    // The cache is tried first; on a miss the database-backed resolver is asked,
                    // and its result may arrive later through mAddressResolvingListener.
                    mLocationAdress = DetailsAddressResolver.queryAddressFromCache(mContext, latLng);
                    if (TextUtils.isEmpty(mLocationAdress)) {
                        GalleryLog.v(TAG, "latlng not found in cache");
                        mLocationAdress = DetailsHelper.resolveAddressBeginWithDb((GalleryContext) mContext, latLng,
                                mAddressResolvingListener, true);
                    }
                }

                GalleryLog.d(TAG, "is specific video type, type is " + mSpecificVideoType
                        + ", begin show plugin information.");
                setVisibility(true);
                super.start();
            } else {
                GalleryLog.d(TAG, "video type not meet specific type.");
                setVisibility(false);
            }
        } else {
            GalleryLog.d(TAG, "video duration not meet special video type time limit");
            setVisibility(false);
        }
    }
    @Override
    public void onAddressAvailable(String address, DetailGeoKnowledge info, double[] latlng) {
            GalleryLog.d(TAG, "Address is available , address is :" + address);
            // Arrays.equals compares contents, so a result for an earlier item's coordinates is
            // ignored; two nulls count as equal.
            if (!Arrays.equals(mAddressLatLng, latlng)) {
                return;
            }
            mLocationAdress = address;
    }

    /**
     * The base plugin's notifyVisibilityChange runs even when the view is not inflated yet.
     */
    private void setVisibility(boolean visibility) {
        if (mView != null) {
            mView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mView.requestLayout();
        }
        notifyVisibilityChange(visibility);
    }

    private void setIntentToVideoEditor() {
        GalleryLog.d(TAG, "mLocationAdress is " + mLocationAdress);
        if (VideoEditorUtils.isSupportNewVideoEditor()) {
            ArrayList<Uri> uriList = new ArrayList<Uri>(1);
            // The single editor input is a video.edit URI whose authority is the file path, with
            // type=video as a query parameter.
            uriList.add(new Uri.Builder().scheme("video.edit").authority(mMediaItem.getFilePath())
                    .appendQueryParameter("type", "video").build());
            Intent editVideo = new Intent("com.huawei.videoeditor.action.EDIT_PLAYER");
            editVideo.addCategory("com.huawei.videoeditor.category.MULTY");
            // The explicit package limits delivery to the video editor app.
            editVideo.setPackage("com.huawei.videoeditor");
            editVideo.putExtra("source", mSpecificVideoType);
            editVideo.putExtra("media-path", mMediaItem.getFilePath());
            // May be null or empty if the address had not resolved before the tap.
            editVideo.putExtra("MainTitle", mLocationAdress);
            // The taken time comes from VideoEditorJumper, or null when none is available.
            editVideo.putExtra("SubTitle", VideoEditorJumper.getVideoTakenTime(mMediaItem).orElse(null));
            editVideo.putParcelableArrayListExtra("input-file-path", uriList);
            mContext.startActivity(editVideo);
        } else {
            // Without editor support a guide dialog is shown instead of launching an intent.
            GalleryLog.d(TAG, "now support videoEditor false.");
            VideoStoryUtils.showVideoEditorGuideDialog(mContext);
        }
    }

    @Override
    public void setPhotoInfoBitmap(Bitmap bitmap, int rotation) {
        Bitmap rotationBitmap = null;
        // Null or recycled bitmaps are ignored, and the previous thumbnail stays.
        if (bitmap == null || bitmap.isRecycled()) {
            GalleryLog.w(TAG, "now in setPhotoInfoBitmap. bitmap " +
                    "is " + ((bitmap != null) ? bitmap.toString() : "null"));
            if (bitmap != null) {
                GalleryLog.d(TAG, "bitmap.isRecycled() " + bitmap.isRecycled());
            }
            return;
        }
        // Identity check: the same Bitmap object is not copied or rotated again.
        if (mOriginBitmap == bitmap) {
            GalleryLog.d(TAG, "content bitmap doesn't change.");
            return;
        }
        mOriginBitmap = bitmap;
        // Rotation 0 uses Bitmap.createBitmap on the source; any other value goes through
        // BitmapUtils.rotateBitmap.
        if (rotation == 0) {
            rotationBitmap = Bitmap.createBitmap(bitmap);
        } else {
            rotationBitmap = BitmapUtils.rotateBitmap(bitmap, rotation, false);
        }
        mSpecificVideoTypeImageView.setImageBitmap(rotationBitmap);
        GalleryLog.d(TAG, "container set image bitmap end.");
    }

}
