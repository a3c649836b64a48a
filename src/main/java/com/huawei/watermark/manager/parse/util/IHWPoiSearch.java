package com.huawei.watermark.manager.parse.util;

/**
 * A point-of-interest search for location watermarks, handed out by PoiSearchInterface.
 */
public interface IHWPoiSearch {
}
