package com.android.gallery3d.data.mediaitem.state;

/**
 * Provide a tool class for matching item's current exist state.
 */
public class MediaItemStateHelper {
    /**
     * Snapshot taken at construction; later item changes are not seen.
     */
    private final byte mState;

    /**
     * Inject item's exist state.
     * @param state the item's exist state
     */
    public MediaItemStateHelper(byte state) {
        mState = state;
    }

    /**
     * Is the parameter state included in the current file.
     * @return is containing
     */
    public boolean isContainState(byte state) {
        return MediaItemStater.isContainState(mState, state);
    }

    /**
     * Is the parameter state is the current one.
     * @return is equal
     */
    public boolean isSpecificState(byte state) {
        // Exact byte equality, unlike the bit test in isContainState.
        return MediaItemStater.isSpecificState(mState, state);
    }

    /**
     * Is one of the parameter remote types included in the current file.
     * @return is containing
     */
    public boolean isContainAnyRemote(int... remoteTypes) {
        // An empty list returns false; NO or an unknown type maps to 0, which always matches.
        for (int type : remoteTypes) {
            if (isContainState(new MediaItemRemoteState(type).getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Are all of the parameter remote types included in the current file.
     * @return is all containing
     */
    public boolean isContainAllRemotes(int... remoteTypes) {
        // An empty list returns true.
        for (int type : remoteTypes) {
            if (!isContainState(new MediaItemRemoteState(type).getState())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is local exist included in the current file.
     * @return is exist
     */
    public boolean isContainLocal() {
        return isContainState(new MediaItemLocalState().getState());
    }

    /**
     * Exact match, so an extra bit or the 0x80 flag makes this false.
     */
    public boolean isEqualsRemoteLocalState(int remoteType) {
        return isSpecificState(new MediaItemAllExistState(remoteType).getState());
    }

    public boolean isEqualsRemoteState(int remoteType) {
        return isSpecificState(new MediaItemRemoteState(remoteType).getState());
    }

    public boolean isEqualsLocalState() {
        return isSpecificState(new MediaItemLocalState().getState());
    }

    /**
     * Whether the state carries the same-name-different-file flag.
     */
    public boolean isSameNameDiffFile() {
        // True whenever 0x80 is set, whatever the library bits.
        return isContainState(MediaItemStater.Existence.FLAG_SAME_NAME_DIFF_FILE);
    }

}
