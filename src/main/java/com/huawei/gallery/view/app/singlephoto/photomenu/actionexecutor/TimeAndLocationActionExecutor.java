/*
 * Shows the current item's date and place on a worker thread and hands the text to the main thread
 * as messages. doAction cancels any earlier job and submits a TimeAndLocationInfoTask, which posts
 * MSG_UPDATE_TIME at once and then MSG_UPDATE_LOCATION with whatever address the geocoder cache
 * gave. On a cache miss the task also starts an asynchronous resolution whose AddressCallBack may
 * call doAction again once better coordinates or an address arrive. mCurrentActionContext and
 * mTimeAndLocationFuture are shared between these paths, and onDestroy cancels the pending job.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actionexecutor;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.video.LocalVideo;
import com.android.gallery3d.ui.DetailsAddressResolver;
import com.android.gallery3d.ui.DetailsHelper;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReverseGeocoder;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.media.DetailGeoKnowledge;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.app.singlephoto.photomenu.ActionType;
import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.ActionContext;

import java.util.Optional;

public class TimeAndLocationActionExecutor implements ActionExecutor {
    public static final int MSG_HIDE_DOWNLOAD_BTN = 256;
    /**
     * Both update messages carry as obj a Pair of the media item and its text.
     */
    public static final int MSG_UPDATE_LOCATION = 208;
    public static final int MSG_UPDATE_TIME = 207;
    private static final String TAG = "TimeAndLocationActionExecutor";
    /**
     * Replaced on every doAction call, even with null; AddressCallBack compares its item against
     * this context's item to drop late results.
     */
    private ActionContext mCurrentActionContext;
    /**
     * Only the latest job is kept; it is cancelled before a new one is submitted and in onDestroy.
     */
    private Future<Optional<Void>> mTimeAndLocationFuture;

    /**
     * Receives the result of the asynchronous address resolution started when the geocoder cache
     * has nothing for the item.
     */
    private class AddressCallBack implements DetailsAddressResolver.AddressResolvingListener {
        private static final int LATITUDUE_AND_LONGITUDE = 2;
        private MediaItem mMediaItem;

        AddressCallBack(MediaItem mediaItem) {
            this.mMediaItem = mediaItem;
        }

        public void onAddressAvailable(String detailAddress, DetailGeoKnowledge detailGeoKnowledge, double[] latLong) {
            ActionContext actionContext = TimeAndLocationActionExecutor.this.mCurrentActionContext;
            // Reference comparison: if another photo became current, or the context was cleared,
            // the late result is ignored.
            if (actionContext == null || actionContext.getActionItem() != this.mMediaItem) {
                GalleryLog.debug(TimeAndLocationActionExecutor.TAG, "address mediaItem has changed");
                return;
            }
            String localityAreaInfo = TimeAndLocationActionExecutor.this.getLocalityAreaInfo(detailGeoKnowledge);
            // Uses the locality text, falling back to detailAddress; if both are empty there is
            // nothing to show and no rerun happens.
            if (TextUtils.isEmpty(!TextUtils.isEmpty(localityAreaInfo) ? localityAreaInfo : detailAddress)) {
                return;
            }
            // The rerun uses the current action context, whose item is the one this callback
            // was created for.
            if (isToUpdateAddress(this.mMediaItem, latLong)) {
                TimeAndLocationActionExecutor.this.doAction(actionContext);
            }
        }

        /**
         * True when the resolved coordinates differ from the item's; a null item or a latLong of
         * other than two values gives false.
         */
        private boolean isToUpdateAddress(MediaItem item, double[] latLong) {
            boolean updateAddress = false;
            if (item == null || latLong == null || latLong.length != 2) {
                return false;
            }
            if ((item instanceof LocalImage) || (item instanceof LocalVideo)) {
                LocalMediaItem localMediaItem = (LocalMediaItem) item;
                double latitude = localMediaItem.latitude;
                double longitude = localMediaItem.longitude;
                // Unchanged coordinates return false, so the same position does not trigger
                // another rerun.
                if (GalleryUtils.isDoubleValueEquals(latitude, latLong[0]) && GalleryUtils.isDoubleValueEquals(longitude, latLong[1])) {
                    return false;
                }
                // Side effect: the local item now holds the resolved position, which the rerun's
                // getAddress reads for its cache lookup.
                localMediaItem.latitude = latLong[0];
                localMediaItem.longitude = latLong[1];
                updateAddress = true;
            } else if (item instanceof RemoteMedia) {
                double[] localLatLongs = new double[2];
                item.getLatLong(localLatLongs);
                if (GalleryUtils.isDoubleValueEquals(localLatLongs[0], latLong[0])) {
                    updateAddress = GalleryUtils.isDoubleValueEquals(localLatLongs[1], latLong[1]);
                }
                updateAddress = !updateAddress;
            } else {
                // Any other item type always reruns.
                updateAddress = true;
            }
            return updateAddress;
        }
    }

    /**
     * The job's return value is always empty; its output is the two messages posted to the main
     * handler.
     */
    private class TimeAndLocationInfoTask extends BaseJob<Optional<Void>> {
        private ActionContext mActionContext;

        TimeAndLocationInfoTask(ActionContext context) {
            this.mActionContext = context;
        }

        public Optional<Void> run(ThreadPool.JobContext jobContext) {
            String address = "";
            if (jobContext == null) {
                return Optional.empty();
            }
            jobContext.setMode(2);
            MediaItem mediaItem = this.mActionContext.getActionItem();
            Context context = this.mActionContext.getContext();
            Handler mainHandler = this.mActionContext.getMainHandler();
            Pair<String, String> timeAndDatePair = UIUtils.getDateAndTime(mediaItem, context);
            // A cancelled job or a missing date or time string sends neither message, so the
            // location line is not updated either.
            if (jobContext.isCancelled() || TextUtils.isEmpty((CharSequence) timeAndDatePair.first) || TextUtils.isEmpty((CharSequence) timeAndDatePair.second)) {
                return Optional.empty();
            }
            // The time is posted before the slower geocoder lookup so it shows without waiting for
            // the address.
            Message message = mainHandler.obtainMessage(TimeAndLocationActionExecutor.MSG_UPDATE_TIME);
            message.obj = Pair.create(mediaItem, timeAndDatePair.first);
            mainHandler.sendMessage(message);
            TraceControllerUtils.beginSection("PhotoBrowser.getAddress");
            Optional<Address> addressOpt = TimeAndLocationActionExecutor.this.getAddress(mediaItem, context);
            TraceControllerUtils.endSection();
            // On IS_TAIWAN_VERSION no address is looked up and the location text stays without
            // one.
            if (!GalleryUtils.IS_TAIWAN_VERSION) {
                if (addressOpt.isPresent()) {
                    address = TimeAndLocationActionExecutor.this.getLocalityAreaInfo(new DetailGeoKnowledge(addressOpt.get()));
                } else {
                    double[] latlong = new double[]{0.0d, 0.0d};
                    mediaItem.getLatLong(latlong);
                    if (context instanceof GalleryContext) {
                        // The resolution runs asynchronously; this job still posts its message now
                        // with an empty address, and the callback may fill it in later by
                        // rerunning doAction.
                        DetailsHelper.resolveAddressBeginWithDb((GalleryContext) context, mediaItem, latlong, new AddressCallBack(mediaItem), true);
                    } else {
                        GalleryLog.debug(TimeAndLocationActionExecutor.TAG, "context is invalid");
                    }
                }
            }
            // Checked again after the lookup so a superseded job does not overwrite newer text.
            if (jobContext.isCancelled()) {
                return Optional.empty();
            }
            Message showMsg = mainHandler.obtainMessage(MSG_UPDATE_LOCATION);
            // For example, a second string "Mon 10:30" and address "Paris" give "Mon 10:30 Paris";
            // with no address the text ends in a single space.
            showMsg.obj = Pair.create(mediaItem, timeAndDatePair.second + " " + address);
            mainHandler.sendMessage(showMsg);
            return Optional.empty();
        }

        public String workContent() {
            return "setActionBarInfoView";
        }
    }

    public ActionType getProcessAction() {
        return ActionType.TIME_LOCATION;
    }

    /**
     * Always returns true. A null context still cancels the old job but starts nothing; a context
     * that is not an AbstractGalleryActivity likewise submits no job.
     */
    public boolean doAction(ActionContext actionContext) {
        this.mCurrentActionContext = actionContext;
        if (this.mTimeAndLocationFuture != null) {
            this.mTimeAndLocationFuture.cancel();
        }
        if (actionContext == null) {
            GalleryLog.error(TAG, "actionContext is null.");
            return true;
        }
        Context context = actionContext.getContext();
        if (context instanceof AbstractGalleryActivity) {
            this.mTimeAndLocationFuture = ((AbstractGalleryActivity) context).getThreadPool().submit(new TimeAndLocationInfoTask(actionContext));
        }
        return true;
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Cancelling lets the job stop at its next cancellation check instead of posting to a
     * destroyed screen.
     */
    public void onDestroy() {
        if (this.mTimeAndLocationFuture != null) {
            this.mTimeAndLocationFuture.cancel();
        }
    }

    public void onPhotoChange(ActionContext actionContext) {
    }

    public void onConfigurationChanged() {
    }

    /**
     * Reads only the geocoder cache, and only for a valid location; every other case returns
     * empty, which sends TimeAndLocationInfoTask to the asynchronous resolver.
     */
    private Optional<Address> getAddress(MediaItem mediaItem, Context androidContext) {
        if (mediaItem == null || androidContext == null) {
            return Optional.empty();
        }
        double[] latLong = new double[]{0.0d, 0.0d};
        mediaItem.getLatLong(latLong);
        boolean isValidLocation = GalleryUtils.isValidLocation(latLong[0], latLong[1]);
        if (isValidLocation || (((mediaItem instanceof LocalImage) || (mediaItem instanceof LocalVideo)) && !isValidLocation)) {
            Address address = null;
            ReverseGeocoder geocoder = new ReverseGeocoder(androidContext);
            if (isValidLocation) {
                address = geocoder.lookupAddressFromCache(latLong[0], latLong[1]).orElse(null);
            }
            if (address == null) {
                return Optional.empty();
            }
            return Optional.of(address);
        }
        return Optional.empty();
    }

    /**
     * Prefers the locality text, then the geo info; null input or both empty yields an empty
     * string.
     */
    private String getLocalityAreaInfo(DetailGeoKnowledge detailGeoKnowledge) {
        if (detailGeoKnowledge == null) {
            GalleryLog.debug(TAG, "detailGeoKnowledge is null");
            return "";
        }
        String localityAreaInfo = detailGeoKnowledge.getLocalityAreaInfo();
        if (!TextUtils.isEmpty(localityAreaInfo)) {
            return localityAreaInfo;
        }
        if (!TextUtils.isEmpty(detailGeoKnowledge.getGeoInfo())) {
            return detailGeoKnowledge.getGeoInfo();
        }
        GalleryLog.debug(TAG, "get detail geo knowledge failed");
        return "";
    }
}
