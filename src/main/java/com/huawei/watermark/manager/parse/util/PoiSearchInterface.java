package com.huawei.watermark.manager.parse.util;

/**
 * Supplies the IHWPoiSearch instance to code that needs POI search.
 */
public interface PoiSearchInterface {
    /**
     * Returns the POI search implementation.
     *
     * @return the POI search instance
     */
    IHWPoiSearch getPoiSearchInstance();
}
