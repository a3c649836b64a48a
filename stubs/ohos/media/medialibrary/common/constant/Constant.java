/*
 * Stand-in for the media library's constants (ohos.media.medialibrary.common.constant.Constant).
 */

package ohos.media.medialibrary.common.constant;

/**
 * Media library limits.
 */
public final class Constant {
    /**
     * Items handled in one batch call.
     */
    public static final int ASSERTS_PER_BATCH = 100;

    private Constant() {
    }
}
