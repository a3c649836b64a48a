/*
 * Collects tab entries, each a text or string resource plus a caller token, and on build() adds
 * one sub tab per entry to the widget in insertion order, passing selected for the entry at the
 * chosen position. Each tab gets its own click handler that forwards select, reselect and unselect
 * events to the listeners with that entry's token. The handlers copy the listener references when
 * build() runs, so the listeners must be set before build(); setting them afterwards does not
 * reach tabs already added.
 */
package com.huawei.gallery.ui;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

public final class SubTabBuilder<Type> {
    
    private HwSubTabWidget mWidget;

    private List<Holder<Type>> mHolderList = new ArrayList<>();

    /**
     * Index of the entry added as selected, first by default; if it is negative or not less than
     * the entry count, every tab is added with selected false.
     */
    private int mSelected = 0;

    private OnSelectedListener<Type> mSelectListener;

    private OnUnSelectedListener<Type> mUnSelectListener;

    public interface OnSelectedListener<Type> {
        /**
         * reselect is true when the tab already selected is tapped again and false on a new
         * selection.
         */
        public void onSelected(Type id, boolean reselect);
    }

    public interface OnUnSelectedListener<Type> {
        public void onUnSelected(Type id);
    }

    private SubTabBuilder(HwSubTabWidget widget) {
        mWidget = widget;
    }

    public static <Type> SubTabBuilder<Type> createBuilder(HwSubTabWidget widget) {
        return new SubTabBuilder<Type>(widget);
    }

    /**
     * The resource is resolved against the widget's context only when build() runs, not here.
     */
    public SubTabBuilder<Type> with(int resId, Type id) {
        mHolderList.add(new ResHolder<Type>(this, resId, id));
        return this;
    }

    public SubTabBuilder<Type> with(String text, Type id) {
        mHolderList.add(new TextHolder<Type>(this, text, id));
        return this;
    }

    public SubTabBuilder<Type> select(int position) {
        mSelected = position;
        return this;
    }

    public SubTabBuilder<Type> setOnSelectedListener(final OnSelectedListener<Type> listener) {
        mSelectListener = listener;
        return this;
    }

    public SubTabBuilder<Type> setOnUnSelectedListener(final OnUnSelectedListener<Type> listener) {
        mUnSelectListener = listener;
        return this;
    }

    /**
     * Each call adds one tab per stored entry without clearing the list, so a second call adds all
     * entries again.
     */
    public void build() {
        final Context context = mWidget.getContext();

        for (int i = 0, size = mHolderList.size(); i < size; ++i) {
            boolean select = (i == mSelected);
            mHolderList.get(i).createSubTab(context, select);
        }
    }

    private abstract static class Holder<Type> {

        private Type mToken;

        private HwSubTabWidget mSubTabWidget;

        private SubTabBuilder<Type> mBuilder;

        private Holder(SubTabBuilder<Type> builder, Type token) {
            this.mSubTabWidget = builder.mWidget;
            this.mBuilder = builder;
            this.mToken = token;
        }

        void createSubTab(Context context, boolean select) {
            // The handler is built here, so it captures whatever listeners the builder holds at
            // this moment.
            HwSubTab subTab = mSubTabWidget
                    .newSubTab(getText(context), new OnClickImpl<Type>(mBuilder, mToken), mToken);
            mSubTabWidget.addSubTab(subTab, select);
        }

        abstract String getText(Context context);
    }

    private static class OnClickImpl<Type> implements HwSubTabListener {

        private OnSelectedListener<Type> mSelectedListener;

        private OnUnSelectedListener<Type> mUnSelectedListener;

        private Type mToken;

        /**
         * Reads the builder's listener fields once; a null listener makes the matching callback a
         * no-op.
         */
        private OnClickImpl(SubTabBuilder<Type> builder, Type token) {
            this.mSelectedListener = builder.mSelectListener;
            this.mUnSelectedListener = builder.mUnSelectListener;
            this.mToken = token;
        }

        @Override
        public void onSubTabReselected(HwSubTab hwSubTab, FragmentTransaction fragmentTransaction) {
            if (mSelectedListener != null) {
                mSelectedListener.onSelected(mToken, true);
            }
        }

        @Override
        public void onSubTabSelected(HwSubTab hwSubTab, FragmentTransaction fragmentTransaction) {
            if (mSelectedListener != null) {
                mSelectedListener.onSelected(mToken, false);
            }
        }

        @Override
        public void onSubTabUnselected(HwSubTab hwSubTab, FragmentTransaction fragmentTransaction) {
            if (mUnSelectedListener != null) {
                mUnSelectedListener.onUnSelected(mToken);
            }
        }
    }

    private static class TextHolder<Type> extends Holder<Type> {

        private final String mText;

        private TextHolder(SubTabBuilder<Type> builder, String text, Type token) {
            super(builder, token);
            this.mText = text;
        }

        @Override
        String getText(Context context) {
            return mText;
        }
    }

    private static class ResHolder<Type> extends Holder<Type> {

        private final int mResId;

        private ResHolder(SubTabBuilder<Type> builder, int resId, Type token) {
            super(builder, token);
            this.mResId = resId;
        }

        @Override
        String getText(Context context) {
            // Looked up on every call with the context passed in from build().
            return context.getString(mResId);
        }
    }
}
