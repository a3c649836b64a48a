/*
 * A Gson data holder for a voice photo-selection result, with its result code, item type and
 * selected URI strings mapped to the JSON keys item_type, return_result and selected_uris.
 */
package com.huawei.gallery.share;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VoiceSharePhotos {
    @SerializedName("item_type")
    private String mItemType;
    @SerializedName("return_result")
    private int mResultCode;
    @SerializedName("selected_uris")
    private ArrayList<String> mSelectedUris;

    public void setResultCode(int ResultCode) {
        mResultCode = ResultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setItemTypel(String ItemType) {
        mItemType = ItemType;
    }

    public String getItemType() {
        return mItemType;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getSelectedUris.
     */
    public void setSelectedUris(ArrayList<String> SelectedUris) {
        mSelectedUris = SelectedUris;
    }

    public ArrayList<String> getSelectedUris() {
        return mSelectedUris;
    }
}
