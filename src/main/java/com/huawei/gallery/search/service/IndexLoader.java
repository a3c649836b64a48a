package com.huawei.gallery.search.service;

import com.android.gallery3d.data.MediaItem;

import java.util.List;
import java.util.Map;

/**
 * Supplies the values gathered by a load of the search index: lists of locations, people tags,
 * things and holidays, the media item for each key, and quick emptiness and time checks.
 */
public interface IndexLoader {
    /**
     * start to load index.
     */
    public void beginLoad();

    /**
     * return list for new location
     */
    public List<String> getLocationList();

    /**
     * return list for new people tag
     */
    public List<String> getTagIdList();

    /**
     * return list for new things tag
     */
    public List<String> getThingsList();

    /**
     * return list of holiday
     */
    public List<String> getHolidayList();

    /**
     * return map of new location media items.
     */
    public Map<String, MediaItem> getTopKeyMediaItemMap();

    /**
     * return boolean value means if time is existed in index.
     * @param time time string
     * @return true if time exists false otherwise
     */
    public boolean isTimeExistInIndex(String time);

    /**
     * return boolean value means if location list is empty.
     */
    public boolean isLocationListEmpty();

    /**
     * return boolean value means if tagid list is empty.
     */
    public boolean isTagIdListEmpty();

    /**
     * return boolean value means if things list is empty.
     */
    public boolean isThingsListEmpty();
}
