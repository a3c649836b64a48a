/*
 * Holds the settings of a material-selection screen: selection count bounds, segment durations and
 * start times, imported and selected item lists, two text labels, a material type string and a set
 * of boolean feature flags. Every member is a plain getter or setter, except two size helpers that
 * count a list and treat a missing list as empty. Setters store their arguments as given, so a
 * list passed in is the same object its getter later returns, and edits through either reference
 * are seen by both.
 */
package com.huawei.gallery.app.materialselect.utils;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * No constructor is declared, so every boolean flag starts false, every int starts 0 and every
 * list and string starts null until its setter is called.
 */
public class SelectionParameter {
    private boolean mHasFocus;

    private int mMinSelectNumber;

    private int mMaxSelectNumber;

    /**
     * Kept next to mSegmentsDuration and mStartTimeList but not checked against their sizes, so
     * callers must keep it a valid index themselves.
     */
    private int mCurrentSegmentPosition;

    private boolean mIsSupportMultiPick;

    private boolean mIsSupportRepeated;

    private boolean mIsSupportDistribute;

    private boolean mIsSupportShoot;

    private boolean mIsNeedShowStatusBarInLand;

    private boolean mIsNeedShowFullSize;

    /**
     * May be null, as the annotations on its accessors allow; getImportedListsSize reports 0 in
     * that case.
     */
    private ArrayList<String> mImportedLists;

    private ArrayList<String> mSelectedLists;

    /**
     * May stay null; getSegmentsDurationSize reports 0 then, so callers can count segments without
     * their own null check.
     */
    private ArrayList<Integer> mSegmentsDuration;

    private String mApplyText;

    private String mEmptyText;

    private String mMaterialType;

    private boolean mIsPhotoVideoConflict;

    private boolean mIsViewFromMeetime;

    /**
     * Unlike the two lists above, this one has no size helper, so callers reading it must handle
     * null themselves.
     */
    private ArrayList<Integer> mStartTimeList;

    /**
     * Returns the stored reference itself, or null when no list was set.
     */
    @Nullable
    public ArrayList<String> getImportedLists() {
        return mImportedLists;
    }

    public void setImportedLists(@Nullable ArrayList<String> imported_lists) {
        mImportedLists = imported_lists;
    }

    public int getImportedListsSize() {
        // A null list is counted as empty, so a caller that never set the list gets 0 rather than
        // a NullPointerException.
        if (mImportedLists == null) {
            return 0;
        }
        return mImportedLists.size();
    }

    @Nullable
    public ArrayList<String> getSelectedLists() {
        return mSelectedLists;
    }

    public void setSelectedLists(@Nullable ArrayList<String> selected_lists) {
        mSelectedLists = selected_lists;
    }

    public String getApplyText() {
        return mApplyText;
    }

    public void setApplyText(String apply_text) {
        this.mApplyText = apply_text;
    }

    public String getEmptyText() {
        return mEmptyText;
    }

    public void setEmptyText(String empty_text) {
        this.mEmptyText = empty_text;
    }

    public int getMinSelectNumber() {
        return mMinSelectNumber;
    }

    public void setMinSelectNumber(int min_select_number) {
        this.mMinSelectNumber = min_select_number;
    }

    public int getMaxSelectNumber() {
        return mMaxSelectNumber;
    }

    public void setMaxSelectNumber(int max_select_number) {
        this.mMaxSelectNumber = max_select_number;
    }

    public ArrayList<Integer> getSegmentsDuration() {
        return mSegmentsDuration;
    }

    public void setSegmentsDuration(ArrayList<Integer> segmentsDuration) {
        this.mSegmentsDuration = segmentsDuration;
    }

    /**
     * Same null-as-empty rule as getImportedListsSize: an unset list gives 0, and a list of three
     * durations gives 3.
     */
    public int getSegmentsDurationSize() {
        if (mSegmentsDuration == null) {
            return 0;
        }
        return mSegmentsDuration.size();
    }

    public ArrayList<Integer> getStartTimeList() {
        return mStartTimeList;
    }

    public void setStartTimeList(ArrayList<Integer> startTimeList) {
        this.mStartTimeList = startTimeList;
    }

    public int getCurrentSegmentPosition() {
        return mCurrentSegmentPosition;
    }

    public void setCurrentSegmentPosition(int currentSegmentPosition) {
        this.mCurrentSegmentPosition = currentSegmentPosition;
    }

    public boolean hasFocus() {
        return mHasFocus;
    }

    public void setHasFocus(boolean isFocus) {
        this.mHasFocus = isFocus;
    }

    public boolean isSupportMultiPick() {
        return mIsSupportMultiPick;
    }

    public void setIsSupportMultiPick(boolean supportMultiPick) {
        this.mIsSupportMultiPick = supportMultiPick;
    }

    public String getMaterialType() {
        return mMaterialType;
    }

    public void setMaterialType(String materialType) {
        this.mMaterialType = materialType;
    }

    public boolean isSupportRepeated() {
        return mIsSupportRepeated;
    }

    public void setIsSupportRepeated(boolean supportRepeated) {
        this.mIsSupportRepeated = supportRepeated;
    }

    public boolean isNeedShowStatusBarInLand() {
        return mIsNeedShowStatusBarInLand;
    }

    public void setIsNeedShowStatusBarInLand(boolean showStatusBarInLand) {
        this.mIsNeedShowStatusBarInLand = showStatusBarInLand;
    }

    public boolean isSupportDistribute() {
        return mIsSupportDistribute;
    }

    public void setIsSupportDistribute(boolean isSupportDistribute) {
        this.mIsSupportDistribute = isSupportDistribute;
    }

    public boolean isNeedShowFullSize() {
        return mIsNeedShowFullSize;
    }

    public void setIsNeedShowFullSize(boolean isNeedShowFullSize) {
        this.mIsNeedShowFullSize = isNeedShowFullSize;
    }

    public boolean isViewFromMeetime() {
        return mIsViewFromMeetime;
    }

    public void setIsViewFromMeetime(boolean isViewFromMeetime) {
        this.mIsViewFromMeetime = isViewFromMeetime;
    }

    public boolean isSupportShoot() {
        return mIsSupportShoot;
    }

    public void setIsSupportShoot(boolean supportShoot) {
        this.mIsSupportShoot = supportShoot;
    }

    public void setIsPhotoVideoConflict(boolean isPhotoVideoConflict) {
        this.mIsPhotoVideoConflict = isPhotoVideoConflict;
    }

    public boolean isPhotoVideoConflict() {
        return mIsPhotoVideoConflict;
    }
}
