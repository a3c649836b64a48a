/*
 * Extends ViewPager with mirrored page order for right-to-left locales and with special touch
 * handling at the edges. In RTL, setAdapter wraps the adapter in ReverseAdapter and
 * addOnPageChangeListener wraps listeners in ReverseOnPageChangeListener. convert maps between the
 * logical index callers use and the base pager index, so getAdapter, getCurrentItem and
 * setCurrentItem all work in logical indices. Touch handling records the logical item in
 * mCurrentItem and lets a ViewPageCallback block paging. At the first or last page it drags the
 * content by half the finger movement and restores the page on release. A DataSetObserver on the
 * inner adapter keeps the mirrored positions valid while the view is attached.
 */
package com.huawei.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;

import java.util.Map;

public class GalleryViewPager extends ViewPager {
    private static final String TAG = LogTags.getAppTag(GalleryViewPager.class.getSimpleName());
    private static final int MAX_REPEAT_COUNT = 5;

    private ViewPageCallback mCallback;
    /**
     * Set from ViewPageCallback.disableScroll, or by a multi-touch move; while true the pager
     * neither intercepts nor pages.
     */
    private boolean mIsScroll;
    private boolean mIsIgnoreRepeat;

    private OnPageChangeListener mOnPageChangeListener;

    /**
     * Logical item index, not the mirrored base index; the edge checks and the early return in
     * setCurrentItem compare against it.
     */
    private int mCurrentItem;
    private int mRepeatCount;

    /**
     * mPreX and mPreY hold the last touch position; they are shared by getDragAble and
     * handleMoveEvent, and each move event overwrites them.
     */
    private float mPreY;

    private boolean mIsStartDrag;

    private float mPreX;
    /**
     * False while an edge drag is being applied by hand; onTouchEvent then consumes move events
     * without passing them to the base pager.
     */
    private boolean mIsHandleDefault;

    private DataSetObserver mDataSetObserver;
    /**
     * While true, ReverseOnPageChangeListener drops every callback, so programmatic page moves
     * stay silent.
     */
    private boolean mIsSuppress;

    /**
     * Maps each listener a caller added to its RTL wrapper, so removeOnPageChangeListener can find
     * the wrapper to remove.
     */
    private final Map<OnPageChangeListener, ReverseOnPageChangeListener> mReverseOnPageChangeListeners
            = new ArrayMap<OnPageChangeListener, ReverseOnPageChangeListener>(1);

    private boolean mIsSimulateTouchEvent;

    public GalleryViewPager(Context context) {
        super(context);
        mIsScroll = false;
        mIsIgnoreRepeat = false;
        mRepeatCount = 0;
        mPreX = 0f;
        mPreY = 0f;
        mIsStartDrag = false;
        mIsHandleDefault = true;
        mIsSimulateTouchEvent = false;
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsScroll = false;
        mIsIgnoreRepeat = false;
        mRepeatCount = 0;
        mPreX = 0f;
        mPreY = 0f;
        mIsStartDrag = false;
        mIsHandleDefault = true;
        mIsSimulateTouchEvent = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check inside prevents a second registration when the observer is still in place
        // from setAdapter.
        registerRtlDataSetObserver(super.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterRtlDataSetObserver();
        super.onDetachedFromWindow();
    }

    private void registerRtlDataSetObserver(PagerAdapter adapter) {
        // Only mirrored adapters need the observer; the null check keeps one observer per adapter.
        if (adapter instanceof ReverseAdapter && mDataSetObserver == null) {
            ReverseAdapter reverseAdapter = (ReverseAdapter) adapter;
            mDataSetObserver = new RevalidateIndicesOnContentChange(reverseAdapter);
            reverseAdapter.getInnerAdapter().registerDataSetObserver(mDataSetObserver);
            // Resyncs right away in case the inner count changed before the observer was attached.
            reverseAdapter.revalidateIndices();
        }
    }

    private void unregisterRtlDataSetObserver() {
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof ReverseAdapter && mDataSetObserver != null) {
            ReverseAdapter reverseAdapter = (ReverseAdapter) adapter;
            reverseAdapter.getInnerAdapter().unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }

    public void setCallback(ViewPageCallback callback) {
        mCallback = callback;
    }

    /**
     * True when a callback is set and reports scrolling disabled; callers treat true as blocking
     * paging.
     */
    private boolean canScroll() {
        return (mCallback != null && mCallback.disableScroll());
    }

    public void setIgnoreRepeat(boolean value) {
        mIsIgnoreRepeat = value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchEventOrigin(boolean value) {
        mIsSimulateTouchEvent = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Set on moves that are mostly horizontal, so this view can take the gesture even when the
        // base pager would not.
        boolean isDragable = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                TraceControllerUtils
                        .beginSection("GalleryViewPager.onInterceptTouchEvent:ACTION_DOWN");
                // Each gesture starts fresh: the blocked state, the logical item and the start
                // point are captured on down.
                mIsScroll = canScroll();
                mCurrentItem = getCurrentItem();
                mPreX = event.getX();
                mPreY = event.getY();
                TraceControllerUtils.endSection();
                break;
            case MotionEvent.ACTION_MOVE:
                TraceControllerUtils
                        .beginSection("GalleryViewPager.onInterceptTouchEvent:ACTION_MOVE");
                // Once blocked, the gesture stays blocked until the next down; a second pointer
                // also blocks it.
                mIsScroll = mIsScroll || canScroll() || event.getPointerCount() > 1;
                isDragable = getDragAble(event);
                TraceControllerUtils.endSection();
                break;
            default:
                break;
        }
        if (mIsScroll) {
            return false;
        }
        // The base pager can throw IllegalArgumentException on some pointer sequences; here that
        // only means not intercepting.
        try {
            // Recorded so that ACTION_UP in onTouchEvent can tell a base drag from a tap at an
            // edge.
            mIsStartDrag = super.onInterceptTouchEvent(event);
            return mIsStartDrag || isDragable;
        } catch (IllegalArgumentException ex) {
            GalleryLog.e(TAG, "Catch the IllegalArgumentException!");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getAdapter() == null || event == null) {
            return false;
        }

        boolean isFirstOrLast = false;
        boolean[] handled = new boolean[]{false};
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                TraceControllerUtils
                        .beginSection("GalleryViewPager.onTouchEvent:ACTION_DOWN");
                mIsScroll = canScroll();
                TraceControllerUtils.endSection();
                break;
            case MotionEvent.ACTION_MOVE:
                TraceControllerUtils
                        .beginSection("GalleryViewPager.onTouchEvent:ACTION_MOVE");
                handleMoveEvent(event, handled);
                TraceControllerUtils.endSection();
                mIsScroll = mIsScroll || canScroll();
                // An edge drag was applied in handleMoveEvent, so the base pager must not also
                // move the content.
                if (!mIsHandleDefault) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                TraceControllerUtils
                        .beginSection("GalleryViewPager.onTouchEvent:ACTION_UP");
                mIsHandleDefault = true;
                isFirstOrLast = isFirstOrLast();
                // On release at an edge without a base drag, the recorded logical item is applied
                // again to undo the manual scroll offset.
                if (!mIsStartDrag && isFirstOrLast) {
                    setCurrentItem(mCurrentItem);
                }
                TraceControllerUtils.endSection();
                break;
            default:
                break;
        }
        // A blocked gesture is consumed here and never reaches the base pager.
        if (mIsScroll) {
            return true;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            GalleryLog.e(TAG, "Catch the IllegalArgumentException!");
            return false;
        }
    }

    private void handleMoveEvent(MotionEvent event, boolean[] handled) {
        float currX = event.getX();
        float deltaX = currX - mPreX;
        mPreX = currX;
        // Simulated touch streams skip the edge drag and always use the base handling.
        if (mIsSimulateTouchEvent) {
            mIsHandleDefault = true;
        } else if (isFirstOrLast(deltaX, handled)) {
            if (handled[0]) {
                // Edge with a move above 10 pixels: the content is dragged by hand. At an edge
                // with a smaller move, mIsHandleDefault keeps its previous value.
                handleScroll(deltaX);
            }
        } else {
            mIsHandleDefault = true;
        }
    }

    private boolean getDragAble(MotionEvent event) {
        float absX = Math.abs(event.getX() - mPreX);
        float absTan = Math.abs(event.getY() - mPreY);
        mPreX = event.getX();
        mPreY = event.getY();
        // True only for movement at 45 degrees or flatter from horizontal. For example dx 20 and
        // dy 15 give 0.75 and count as a drag; dx 0 never counts.
        return (absX > 0f && (absTan / absX) <= 1.0f);
    }

    /**
     * Returns true at any edge and sets handled[0] when the move pulls past that edge by more than
     * 10 pixels. With one page, either direction counts; on the first page only deltaX above 10
     * counts, such as a rightward move of 12; on the last page only deltaX below -10 counts.
     */
    private boolean isFirstOrLast(float deltaX, boolean[] handled) {
        if (getAdapter().getCount() == 1) {
            handled[0] = Math.abs(deltaX) > 10f;
            return true;
        } else if (mCurrentItem == 0) {
            handled[0] = deltaX > 10f;
            return true;
        } else if (mCurrentItem == getAdapter().getCount() - 1) {
            handled[0] = (deltaX < 0f) && (-deltaX > 10f);
            return true;
        } else {
            return false;
        }
    }

    private boolean isFirstOrLast() {
        return getAdapter().getCount() == 1 || mCurrentItem == 0
                || mCurrentItem == getAdapter().getCount() - 1;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // A null event or disabled scrolling consumes no keys, and the four d-pad keys are never
        // passed to the base pager.
        if (event != null && !canScroll()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return false;
                default: return super.executeKeyEvent(event);
            }
        } else {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Returns only when both the logical item and the mirrored base index already match; a
        // stale base index still gets moved.
        if (mCurrentItem == item && super.getCurrentItem() == convert(item)) {
            GalleryLog.d(TAG, "current item no changed!");
            return;
        }

        // With the logical item unchanged only the base index is moved: a refresh here would run
        // revalidateIndices again before the move and call back into this method without end.
        boolean isItemChanged = mCurrentItem != item;
        mCurrentItem = item;
        if (getAdapter() != null && isItemChanged) {
            getAdapter().notifyDataSetChanged();
        }
        item = convert(item);
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // When repeats are not ignored, a request for the item already recorded only counts and
        // logs the repeat and returns. The log level rises to error once five consecutive repeats
        // are reached, and any different item resets the count.
        int lastItem = mCurrentItem;
        if (!mIsIgnoreRepeat) {
            if (lastItem == item) {
                mRepeatCount += 1;
                if (mRepeatCount >= MAX_REPEAT_COUNT) {
                    GalleryLog.e(TAG, "current item doesn't changed. repeatCount: " + mRepeatCount);
                } else {
                    GalleryLog.d(TAG, "current item doesn't changed. repeatCount: " + mRepeatCount);
                }

                if (mRepeatCount >= 1) {
                    return;
                }
            } else {
                mRepeatCount = 0;
            }
        }
        mCurrentItem = item;
        // Notifies before moving, so the base pager re-reads positions from the adapter first.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        super.setCurrentItem(convert(item));
        // Position 0 is reported explicitly to the last added listener. In RTL that listener is
        // the reversing wrapper, so the base index is passed and reversed back: with 5 pages, item
        // 0 converts to 4 and the wrapper reports 5 - 4 - 1 = 0.
        if (mOnPageChangeListener != null && getCurrentItem() == 0) {
            mOnPageChangeListener.onPageSelected(isRtl() ? convert(item) : item);
        }
    }

    @Override
    public int getCurrentItem() {
        int item = super.getCurrentItem();
        return convert(item);
    }

    /**
     * Self-inverse mirror between logical and base indices. Negative values pass through, LTR is
     * the identity, and RTL without an adapter gives 0. With 5 pages, 1 maps to 3 and 3 maps back
     * to 1.
     */
    private int convert(int value) {
        if (value < 0) {
            return value;
        } else {
            if (!isRtl()) {
                return value;
            }
            if (getAdapter() == null) {
                return 0;
            } else {
                return getAdapter().getCount() - value - 1;
            }
        }
    }

    private boolean isRtl() {
        // Direction comes from the configured locale, so each call re-reads it; a locale change
        // alters every later conversion.
        Configuration config = getContext().getResources().getConfiguration();
        int direction = TextUtilsCompat.getLayoutDirectionFromLocale(config.locale);
        return direction == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private void handleScroll(float deltaX) {
        int factor = 2;
        mIsHandleDefault = false;
        // Moves the content by half the finger delta, against its sign: deltaX 30 scrolls by -15
        // pixels, revealing space beyond the edge.
        scrollBy(-(int) (deltaX / factor), 0);
        invalidate();
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof ReverseAdapter) {
            adapter = ((ReverseAdapter) adapter).getInnerAdapter();
        }
        return adapter;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The old wrapper is unobserved first so that its inner adapter stops calling back into
        // this pager.
        unregisterRtlDataSetObserver();
        boolean rtl = adapter != null && isRtl();
        if (rtl) {
            ReverseAdapter reverseAdapter = new ReverseAdapter(adapter);
            // Observes the new wrapper before the base pager gets it, so changes made to the inner
            // adapter later are mirrored.
            registerRtlDataSetObserver(reverseAdapter);
            adapter = reverseAdapter;
        }
        super.setAdapter(adapter);
        if (rtl) {
            // Selects logical page 0, silently. Without this the base pager would start at base
            // index 0, which in RTL is the last logical page.
            setCurrentItemWithoutNotification(0);
        }
    }

    private void setCurrentItemWithoutNotification(int item) {
        mIsSuppress = true;
        setCurrentItem(item, false);
        mIsSuppress = false;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (isRtl()) {
            ReverseOnPageChangeListener reversedListener = new ReverseOnPageChangeListener(listener);
            // Keyed by the caller's listener; adding the same listener twice replaces the stored
            // wrapper.
            mReverseOnPageChangeListeners.put(listener, reversedListener);
            listener = reversedListener;
        }
        super.addOnPageChangeListener(listener);
        // Keeps only the most recently added listener, as wrapped; setCurrentItem dispatches to it
        // directly.
        mOnPageChangeListener = listener;
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (isRtl()) {
            // In RTL the stored wrapper is removed from the map and passed on, since the base
            // pager only holds the wrapper.
            listener = mReverseOnPageChangeListeners.remove(listener);
        }
        super.removeOnPageChangeListener(listener);
        mOnPageChangeListener = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the logical item together with the direction active at save time.
        return new SavedState(super.onSaveInstanceState(), getCurrentItem(), isRtl());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);
        // The base state restores a base index. If the direction has since flipped, that index
        // points at the mirrored page, so the saved logical item is applied again.
        if (isRtl() != savedState.isRtl) {
            setCurrentItem(savedState.position, false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Read before super so that the offset reflects the old width.
        float oldPosition = getScrollX();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw || oldw == 0 || oldPosition == 0) {
            return;
        }
        // Correct the scroll offset for the page margins after the width change.
        float oldPage = oldPosition / (getPageMargin() + oldw);
        // Scales the margin share of the scroll by the width ratio. For example, oldw 1000, w 500,
        // margin 20 and scroll 2040 give oldPage 2 and an offset of 0.5 × 20 × 2 = 20, subtracted
        // from the scroll as it stands after super.
        float marginOffset = (1.0f - (float) w / oldw) * getPageMargin() * oldPage;
        scrollTo((int) (getScrollX() - marginOffset), getScrollY());
    }

    /**
     * Parcel layout is superState, then position as an int, then the RTL flag as one byte; the
     * reading constructor must follow the same order.
     */
    public static class SavedState implements Parcelable {
        public static final Parcelable.ClassLoaderCreator<SavedState> CREATOR
                = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        Parcelable superState;
        int position;
        boolean isRtl;

        public SavedState(Parcelable superState, int position, boolean isRtl) {
            this.superState = superState;
            this.position = position;
            this.isRtl = isRtl;
        }

        SavedState(Parcel in, ClassLoader loader) {
            // The two-argument createFromParcel passes null, so the class loader of SavedState is
            // used to read the base state.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }
            superState = in.readParcelable(loader);
            position = in.readInt();
            isRtl = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // A null parcel is logged and left unwritten.
            if (out == null) {
                GalleryLog.d(TAG, "writeToParcel input args out is null.");
                return;
            }
            out.writeParcelable(superState, flags);
            out.writeInt(position);
            out.writeByte((byte) (isRtl ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Attached to the inner adapter; any change to it makes the wrapper renotify the pager and
     * re-clamp the current item.
     */
    private static class RevalidateIndicesOnContentChange extends DataSetObserver {
        private final ReverseAdapter adapter;

        private RevalidateIndicesOnContentChange(ReverseAdapter storage) {
            adapter = storage;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            adapter.revalidateIndices();
        }
    }

    /**
     * Presents the inner adapter's pages in reverse order: base position p reaches the inner
     * adapter as count - p - 1, and the page count is unchanged.
     */
    private class ReverseAdapter extends PagerAdapter {
        private PagerAdapter mAdapter;
        /**
         * Count as of construction or the last count change seen by revalidateIndices; destroyItem
         * and setPrimaryItem reverse against it, not the live count.
         */
        private int lastCount;

        ReverseAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            lastCount = adapter.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAdapter.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return mAdapter.getPageWidth(reverse(position));
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps POSITION_UNCHANGED and POSITION_NONE, which are negative, as they are and
            // mirrors only real positions.
            int position = mAdapter.getItemPosition(object);
            if (position >= 0) {
                return reverse(position);
            } else {
                return position;
            }
        }

        PagerAdapter getInnerAdapter() {
            return mAdapter;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses lastCount instead of reverse, so pages are mapped by the count recorded at the
            // last revalidation.
            mAdapter.destroyItem(container, lastCount - position - 1, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, lastCount - position - 1, object);
        }

        private int reverse(int position) {
            return getCount() - position - 1;
        }

        private void revalidateIndices() {
            // Always notifies, so the base pager re-reads mirrored positions even when the count
            // is unchanged.
            notifyDataSetChanged();
            final int count = getCount();
            if (count != lastCount) {
                // After a count change, the logical item is clamped into 0..count and reapplied
                // silently, which also moves the base index to its new mirror.
                int newPosition = Utils.clamp(getCurrentItem(), 0, count);
                setCurrentItemWithoutNotification(newPosition);
                // Updated after the move so that destroyItem, during that move, still mirrors
                // against the old count.
                lastCount = count;
            }
        }
    }

    private class ReverseOnPageChangeListener implements OnPageChangeListener {
        private final OnPageChangeListener original;
        private int pagerPosition;

        private ReverseOnPageChangeListener(OnPageChangeListener original) {
            this.original = original;
            // -1 until the first scroll callback arrives.
            this.pagerPosition = -1;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!mIsSuppress) {
                // At rest the base position maps directly. Mid-scroll, base position p with offset
                // f lies between logical pages reverse(p + 1) and reverse(p), so the left page
                // becomes reverse(p + 1) and the offset 1 - f. With 5 pages, p = 1 and f = 0.25
                // give page 2 and offset 0.75; pixel offsets pass unchanged.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    pagerPosition = reverse(position);
                } else {
                    pagerPosition = reverse(position + 1);
                }
                original.onPageScrolled(pagerPosition, positionOffset > 0 ? 1 - positionOffset : positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!mIsSuppress) {
                original.onPageSelected(reverse(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!mIsSuppress) {
                original.onPageScrollStateChanged(state);
            }
        }

        private int reverse(int position) {
            // Uses the outer getAdapter, so the inner count is used; with no adapter the position
            // passes unchanged.
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                return adapter.getCount() - position - 1;
            } else {
                return position;
            }
        }
    }

    /**
     * A true result from disableScroll stops interception, touch paging and key paging for as long
     * as it stays true.
     */
    public interface ViewPageCallback {
        boolean disableScroll();
    }
}
