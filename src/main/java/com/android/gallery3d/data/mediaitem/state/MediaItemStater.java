package com.android.gallery3d.data.mediaitem.state;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.mediaitem.statewrapper.MediaItemCloudStateWrapper;
import com.android.gallery3d.data.mediaitem.statewrapper.MediaItemHdcStateWrapper;
import com.android.gallery3d.data.mediaitem.statewrapper.MediaItemRemoteStateWrapper;

/**
 * Records file exist states as bit flags: local, remote cloud, remote hdc,
 * plus a same-name-different-file flag.
 */
public class MediaItemStater {
    /**
     * Bit values of the exist state.
     */
    protected static class Existence {
        /**
         * Each library owns one bit so states combine by OR; getItemExistState assigns them by
         * wrapper order.
         */
        public static final byte LOCAL_ONLY      = (byte) 0x01;
        public static final byte REMOTE_CLOUD_ONLY = (byte) 0x02;
        public static final byte REMOTE_HDC_ONLY   = (byte) 0x04;
        public static final byte NOT_EXIST                     = (byte) 0x00;

        /**
         * The file name is taken in the target, but by a different file.
         */
        public static final byte FLAG_SAME_NAME_DIFF_FILE = (byte) 0x80;

        private Existence() {
        }
    }

    public static class RemoteType {
        public static final int CLOUD = 1;
        public static final int HDC = 2;
        public static final int NO = 0;

        private RemoteType() {
        }
    }

    private MediaItemStater() {
    }

    /**
     * Get exist status of MediaItem, the bit contains current status:
     * LOCAL REMOTE_CLOUD REMOTE_HDC
     */
    public static byte getItemExistState(MediaItem item) {
        if (item == null) {
            return new MediaItemNonExistState().getState();
        }
        //First bit is for local.
        byte existState = (byte) (item.isContainLocal() ? 1 : 0); //NOT_EXIST and Local item
        // Array order fixes bit positions: index 0 gives 0x02 (cloud), index 1 gives 0x04 (hdc).
        MediaItemRemoteStateWrapper[] wappers = getItemRemoteStateWrappers(item);
        //The remaining bits are for remote types.
        for (int i = 0; i < wappers.length; i++) {
            // Bits are distinct, so adding equals OR; local, cloud and hdc together give 1 + 2 + 4
            // = 7.
            existState += (wappers[i].isContainRemote() ? 1 : 0) << (i + 1);
        }
        // Never carries the 0x80 same-name flag.
        return existState;
    }

    /**
     * Is the remote type contained in the state.
     */
    public static boolean isContainRemoteState(byte state, int remoteType) {
        // NO or an unknown type returns false, unlike isContainState with a zero pattern.
        if (remoteType == RemoteType.CLOUD) {
            return isContainState(state, Existence.REMOTE_CLOUD_ONLY);
        } else if (remoteType == RemoteType.HDC) {
            return isContainState(state, Existence.REMOTE_HDC_ONLY);
        }
        return false;
    }

    /**
     * Create each wrappers of the item contains remote state.
     */
    private static MediaItemRemoteStateWrapper[] getItemRemoteStateWrappers(MediaItem item) {
        return new MediaItemRemoteStateWrapper[] {
                new MediaItemCloudStateWrapper(item),
                new MediaItemHdcStateWrapper(item)};
    }

    /**
     * Default defines the value of each bit in a byte type.
     */
    public static byte getRemoteStateValue(int type) {
        if (type == RemoteType.CLOUD) {
            return Existence.REMOTE_CLOUD_ONLY;
        } else if (type == RemoteType.HDC) {
            return Existence.REMOTE_HDC_ONLY;
        }
        // Unknown types give 0, so OR-ing them into a state changes nothing.
        return Existence.NOT_EXIST;
    }

    /**
     * Determine whether the check value stateId is one of the state.
     */
    public static boolean isContainState(byte state, byte checkId) {
        // True only when every bit of checkId is set; a zero checkId is always contained.
        return (state & checkId) == checkId;
    }

    /**
     * Determine whether the check value stateId is current state.
     */
    public static boolean isSpecificState(byte state, byte checkId) {
        return state == checkId;
    }

    /**
     * Set the same-name-different-file flag on the state.
     */
    public static byte markSameNameDiffFileLabel(byte state) {
        // Keeps the existing library bits; applying it twice gives the same byte.
        return (byte) (state | Existence.FLAG_SAME_NAME_DIFF_FILE);
    }
}
