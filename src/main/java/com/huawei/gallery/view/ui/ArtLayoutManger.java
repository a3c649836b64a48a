/*
 * Lays out RecyclerView items as a vertical stack of cards, where each card owns a run of
 * consecutive adapter positions and each position has a precomputed slot rect from a story album
 * feature helper. setCardInfo measures the window and calls setLayoutHelper, which turns each
 * card's view-type sequence into a row/column list, computes the slot width and fetches the rect
 * sequence. onLayoutChildren and scrollVerticallyBy then move a pixel offset and call
 * addAndRemoveViews, which maps the offset to a range of cards, adds views for cards newly in
 * range and recycles views of cards that left it, tracking laid-out cards in mActiveCardWindow.
 * Child order follows scroll direction, and that order is what lets whole cards be recycled from
 * the front or back of the child list.
 */
package com.huawei.gallery.view.ui;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.app.timebucket.MoveSelectSmoothScroller;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.story.ui.CardGroupData;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.ui.recyclerview.RecyclerViewItemFinder;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;

public class ArtLayoutManger extends RecyclerView.LayoutManager implements RecyclerView.OnItemTouchListener,
        RecyclerView.SmoothScroller.ScrollVectorProvider, RecyclerViewItemFinder {
    /**
     * Subtracted from each slot's width and height in getViewSize before bitmap sizes are chosen.
     */
    private static final int BASE_DECORATION = GalleryUtils.dpToPixel(4);

    private static final int HARMONY_DECORATION = 1;

    private static final int VIEW_DECORATION = 2;

    // default normal count each row for portrait
    private static final int NORMAL_COUNT_EACH_ROW = 6;

    // default normal count each row for land
    private static final int NORMAL_COUNT_EACH_ROW_FOR_LAND = 12;

    private static final int LAYOUT_START = -1;

    private static final int LAYOUT_END = 1;

    private static final String TAG = "ArtLayoutManager";

    public static final int INVALID_VIEW_POSIYION = -1;

    /**
     * Bitmap edge used when getViewSize has no slot rect for an index, and the size that
     * getNeededSize rounds up to.
     */
    static final int STORY_ALBUM_ART_LAYOUT_BITMAP_SIZE = 512;
    /**
     * Lower bound in getNeededSize: sizes at or below it are kept as they are.
     */
    private static final int KV_KEEP_BITMAP_SIZE = 256;

    private static final int HALF_DIVIDER = 2;

    private static final int INVALID_OFFSET = Integer.MIN_VALUE;
    private static final float RATIO_STANDARD = 1.0f;

    private static final int FOOTER_HEIGHT = 30;

    private static final int DEFAULT_LIST_SIZE = 20;
    private static final int NO_POSITION = -1;

    private static final int DEFAULT_ACTIVE_WINDOW_SIZE = 3;

    private static final int FORWARD_DIRECTION = 1;
    private static final int NEGATIVE_DIRECTION = -1;

    private static final int TAHITI_MARGIN = 30;
    private static final int PAD_PORT_MARGIN_LEFT = 30;
    private static final int PAD_LAND_MARGIN_LEFT = 46;
    private static final int PHONE_PORT_MARGIN_LEFT = 6;
    private static final int PHONE_LAND_MARGIN_LEFT = 30;

    // height to width ratio
    private static final double HEIGHT_TO_WIDTH_RATIO = 0.75;

    /**
     * Passed to the art layout helper when setLayoutHelper runs; it is not read anywhere else
     * here.
     */
    private RecyclerView mView;
    /**
     * Width in pixels of one layout column; slot rect left values and column spans are in column
     * units and are multiplied by it.
     */
    private int mSlotWidth;
    private Activity mContext;
    /**
     * Cards in display order; card i covers the adapter positions starting at the sum of the view
     * counts of cards 0 to i-1.
     */
    private List<CardGroupData> mCardListInfo = new ArrayList<>(DEFAULT_LIST_SIZE);
    private boolean mCanScrollVertically = true;
    /**
     * One entry per adapter position, built from the cards' view-type sequences;
     * getSlotRectByIndex reads its column span.
     */
    private List<RowAndColumn> mLayoutTypeSequence = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Slot rect per adapter position from the feature helper: left is in column units, top and
     * bottom are in content pixels.
     */
    private List<Rect> mSlotRect = new ArrayList<>(DEFAULT_LIST_SIZE);
    /**
     * Content height, taken in onLayoutChildren from the bottom of the last slot rect; it bounds
     * the scroll range.
     */
    private int mLayoutHeight;
    private int mWindowWidth;
    /**
     * Visible height used both for the scroll range and for the range of cards kept laid out; set
     * in setCardInfo.
     */
    private int mWindowHeight;
    /**
     * Current vertical scroll position in content pixels; subtracted from slot rect tops to get
     * on-screen positions.
     */
    private int mOffset;
    /**
     * Horizontal margin on each side of the column grid; recomputed by calculateSlotWidth from a
     * dimension resource.
     */
    private int mLayoutMargin = GalleryUtils.dpToPixel(6);
    private boolean mIsOnMoveSelectMode = false;
    private boolean mIsOnSelectMode = false;
    /**
     * Passed to MoveSelectSmoothScroller when smooth scrolling in move-select mode.
     */
    private int mMoveLocation;
    /**
     * Result of the feature's createArtLayoutHelper; here it is only checked for null to decide
     * whether layout can run.
     */
    private Object mArtLayoutHelper;
    private StoryAlbumFeatureWrapper mStoryAlbumFeature;
    private int mCardSize;

    /**
     * Scroll direction
     */
    private int mLayoutDirection = FORWARD_DIRECTION;

    /**
     * mActiveCardWindow keeps record of the cards currently laid out.
     * The card number starts from 0 to mCardSize -1.
     */
    private List<Integer> mActiveCardWindow = new ArrayList<>(DEFAULT_ACTIVE_WINDOW_SIZE);
    /**
     * False on tablets and on large foldables; together with mIsPort it decides whether
     * addAndRemoveViews keeps one extra card above.
     */
    private boolean mIsPhone;
    /**
     * Refreshed in calculateSlotWidth; in select mode it also decides whether views are shifted up
     * by the action bar height.
     */
    private boolean mIsPort;
    /**
     * Horizontal shift added to both sides of every rect from getSlotRectByIndex.
     */
    private int mItemLayoutOffset = 0;
    /**
     * Set once from ProductShape.isLargeFoldableProduct() and only used here to compute mIsPhone.
     */
    private boolean mIsTahiti = ProductShape.isLargeFoldableProduct();

    /**
     * The feature instance may be null; setLayoutHelper then logs and skips setup, leaving the
     * helper null so onLayoutChildren lays out nothing.
     */
    public ArtLayoutManger(Activity context) {
        mIsPhone = !ProductShape.isTabletProduct(context) && !mIsTahiti;
        mIsPort = LayoutHelper.isPortFeel();
        mContext = context;
        mStoryAlbumFeature = (StoryAlbumFeatureWrapper) BundleFeatureLoader.getInstance()
                .newBundleFeatureInstanceWithCurrentContext(mContext.getApplication(), "Highlight");
    }

    /**
     * Stores the cards, measures the window from display metrics and rebuilds the layout data. In
     * recommend mode the status bar height is added to the window height, otherwise
     * ProductFeature.getDoubleSideWidth() is subtracted. The list is kept by reference, so later
     * changes to it are seen by addCard and calculateCardPosition.
     */
    public void setCardInfo(List<CardGroupData> cards, boolean isRecommend, boolean keepAspect) {
        mCardListInfo = cards;
        if (isRecommend) {
            mWindowHeight = mContext.getResources().getDisplayMetrics().heightPixels + LayoutHelper.getStatusBarHeight();
        } else {
            mWindowHeight = mContext.getResources().getDisplayMetrics().heightPixels
                    - ProductFeature.getDoubleSideWidth();
        }
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        // The window width must already be set here, because calculateSlotWidth divides it into
        // columns.
        setLayoutHelper(isRecommend, keepAspect);
    }

    public void setRecyclerView(RecyclerView view) {
        mView = view;
    }

    /**
     * Rebuilds mLayoutTypeSequence, mSlotWidth, the helper and mSlotRect from mCardListInfo. mView
     * is handed to the helper as it stands at this moment, so setRecyclerView has to come first
     * for the helper to receive the view.
     */
    public void setLayoutHelper(boolean isRecommend, boolean keepAspect) {
        if (mStoryAlbumFeature == null) {
            GalleryLog.warning(TAG, "story album feature is null, show second ui failed");
            return;
        }
        // Cleared so repeated calls do not append a second copy; LayoutSequenceInfo objects hold
        // this same list.
        mLayoutTypeSequence.clear();
        mLayoutHeight = 0;
        mCardSize = mCardListInfo.size();
        for (int i = 0; i < mCardSize; i++) {
            // convert CardGroupData to RowAndColumn
            CardGroupData cardGroupData = mCardListInfo.get(i);

            // stop when card data is missing
            if (cardGroupData == null) {
                // Returning here also skips computing the slot width, the helper and the slot
                // rects below.
                return;
            }
            int[] tempLayoutType = cardGroupData.getmCardViewTypeSequence();

            // Each entry of the card's view-type sequence indexes a row of the components table,
            // and one RowAndColumn is added per view, so the sequence lines up with adapter
            // positions.
            if (isRecommend && mStoryAlbumFeature.getComponents().isPresent()) {
                int[][] views = mStoryAlbumFeature.getComponents().get();
                for (int j = 0; j < tempLayoutType.length; j++) {
                    RowAndColumn temp = new RowAndColumn(views[tempLayoutType[j]][0], views[tempLayoutType[j]][1]);
                    mLayoutTypeSequence.add(temp);
                }
            } else {
                if (mStoryAlbumFeature.getComponentsForLand().isPresent()) {
                    int[][] views = mStoryAlbumFeature.getComponentsForLand().get();
                    for (int j = 0; j < tempLayoutType.length; j++) {
                        // The land table's two entries are passed in the opposite order to the
                        // recommend table's.
                        RowAndColumn temp = new RowAndColumn(views[tempLayoutType[j]][1], views[tempLayoutType[j]][0]);
                        mLayoutTypeSequence.add(temp);
                    }
                } else {
                    GalleryLog.debug(TAG, "this is neither phone port nor land status");
                }
            }
        }
        GalleryLog.debug(TAG, "set layout type sequence");

        // get slot width
        mSlotWidth = calculateSlotWidth(isRecommend);
        // Row height passed to the helper: three quarters of a column width in recommend mode,
        // e.g. 166 * 0.75 = 124.5, truncated to 124; otherwise one column width.
        int totalHeight = isRecommend ? (int) (mSlotWidth * HEIGHT_TO_WIDTH_RATIO) : mSlotWidth;
        if (isRecommend) {
            mArtLayoutHelper = mStoryAlbumFeature
                    .createArtLayoutHelper(
                            mContext,
                            new LayoutSequenceInfo(NORMAL_COUNT_EACH_ROW, totalHeight, mLayoutTypeSequence, mCardListInfo),
                            mView, keepAspect)
                    .orElse(null);
        } else {
            mArtLayoutHelper = mStoryAlbumFeature
                    .createArtLayoutHelper(
                            mContext,
                            new LayoutSequenceInfo(NORMAL_COUNT_EACH_ROW_FOR_LAND, totalHeight, mLayoutTypeSequence,
                                    mCardListInfo), mView,
                            keepAspect)
                    .orElse(null);
        }

        // set rect sequence
        mSlotRect = mStoryAlbumFeature.getRectSequenceFromArtLayoutHelper();
    }

    /**
     * Chooses which smooth scroller smoothScrollToPosition uses.
     */
    void setIsOnMoveSelectMod(boolean isOnMoveSelectMode) {
        mIsOnMoveSelectMode = isOnMoveSelectMode;
    }

    /**
     * When set in portrait, measureAndAddViewAtIndex places views shifted up by the action bar
     * height.
     */
    public void setIsOnSelectMode(boolean isOnSelectMode) {
        mIsOnSelectMode = isOnSelectMode;
    }

    /**
     * Splits the window width, minus the margin on both sides, into 6 columns in recommend mode or
     * 12 otherwise; integer division drops the remainder. Example: width 1080 and margin 40 give
     * (1080 - 80) / 6 = 166. Also refreshes mIsPort and mLayoutMargin as side effects.
     */
    private int calculateSlotWidth(boolean isRecommend) {
        int itemCountEachRow = isRecommend ? NORMAL_COUNT_EACH_ROW : NORMAL_COUNT_EACH_ROW_FOR_LAND;
        mIsPort = LayoutHelper.isPortFeel();
        mLayoutMargin = UIUtils.getDimen(mContext, R.dimen.emui_dimens_card_start) - GalleryUtils.dpToPixel(2);
        int spanWidth = (mWindowWidth - mLayoutMargin * 2) / itemCountEachRow;
        GalleryLog.debug(TAG, "get deco width = " + mWindowWidth);
        return spanWidth;
    }

    /**
     * overridden generateDefaultLayoutParams().
     *
     * @return parent classes' default layout parameters
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * overridden canScrollVertically().
     *
     * @return true if the vertical scrolling is supported
     */
    @Override
    public boolean canScrollVertically() {
        return mCanScrollVertically;
    }

    /**
     * overridden onInterceptTouchEvent().
     *
     * @param recyclerView : the RecyclerView we're currently attached to
     * @param motionEvent  : the motionEvent
     * @return always false, touch events are never intercepted
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return false;
    }

    /**
     * overridden onTouchEvent().
     *
     * @param recyclerView : the RecyclerView we're currently attached to
     * @param motionEvent  : the motionEvent
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (null == motionEvent) {
            GalleryLog.error(TAG, "error MotionEvent is null");
            return;
        }
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
    }

    /**
     * overridden onRequestDisallowInterceptTouchEvent();
     *
     * @param b whether need to continue conveying the touch event to the child view
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * scrollToPosition.
     *
     * @param position the last appeared view`s position
     */
    @Override
    public void scrollToPosition(int position) {
        // can not implement scroll to a position as diff position has diff view size
        GalleryLog.debug(TAG, "scrollToPosition position:" + position);
    }

    /**
     * overrided smoothScrollToPosition
     *
     * @param recyclerView The RecyclerView to which this layout manager is attached
     * @param state        The current scroll state of the RecyclerView
     * @param position     The adapter position to scroll to
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (recyclerView == null || state == null) {
            return;
        }
        // Move-select mode uses a scroller driven by mMoveLocation; otherwise LinearSmoothScroller
        // asks computeScrollVectorForPosition which way to go.
        if (mIsOnMoveSelectMode) {
            MoveSelectSmoothScroller smoothScroller =
                    new MoveSelectSmoothScroller(recyclerView.getContext(), mMoveLocation, this);
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } else {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    public void setMoveLocation(int location) {
        mMoveLocation = location;
    }

    /**
     * computeScrollVectorForPosition
     *
     * @param targetPosition is the layout position you want to end at
     * @return scroll vectors
     */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // With no children the direction is unknown, so a zero vector is returned.
        if (getChildCount() == 0) {
            return new PointF();
        }
        final int firstChildPos = findFirstVisibleItemPosition();
        final int direction = targetPosition < firstChildPos ? -1 : 0;
        final int lastChildPos = findLastVisibleItemPosition();
        // The result is -1 for a target before the first visible child, 1 for one after the last
        // visible child, and 0 for a target inside that range. Positions come from
        // findOneVisibleChild, which walks children in child-list order.
        final int directionAna = targetPosition > lastChildPos ? 1 : direction;

        return new PointF(0, directionAna);
    }

    /**
     *
     * @param recycler    for layout to recycle
     * @param targetState for response to target scrollPosition
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State targetState) {
        if (recycler == null || targetState == null) {
            GalleryLog.error(TAG, "error recycler is null or state is null");
            return;
        }

        GalleryLog.debug(TAG, "on layout children structure changed = " + targetState.didStructureChange());
        if (targetState.getItemCount() == 0) {
            GalleryLog.debug(TAG, "on layout children item count = 0");
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Every attached view goes to scrap, so the active window has to be emptied as well;
        // otherwise addAndRemoveViews would skip cards whose views are no longer attached.
        detachAndScrapAttachedViews(recycler);

        // each layout pass starts with an empty active window
        mActiveCardWindow.clear();

        // Nothing is laid out until setLayoutHelper has produced a helper and slot rects.
        if (mArtLayoutHelper == null || mSlotRect.isEmpty()) {
            return;
        }

        // The content height is the bottom of the last slot rect. If the data shrank while
        // scrolled, the offset is pulled back so the window ends at the content bottom, but never
        // below 0. An offset of 0 is never changed here.
        mLayoutHeight = mSlotRect.get(mSlotRect.size() - 1).bottom;
        if ((mOffset + mWindowHeight > mLayoutHeight) && (mOffset != 0)) {
            mOffset = Math.max(mLayoutHeight - mWindowHeight, 0);
        }
        addAndRemoveViews(recycler, targetState);
    }

    /**
     * scrollVerticallyBy().
     *
     * @param dy       the requested vertical scroll distance
     * @param recycler for layout to recycle
     * @param state    for response to target scrollPosition
     * @return the distance actually scrolled
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (recycler == null || state == null) {
            GalleryLog.error(TAG, "error recycler is null or state is null");
            return 0;
        }

        // decide current scroll direction
        if (dy > 0) {
            mLayoutDirection = FORWARD_DIRECTION;
        } else {
            // Any dy of 0 or below selects the negative direction, which makes new views go to the
            // front and cards be recycled from the back.
            mLayoutDirection = NEGATIVE_DIRECTION;
        }

        // Largest allowed offset: content height minus window height, plus 36dp when
        // MultiWindowStatusHolder reports split window position 5.
        int scrollHeight = mLayoutHeight - mWindowHeight
                + (MultiWindowStatusHolder.getSplitWindowPosition() == 5 ? GalleryUtils.dpToPixel(36) : 0);
        // validDy is what is reported back, so clamping at either edge shows RecyclerView a short
        // scroll. Example: content 5000 and window 1600 give scrollHeight 3400; at offset 3300 a
        // dy of 200 is cut to 100 and the offset becomes 3400.
        int validDy = dy;
        if ((mOffset + dy < 0)) {
            // An offset already below 0 is left as is and nothing scrolls.
            if (mOffset < 0) {
                return 0;
            }
            // prevent overscroll
            validDy = -mOffset;
            mOffset = 0;
        } else if (mOffset + dy > scrollHeight) {
            // An offset already past the maximum is likewise left as is and nothing scrolls.
            if (mOffset > scrollHeight) {
                return 0;
            }
            validDy = -mOffset + scrollHeight;
            mOffset = scrollHeight;
        } else {
            mOffset += dy;
        }
        // Attached views move by the clamped distance first; then cards entering or leaving the
        // range are added or recycled at the new offset.
        offsetChildrenVertical(-validDy);

        addAndRemoveViews(recycler, state);
        GalleryLog.debug(TAG, "dy = " + dy);
        return validDy;
    }

    /**
     * Keeps laid out the cards found from one window height above the current offset down to the
     * bottom of the visible window. Example: offset 2000 and window 1600 query the cards at 400
     * and 3600; an offset below one window height queries from 0.
     */
    private void addAndRemoveViews(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int topOffset = mOffset - mWindowHeight;
        if (topOffset < 0) {
            topOffset = 0;
        }
        // calculateCardPosition returns the card after the one holding the offset, so both ends of
        // the range sit one card lower than the offset alone suggests.
        int firstVisibleCard = calculateCardPosition(topOffset);
        int lastVisibleCard = calculateCardPosition(mOffset + mWindowHeight);
        if (firstVisibleCard == INVALID_VIEW_POSIYION || lastVisibleCard == INVALID_VIEW_POSIYION) {
            return;
        }

        // Cards between firstVisibleCard and lastVisibleCard are added to the active window,
        // active cards outside of this range are removed and recycled.
        // Unless on a phone in portrait, one more card above is kept laid out.
        if (!mIsPhone || !mIsPort) {
            firstVisibleCard -= 1;
            firstVisibleCard = Math.max(firstVisibleCard, 0);
        }

        GalleryLog.debug(TAG, "firstVisibleCard:" + firstVisibleCard + " lastVisibleCard:" + lastVisibleCard);

        // Forward scrolling adds cards in ascending order and appends their views at the end of
        // the child list; backward scrolling adds them in descending order and inserts views at
        // index 0. New cards thus land on the side they scrolled in from, which
        // removeAndRecycleCard relies on.
        if (mLayoutDirection > 0) {
            for (int i = firstVisibleCard; i <= lastVisibleCard; i++) {
                if (!mActiveCardWindow.contains(i)) {
                    addCard(i, recycler, state);
                    mActiveCardWindow.add(i);
                }
            }
        } else {
            for (int i = lastVisibleCard; i >= firstVisibleCard; i--) {
                if (!mActiveCardWindow.contains(i)) {
                    addCard(i, recycler, state);
                    mActiveCardWindow.add(i);
                }
            }
        }

        int activeSize = mActiveCardWindow.size();

        // collect invalid cards and remove them later
        List<Integer> contains = new ArrayList<>(DEFAULT_ACTIVE_WINDOW_SIZE);
        for (int i = 0; i < activeSize; i++) {
            if (mActiveCardWindow.get(i) < firstVisibleCard || mActiveCardWindow.get(i) > lastVisibleCard) {
                contains.add(mActiveCardWindow.get(i));
            }
        }
        int recycleSize = contains.size();
        for (int i = 0; i < recycleSize; i++) {
            int cardRemove = contains.get(i);
            removeAndRecycleCard(cardRemove, recycler);
            // Integer.valueOf makes this remove the element equal to the card number, not the
            // element at that index.
            mActiveCardWindow.remove(Integer.valueOf(cardRemove));
        }
    }

    private void addViewForPosition(RecyclerView.Recycler recycler, RecyclerView.State state, int index,
                                    boolean atEnd) {
        // Forward direction appends the view; otherwise it goes to child index 0.
        addTestView(recycler, state, index, atEnd);
    }

    private void addTestView(RecyclerView.Recycler recycler, RecyclerView.State state, int index, boolean atEnd) {
        // The view's adapter position is also its index into the slot rects and layout sequence.
        // isTitle is always true here, so rects grow by 1dp on each side instead of shrinking.
        Rect rect = getSlotRectByIndex(index, mOffset, true);
        int realAdapterIndex = index;
        int edge = atEnd ? getChildCount() : 0;
        measureAndAddViewAtIndex(recycler, state, realAdapterIndex, edge, rect);
    }

    private void measureAndAddViewAtIndex(RecyclerView.Recycler recycler, RecyclerView.State state, int index,
                                          int edge, Rect iconRect) {
        // Positions at or beyond the item count are skipped with an error log.
        if (state.getItemCount() <= index) {
            GalleryLog.error(TAG, "measureAndAddViewAtIndex() adapterIndex out of bound");
            return;
        }
        int top = iconRect.top;
        int bottom = iconRect.bottom;
        int actionBarHeight = LayoutHelper.getActionBarHeight();

        try {
            final View view = recycler.getViewForPosition(index);

            addView(view, edge);
            // Measured to the rect's exact height and width after being attached, then placed at
            // the rect.
            measureChildWithMarginsAndDesiredHeight(view, iconRect.bottom - iconRect.top, iconRect.width());
            // Only the placed position moves up by the action bar height; the measured size and
            // the rect are unchanged.
            if (mIsOnSelectMode && mIsPort) {
                top -= actionBarHeight;
                bottom -= actionBarHeight;
            }
            layoutDecorated(view, iconRect.left, top, iconRect.right, bottom);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.info(TAG,
                "measureAndAddViewAtIndex() IndexOutOfBoundsException state itemCount: " + state.getItemCount()
                        + " index: " + index);
        }
    }

    /**
     * Decoration insets are taken out of the desired size so the decorated view fills the slot.
     * When both child sizes are non-negative, getChildMeasureSpec returns EXACTLY specs of those
     * sizes, so the padding and margin sums do not change them. Example: a 300 px wide slot with 4
     * px insets left and right gives a child width of 292.
     */
    private void measureChildWithMarginsAndDesiredHeight(View child, int childHeight, int desiredWidth) {
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        final Rect decorInsets = new Rect();
        calculateItemDecorationsForChild(child, decorInsets);

        final int childWidth = desiredWidth - decorInsets.left - decorInsets.right;
        final int childOffsetHeight = decorInsets.top + decorInsets.bottom;

        final int heightSpec = getChildMeasureSpec(getHeight(), getHeightMode(),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + childOffsetHeight,
                childHeight - childOffsetHeight, canScrollVertically());

        final int widthSpec = getChildMeasureSpec(getWidth(), getWidthMode(),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, childWidth, canScrollHorizontally());
        child.measure(widthSpec, heightSpec);
    }

    /**
     * findFirstVisibleItemPosition().
     *
     * @return Returns the first visible item position in the group
     */
    @Override
    public int findFirstVisibleItemPosition() {
        final View child = findOneVisibleChild(0, getChildCount(), false, false);
        return child == null ? NO_POSITION : getPosition(child);
    }

    /**
     * findLastVisibleItemPosition().
     *
     * @return Returns the last visible item position in the group
     */
    @Override
    public int findLastVisibleItemPosition() {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, false, true);
        return child == null ? NO_POSITION : getPosition(child);
    }

    /**
     * findFirstCompletelyVisibleItemPosition().
     *
     * @return Returns the first completely visible item position in the group
     */
    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        final View child = findOneVisibleChild(0, getChildCount(), true, false);
        return child == null ? NO_POSITION : getPosition(child);
    }

    /**
     * findLastCompletelyVisibleItemPosition().
     *
     * @return Returns the last completely visible item position in the group
     */
    public int findLastCompletelyVisibleItemPosition() {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, true, false);
        return child == null ? NO_POSITION : getPosition(child);
    }

    /**
     * Walks children from fromIndex toward toIndex, exclusive, testing each against the area
     * inside top and bottom padding. Without completelyVisible it returns the first child
     * overlapping that area; with it, the first child fully inside, or else the first overlapping
     * child seen when acceptPartiallyVisible is set. Returns null when nothing matches; the walk
     * follows child-list order, which here is insertion order.
     */
    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                             boolean acceptPartiallyVisible) {

        final int start = getPaddingTop();
        final int end = getHeight() - getPaddingBottom();
        final int next = toIndex > fromIndex ? 1 : -1;
        View
                partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = getChildAt(i);
            final int childStart = getDecoratedStart(child);
            final int childEnd = getDecoratedEnd(child);
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && null == partiallyVisible) {
                        partiallyVisible = child;
                    } else {
                        GalleryLog.doNothing();
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

    /**
     * Bottom including decoration and the bottom margin, used as the child's end edge in
     * findOneVisibleChild.
     */
    private int getDecoratedEnd(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedBottom(view) + lp.bottomMargin;
    }

    /**
     * Top including decoration and the top margin, used as the child's start edge.
     */
    private int getDecoratedStart(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedTop(view) - lp.topMargin;
    }

    /**
     * disableScrollVertical() disable scroll vertical for group list.
     *
     * @param disable Whether you need to disable Scroll Vertical
     */
    public void disableScrollVertical(boolean disable) {
        // While vertical scrolling is off, RecyclerView does not deliver scrolls to
        // scrollVerticallyBy.
        mCanScrollVertically = !disable;
    }

    /**
     * addCard() adds the views of one card.
     *
     * @param index   the card`s index
     * @param recycler for layout to recycle
     * @param state for response to target scrollPosition
     */
    public void addCard(int index, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Out-of-range card numbers, such as a negative one, are ignored.
        if (index < 0 || index >= mCardListInfo.size()) {
            return;
        }

        CardGroupData cardInfo = mCardListInfo.get(index);
        // The card's first adapter position is the sum of the view counts of all earlier cards.
        // Example: counts 1, 5 and 4 give card 2 positions 6 to 9; endPos is also capped at the
        // item count.
        int startPos = 0;
        for (int i = 0; i < index; i++) {
            startPos += mCardListInfo.get(i).getmCardContainViewCount();
        }
        int endPos = Math.min(startPos + cardInfo.getmCardContainViewCount(), getItemCount());

        for (int i = startPos; i < endPos; i++) {
            // When not scrolling forward, each view is inserted at index 0, so a card added while
            // scrolling back sits at the front with its views in reverse order.
            addViewForPosition(recycler, state, i, mLayoutDirection == FORWARD_DIRECTION);
        }
    }

    /**
     * removeAndRecycleCard() removes the views of one card and recycles them.
     *
     * @param index   the card`s index
     * @param recycler for layout to recycle
     */
    public void removeAndRecycleCard(int index, RecyclerView.Recycler recycler) {
        GalleryLog.debug(TAG, "remove and recycle card = " + index);
        if (!mActiveCardWindow.contains(index)) {
            // This card is not in the active window
            return;
        }
        if (index < 0 || index >= mCardListInfo.size()) {
            return;
        }
        // Views are taken by count, not by position: scrolling forward, the card's views are taken
        // to be the first viewCount children; scrolling back, the last viewCount. Example: with 10
        // children and 3 views, scrolling back recycles children 9, 8 and 7.
        int viewCount = mCardListInfo.get(index).getmCardContainViewCount();
        if (mLayoutDirection == FORWARD_DIRECTION) {
            recycleChildren(recycler, 0, viewCount - 1);
        } else {
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            recycleChildren(recycler, childCount - 1, childCount - viewCount);
        }
    }

    /**
     * Removes the children between two indexes, inclusive, walking from the higher index down so
     * each removal leaves the indexes still to visit unchanged. Example: (0, 2) removes 2, 1 then
     * 0; (9, 7) removes 9, 8 then 7.
     */
    private void recycleChildren(RecyclerView.Recycler recycler, int firstIndex, int lastIndex) {
        // If first less than last then recycle from last down to first
        if (lastIndex > firstIndex) {
            for (int i = lastIndex; i >= firstIndex; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            // If first more than last then recycle from first down to last
            for (int i = firstIndex; i >= lastIndex; i--) {
                GalleryLog.debug(TAG, "remove index = " + i);
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    /**
     * Maps a content offset to a card by summing card heights, from getRectHeightInPixcel of each
     * card's getmCardHeight, until the sum passes the offset. The result is the index after the
     * card holding the offset, capped at the last card. Example: heights 500, 400 and 600 with
     * offset 700 give sums 500 then 900, so it returns 2 although 700 lies in card 1. Offsets of 0
     * or less give 0, and a null helper gives INVALID_VIEW_POSIYION.
     */
    private int calculateCardPosition(int topOffset) {
        int position = INVALID_VIEW_POSIYION;
        if (mArtLayoutHelper == null) {
            return position;
        }

        if (topOffset <= 0) {
            return 0;
        }

        int topCardIndex = 0;
        int cardOffsetY = 0;
        int cardSize = mCardListInfo.size();
        while (cardOffsetY <= topOffset && topCardIndex < cardSize) {
            cardOffsetY += mStoryAlbumFeature.getRectHeightInPixcel((mCardListInfo.get(topCardIndex)).getmCardHeight());
            topCardIndex++;
        }
        if (topCardIndex >= cardSize) {
            position = topCardIndex - 1;
        } else {
            position = topCardIndex;
        }

        return position;
    }

    /**
     * scrollToPositionWithOffset().
     *
     * @param position the last appeared view`s position
     * @param offset   the spacing between the view and recycler view
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        GalleryLog.debug(TAG, "this method pending fill" + position + offset);
    }

    /**
     * Turns the slot rect of an adapter position into an on-screen rect: top and bottom lose the
     * scroll offset, left is the column index times mSlotWidth plus mLayoutMargin, and the width
     * is the column span from mLayoutTypeSequence times mSlotWidth. Non-title rects shrink by 1dp
     * per side, title rects grow by 1dp. Example at 2 px per dp, slot width 100, margin 40, column
     * 2, span 3, non-title: left 242, right 538. Out-of-range indexes give an empty rect.
     */
    public Rect getSlotRectByIndex(int viewIndex, int offset, boolean isTitle) {
        int top;
        int left;
        int right;
        if (viewIndex >= mLayoutTypeSequence.size() || viewIndex >= mSlotRect.size()) {
            GalleryLog.warning(TAG, "getSlotRectByIndex the index is valid");
            return new Rect(0,0,0,0);
        }
        int longDim = mLayoutTypeSequence.get(viewIndex).getColumn();
        int edgeMargin = GalleryUtils.dpToPixel(2);
        int margin = (isTitle) ? 0 : edgeMargin;
        int margin1 = GalleryUtils.dpToPixel(1);

        top = mSlotRect.get(viewIndex).top - offset + margin - margin1;
        int bot = mSlotRect.get(viewIndex).bottom - offset - margin + margin1;
        left = mSlotRect.get(viewIndex).left * mSlotWidth + mLayoutMargin + margin - margin1;
        right = mSlotRect.get(viewIndex).left * mSlotWidth + mLayoutMargin + longDim * mSlotWidth - margin + margin1;

        if (viewIndex == 0) {
            // top card spans the whole window width
            left = -edgeMargin;
            right = mWindowWidth + edgeMargin;
            top = top - edgeMargin;
            bot = bot + edgeMargin;
        }
        // mItemLayoutOffset moves the rect sideways without changing its width, including for
        // position 0.
        return new Rect(left + mItemLayoutOffset, top, right + mItemLayoutOffset, bot);
    }

    public int findLastRectIndexAtLimitHeight() {
        // Delegates to the feature; no state of this class is involved.
        return mStoryAlbumFeature.findLastRectIndexAtLimitHeight();
    }

    /**
     * Returns bitmap width and height for a slot: the rect's column width times mSlotWidth and its
     * pixel height, each less BASE_DECORATION and passed through getNeededSize. Indexes without a
     * rect get 512 by 512.
     */
    public int[] getViewSize(int index) {
        int houseSize = STORY_ALBUM_ART_LAYOUT_BITMAP_SIZE;
        int width;
        int height;
        int[] bitmapsSize = new int[2];
        if (mSlotRect.size() > index) {
            Rect rect = mSlotRect.get(index);
            width = rect.width() * mSlotWidth - BASE_DECORATION;
            height = rect.height() - BASE_DECORATION;
            width = getNeededSize(width);
            height = getNeededSize(height);
            bitmapsSize[0] = width;
            bitmapsSize[1] = height;
        } else {
            bitmapsSize[0] = houseSize;
            bitmapsSize[1] = houseSize;
        }
        return bitmapsSize;
    }

    public void setItemLayoutOffset(int itemLayoutOffset) {
        mItemLayoutOffset = itemLayoutOffset;
    }

    /**
     * Sizes strictly between 256 and 512 are raised to 512; others pass unchanged. Example: 300
     * becomes 512, while 256 and 600 stay.
     */
    private int getNeededSize(int size) {
        if (size > KV_KEEP_BITMAP_SIZE && size < STORY_ALBUM_ART_LAYOUT_BITMAP_SIZE) {
            return STORY_ALBUM_ART_LAYOUT_BITMAP_SIZE;
        }
        return size;
    }

    public int getSpanCount() {
        // The value does not depend on any layout state.
        return 3; // decide span count
    }

    /**
     * LayoutSequenceInfo.
     */
    public static class LayoutSequenceInfo {
        /**
         * Number of columns the helper lays out per row: 6 in recommend mode, 12 otherwise.
         */
        int mColumn;
        /**
         * Row height in pixels as computed in setLayoutHelper.
         */
        int mSlotHeight;
        List<CardGroupData> mCardInfo;
        List<RowAndColumn> mLayoutSequence;

        /**
         * The lists are stored by reference, so clearing and refilling mLayoutTypeSequence in a
         * later setLayoutHelper call also changes the list an earlier info object holds.
         */
        LayoutSequenceInfo(int column, int slotHeight, List<RowAndColumn> layoutSequence, List<CardGroupData> cardInfo) {
            mColumn = column;
            mSlotHeight = slotHeight;
            mLayoutSequence = layoutSequence;
            mCardInfo = cardInfo;
        }

        public int getColumn() {
            return mColumn;
        }

        public int getSlotHeight() {
            return mSlotHeight;
        }

        public List<RowAndColumn> getLayoutSequence() {
            return mLayoutSequence;
        }

        public List<CardGroupData> getCardInfo() {
            return mCardInfo;
        }
    }
}
