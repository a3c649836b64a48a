package com.huawei.gallery.distributeshare;

import java.util.List;
import java.util.Optional;

/**
 * A window of items that callers must close after use. close() drops the checked exception of
 * AutoCloseable, so try-with-resources needs no catch.
 */
public interface ClosableWindow<T> extends AutoCloseable {
    /**
     * Close the window
     */
    @Override
    void close();

    /**
     * Get the count of item
     * @return the count of item
     */
    int getCount();

    /**
     * Get the specific item by id
     * @param id the given item id for query
     * @return the specific item corresponding to the query id
     */
    Optional<T> getItem(String id);

    /**
     * Get the items by the given offset and count
     * @param offset the given offset
     * @param count the given item count
     * @return the items
     */
    List<T> getItems(int offset, int count);
}
