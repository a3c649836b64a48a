package com.huawei.photos.feature.collages;

import java.util.Optional;

public class EventUtils {
    /**
     * Handle the event if it has not been handled yet.
     *
     * @param event the actual data.
     * @param <ContentType> The generic type of the event
     * @return the content of the event if it was not handled previously, else null.
     */
    public static <ContentType> ContentType getNotHandledEventContent(Event<ContentType> event) {
        // A null event and an already handled event both yield null.
        if (event != null) {
            Optional<ContentType> content = event.getContentIfNotHandled();
            if (content.isPresent()) {
                return content.get();
            }
        }
        return null;
    }
}
