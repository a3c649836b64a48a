/*
 * Stand-in for the media library's change observer (ohos.media.medialibrary.adapter.changeNotice
 * .MediaObserver): a content observer of the media store.
 */

package ohos.media.medialibrary.adapter.changeNotice;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes changes of one kind of media.
 */
public class MediaObserver extends ContentObserver {
    public MediaObserver(Handler handler) {
        super(handler);
    }
}
