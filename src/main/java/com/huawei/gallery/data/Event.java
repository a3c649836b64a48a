/*
 * Wraps a non-null value that can be taken only once: the first get returns it and marks the event
 * handled, and later calls get an empty Optional.
 */
package com.huawei.gallery.data;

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

    /**
     * Returns null for a null event or one already handled; otherwise it consumes the event.
     */
    public static <ContentType> ContentType getNotHandledEventContent(Event<ContentType> event) {
        if (event != null) {
            Optional<ContentType> wrapper = event.get();
            if (wrapper.isPresent()) {
                return wrapper.get();
            }
        }
        return null;
    }

    public Optional<ContentType> get() {
        if (hasBeenHandled) {
            return Optional.empty();
        } else {
            hasBeenHandled = true;
            return Optional.of(mContent);
        }
    }
}
