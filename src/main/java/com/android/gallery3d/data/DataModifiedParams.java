package com.android.gallery3d.data;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * What changed, told to the service cards with a change event: the album (tag) concerned, the
 * items by cloud id and by local id, a new text such as a new name, and the albums an operation
 * touched. Lists are passed on as comma-separated text, the albums as a JSON array.
 */
public class DataModifiedParams {
    private static final String SEPARATOR = ",";

    private String mAlbumTag = "";
    private String mImageUniqueIds = "";
    private String mImageLocalIds = "";
    private String mUpdateText = "";
    private String mOperationAlbumsJsonString = "[]";

    public DataModifiedParams buildAlbumTag(String albumTag) {
        mAlbumTag = albumTag;
        return this;
    }

    public DataModifiedParams buildImageUniqueIds(List<String> uniqueIds) {
        mImageUniqueIds = uniqueIds == null ? "" : TextUtils.join(SEPARATOR, uniqueIds);
        return this;
    }

    public DataModifiedParams buildImageLocalIds(List<Integer> localIds) {
        mImageLocalIds = localIds == null ? "" : TextUtils.join(SEPARATOR, localIds);
        return this;
    }

    public DataModifiedParams buildUpdateText(String updateText) {
        mUpdateText = updateText;
        return this;
    }

    public DataModifiedParams buildOperationAlbums(List<String> albums) {
        mOperationAlbumsJsonString = albums == null ? "[]" : new JSONArray(albums).toString();
        return this;
    }

    public String getAlbumTag() {
        return mAlbumTag;
    }

    public String getImageUniqueIds() {
        return mImageUniqueIds;
    }

    public String getImageLocalIds() {
        return mImageLocalIds;
    }

    public String getUpdateText() {
        return mUpdateText;
    }

    public String getOperationAlbumsJsonString() {
        return mOperationAlbumsJsonString;
    }
}
