/*
 * Wraps one non-null value so it is delivered at most once: the first getContentIfNotHandled call
 * returns it and marks it handled, and later calls return empty.
 */
package com.huawei.photos.feature.collages;

import java.util.Optional;

public class Event<ContentType> {
    private ContentType mContent;

    private boolean hasBeenHandled = false;

    public Event(ContentType content) {
        if (content == null) {
            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        mContent = content;
    }

    public Optional<ContentType> getContentIfNotHandled() {
        if (hasBeenHandled) {
            return Optional.empty();
        } else {
            hasBeenHandled = true;
            return Optional.of(mContent);
        }
    }
}
