/*
 * Supplies the data loader with new DistributeShareAlbumEntry objects and with arrays of them
 * sized to the requested capacity.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import com.huawei.gallery.app.CommonAlbumDataLoader;

public class Factory implements CommonAlbumDataLoader.AlbumEntryFactory<DistributeShareAlbumEntry> {
    @Override
    public DistributeShareAlbumEntry createEntry() {return new DistributeShareAlbumEntry();}

    @Override
    public DistributeShareAlbumEntry[] createArray(int capacity) {return new DistributeShareAlbumEntry[capacity];}
}
