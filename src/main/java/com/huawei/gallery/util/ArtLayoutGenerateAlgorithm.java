/*
 * Turns the grouped media of a data loader into one flat list of layout cards. For each group it
 * adds a title card. It then splits the group's items into chunks, using a pattern row chosen from
 * the date digits in the group title. For each chunk it reads the items' orientation into a bit
 * key, and that key selects card heights and view-type sequences, either from ArtLayoutUtils
 * tables or from a preset model map. mDataIndex is one cursor shared by all groups, so groups must
 * be processed in order and each item is consumed exactly once. The orientation flag picks the
 * portrait-like or the landscape table set throughout.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.app.MediaItemsDataLoader;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.story.ui.CardGroupData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtLayoutGenerateAlgorithm {

    private static final String TAG = LogTags.getAppTag("ArtLayoutGenerateAlgorithm");
    private MediaItemsDataLoader mDataLoader;
    /**
     * Position in the loader's flat item sequence. generateSingleCardInfo advances it once per
     * item slot, and generateSingleStoryAlbumCards resets it to 0.
     */
    private int mDataIndex = 0;
    private int mCardIndex = 0;
    /**
     * The same list instance is cleared, refilled and returned by every
     * generateSingleStoryAlbumCards call, so a list obtained earlier is emptied by the next call.
     */
    private List<CardGroupData> mCardList = new ArrayList<CardGroupData>(20);
    /**
     * Preset cards keyed by the sentinel-prefixed orientation bit key that generateSingleCardInfo
     * builds for chunks of more than 4 items.
     */
    private HashMap<Integer, CardGroupData> mSmodeArtModelMap =
            new HashMap<Integer, CardGroupData>(20);
    private boolean mIsPhonePortOrTahitiLikePhone;
    private Context mContext;
    /**
     * Indexed by section, where a value of 1 selects the second header style. The constructor
     * replaces this default with the caller's list, which needs an entry for each section above 0.
     */
    public ArrayList<Integer> mIsSecondHeader = new ArrayList<Integer>(20);

    public ArtLayoutGenerateAlgorithm(MediaItemsDataLoader dataLoader,
            ArrayList sumCount, Context context, boolean isPhonePortOrTahitiLikePhone){
        mDataLoader = dataLoader;
        mIsSecondHeader = sumCount;
        // This context must be an Activity, because checkIsOutOfFibonacciStatus casts it.
        mContext = context;
        mIsPhonePortOrTahitiLikePhone = isPhonePortOrTahitiLikePhone;
    }

    public void setSmodeArtModelMap(HashMap<Integer, CardGroupData> modelMap){
        mSmodeArtModelMap = modelMap;
    }

    /**
     * generate the cards of all groups of the data loader.
     * @return list of generated cards, or null when no data loader is set.
     */
    public List<CardGroupData> generateSingleStoryAlbumCards(){
        if (mDataLoader == null){
            return null;
        }
        int groupCount = mDataLoader.getGroupDatas().size();
        // Both indices are reset and the list is cleared, so each run starts from the loader's
        // first item and an empty card list.
        mDataIndex = 0;
        mCardIndex = 0;
        mCardList.clear();
        for (int i = 0; i < groupCount; i++){
            int itemCount = getItemCountForSection(i);
            generateSingleDayCards(i, itemCount);
        }
        return mCardList;
    }

    private int getItemCountForSection(int position) {
        if (mDataLoader == null){
            return 0;
        }
        if (mDataLoader.getGroupDatas().get(position) == null){
            return 0;
        }
        return mDataLoader.getGroupDatas().get(position).getCount();
    }

    private boolean checkIsOutOfFibonacciStatus(){
        boolean isNeedSmMode = !ProductShape.isTabletProduct(mContext)
                && !ProductShape.isLargeFoldableProduct();
        boolean isPort = LayoutHelper.isPortFeel();
        boolean isFold = ProductShape.isFullDisplay();
        boolean isTahitiProduct = ProductShape.isLargeFoldableProduct();
        boolean isFloatingWindow = MultiWindowStatusHolder
                .getSplitWindowPosition(((Activity) mContext))
                == 5;
        // True on a non-tablet, non-large-foldable device that is not portrait, or when the split
        // window position is 5. On a large foldable it is true unless the device reports full
        // display and is not in multi-window mode. A true result keeps preset models from being
        // used.
        if ((isNeedSmMode && !isPort) || isFloatingWindow){
            return true;
        } else if (isTahitiProduct){
            return !(isFold && !((Activity) mContext).isInMultiWindowMode());
        }
        return false;
    }

    private CardHeightAndComponent getComponentGrop(int componentCount,
            int gropStyleType) {
        CardHeightAndComponent cardHeightGrop = null;
        CardHeightAndComponent cardHeightAndComponent = null;
        // Row 0 holds the single-item view type for the portrait-like path, and row 1 holds the
        // one for landscape.
        int[][] componentsPortOrTahitiLikePhone = { { 14 }, { 27 } };
        // For n items gropStyleType is an n-bit key, 0 to 2^n - 1, and it indexes every
        // n-component table. A single item ignores the key. Counts outside 1 to 4 give null on
        // both paths.
        if (mIsPhonePortOrTahitiLikePhone){
            switch (componentCount) {
                case 1:
                    cardHeightGrop = new CardHeightAndComponent(
                            ArtLayoutUtils.COMPONENTS[componentsPortOrTahitiLikePhone[0][0]][0],
                            componentsPortOrTahitiLikePhone[0]);
                    break;
                case 2:
                    cardHeightGrop = new CardHeightAndComponent(
                            ArtLayoutUtils.TWO_COMPONENT_CARD_HEIGHT[gropStyleType],
                            ArtLayoutUtils.TWO_COMPONENT[gropStyleType]);
                    break;
                case 3:
                    cardHeightGrop = new CardHeightAndComponent(
                            ArtLayoutUtils.THREE_COMPONENT_CARD_HEIGHT[gropStyleType],
                            ArtLayoutUtils.THREE_COMPONENT[gropStyleType]);
                    break;
                case 4:
                    cardHeightGrop = new CardHeightAndComponent(
                            ArtLayoutUtils.FOUR_COMPONENT_CARD_HEIGHT[gropStyleType],
                            ArtLayoutUtils.FOUR_COMPONENT[gropStyleType]);
                    break;
                default:
                    break;
            }
        } else {
            switch (componentCount) {
                case 1:
                    cardHeightAndComponent =
                            new CardHeightAndComponent(
                                    ArtLayoutUtils.COMPONENTS_FOR_LAND
                                            [componentsPortOrTahitiLikePhone[1][0]][1],
                                    componentsPortOrTahitiLikePhone[1]);
                    break;
                case 2:
                    cardHeightAndComponent =
                            new CardHeightAndComponent(
                                    ArtLayoutUtils.TWO_COMPONENT_CARD_HEIGHT_FOR_LAND
                                            [gropStyleType],
                                    ArtLayoutUtils.TWO_COMPONENT_FOR_LAND[gropStyleType]);
                    break;
                case 3:
                    cardHeightAndComponent =
                            new CardHeightAndComponent(
                                    ArtLayoutUtils.THREE_COMPONENT_CARD_HEIGHT_FOR_LAND
                                            [gropStyleType],
                                    ArtLayoutUtils.THREE_COMPONENT_FOR_LAND[gropStyleType]);
                    break;
                case 4:
                    cardHeightAndComponent =
                            new CardHeightAndComponent(
                                    ArtLayoutUtils.FOUR_COMPONENT_CARD_HEIGHT_FOR_LAND
                                            [gropStyleType],
                                    ArtLayoutUtils.FOUR_COMPONENT_FOR_LAND[gropStyleType]);
                    break;
                default:
                    return null;
            }
        }
        return mIsPhonePortOrTahitiLikePhone ? cardHeightGrop : cardHeightAndComponent;
    }

    /**
     * Header cards pass 1 as cardType, and chunk cards pass the length of their view-type
     * sequence.
     */
    private void createAndAddCard(int cardType, int cardHeight, int[] cardViewSequence) {
        CardGroupData cardData = new CardGroupData(cardType);
        cardData.setCardViewTypeSequence(cardViewSequence);
        cardData.setCardHeight(cardHeight);
        mCardList.add(cardData);
        mCardIndex++;
    }

    /**
     * create cards per section: a title card first, then the items of the section
     * divided by divideSingleDayItems.
     * @param section index of the group
     * @param countItem number of items in the group
     */
    public void generateSingleDayCards(int section, int countItem) {
        // Section 0 always gets the first header style without consulting mIsSecondHeader. The
        // header stores -1, -2 or -3 as its height and one view type chosen by orientation.
        if (section == 0){
            // first header title card.
            createAndAddCard(1, -1,
                    new int[] { mIsPhonePortOrTahitiLikePhone ? 11 : 24});
        } else if (mIsSecondHeader.get(section) == 1) {
            // second header title card.
            createAndAddCard(1, -2,
                    new int[] { mIsPhonePortOrTahitiLikePhone ? 12 : 25});
        } else {
            // third header title card.
            createAndAddCard(1,
                    -3, new int[] { mIsPhonePortOrTahitiLikePhone ? 13 : 26});
        }

        int sumCount = countItem;
        // parse date data taken to divided result
        String[] group = mDataLoader.getGroupDatas().get(section).getTitle().split("-");
        if (group.length <= 0) {
            return;
        }
        // The title text before the first '-' must be at least six characters long, or substring
        // throws. From index 6 on it is parsed as an integer, with 0 as the fallback.
        String dateStr = group[0].substring(6);
        String title = mDataLoader.getGroupDatas().get(section).getTitle();
        int dateTaken = Utils.parseIntSafely(dateStr, 0);
        GalleryLog.d(TAG, "datataken title is" + title
                + "date is" + dateTaken);
        divideSingleDayItems(sumCount, dateTaken);
    }

    private void divideSingleDayItems(int sumCount, int dateTaken) {
        // default divided sequence vary from dateTaken.
        int randomLength;
        if (mIsPhonePortOrTahitiLikePhone){
            randomLength = ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE.length;
        } else {
            randomLength = ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE_FOR_LAND.length;
        }
        ArrayList<Integer> divideSequence = new ArrayList<Integer>(20);
        int[] divideResult;
        if (mIsPhonePortOrTahitiLikePhone){
            divideResult = ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE[dateTaken % randomLength];
        } else {
            divideResult = ArtLayoutUtils.RANDOM_DIVIDE_SEQUENCE_FOR_LAND
                    [dateTaken % randomLength];
        }
        int resultKey = 0;
        // Row entries are taken cyclically while more than 10 items remain, so the remainder is at
        // most 10. For example, with a row of {6, 4} and 23 items: 6 leaves 17, 4 leaves 13, 6
        // leaves 7, and 7 is then appended, giving chunks 6, 4, 6, 7.
        while (sumCount > 10) {
            divideSequence.add(divideResult[resultKey % divideResult.length]);
            sumCount -= divideResult[resultKey % divideResult.length];
            resultKey++;
        }
        // A remainder of exactly 10 becomes two chunks of 5, and a remainder of 0 adds nothing.
        if (sumCount == 0 || sumCount == 10){
            if (sumCount == 10){
                divideSequence.add(5);
                divideSequence.add(5);
                resultKey++;
            }
        } else {
            divideSequence.add(sumCount);
        }
        // After this step, resultKey equals the size of divideSequence. A single remainder chunk
        // adds one, and with the increment above the 5+5 case adds two.
        if (sumCount != 0) {
            resultKey++;
        }
        for (int i = 0; i < resultKey; i++) {
            generateSingleCardInfo(divideSequence.get(i));
        }
    }

    /**
     * create the cards for a group of items. Each item gives one bit
     * (1 for portrait, 0 otherwise); the bits select the layout of the cards.
     * @param count number of items in the group
     */
    private void generateSingleCardInfo(int count) {
        int temp = 0;
        StringBuilder lowBit;
        // For more than 4 items a leading 1 keeps the key's length. For example, bits 01001 become
        // 101001, which is 41, so the key cannot collide with shorter chunks.
        if (count > 4) {
            lowBit = new StringBuilder("1");
        } else {
            lowBit = new StringBuilder();
        }
        MediaItem item;
        for (int i = 0; i < count; i++) {
            // mDataIndex advances even for a missing item, so the cursor stays aligned with the
            // chunk sizes.
            item = mDataLoader.get(mDataIndex).orElse(null);
            if (item == null) {
                lowBit.append("0");
                mDataIndex++;
                continue;
            }
            mDataIndex++;
            // Items with a non-positive size count as 0. Square items count as 1, because only
            // width greater than height gives 0.
            if (item.getWidth() <= 0 || item.getHeight() <= 0) {
                lowBit.append("0");
                continue;
            }
            // 是否竖图
            final boolean isNpm = item.getWidth() > item
                    .getHeight() ? false : true;
            if (!isNpm) {
                lowBit.append("0");
            } else {
                lowBit.append("1");
            }
        }
        temp = Utils.parseIntSafely(lowBit.toString(), 2, 0);
        // more than 4 items: use a preset model or split into sub-groups
        if (count > 4) {
            // A preset model is used only when its key matches and checkIsOutOfFibonacciStatus is
            // false. The model's view-type count then becomes the card type.
            if (mSmodeArtModelMap.containsKey(temp) && !checkIsOutOfFibonacciStatus()) {
                createAndAddCard(mSmodeArtModelMap.get(temp).getmCardViewTypeSequence().length,
                        mSmodeArtModelMap.get(temp).getmCardHeight(),
                        mSmodeArtModelMap.get(temp).getmCardViewTypeSequence());
                return;
            }
                // The row for this count gives the sub-group sizes. Each size must be 1 to 4 and
                // all of them must fit in count, or substring throws or getComponentGrop returns
                // null. Each sub-group takes the next slice of bits, with the sentinel dropped.
                // For example, with row {2, 3} and bits 01001, slice 01 gives key 1 for two items
                // and slice 001 gives key 1 for three.
                final int[] fastGroup = ArtLayoutUtils.CARD_GROUP_CAPCITY_SECOND[count];
                int beginPosition = 0;
                String lowBitStr = lowBit.toString().substring(1);
                for (int j = 0; j < fastGroup.length; j++) {
                    int subGroupJ = fastGroup[j];
                    CardHeightAndComponent cardHeightAndComponent = getComponentGrop(
                            subGroupJ,
                            Utils.parseIntSafely(lowBitStr.substring(beginPosition,
                                    beginPosition + subGroupJ), 2, 0));
                    createAndAddCard(cardHeightAndComponent.getmComponentGroup().length,cardHeightAndComponent.getmCardHeight(),
                            cardHeightAndComponent.getmComponentGroup());
                    beginPosition = beginPosition + subGroupJ;
                }
        } else {
            // Up to 4 items form one card keyed by their bits with no sentinel. For example,
            // portrait, landscape, portrait gives 101, which is key 5 into the three-component
            // tables.
            CardHeightAndComponent cardHeightAndComponent = getComponentGrop(count, Utils
                    .parseIntSafely(lowBit.toString(), 2, 0));
            createAndAddCard(cardHeightAndComponent.getmComponentGroup().length,
                    cardHeightAndComponent.getmCardHeight(),
                    cardHeightAndComponent.getmComponentGroup());
        }
    }

    /**
     * Pairs a card height with its view-type sequence as read from the ArtLayoutUtils tables. The
     * array is stored as given, not copied.
     */
    private static class CardHeightAndComponent{
        private int mCardHeight;
        private int[] mComponentGroup;
        private CardHeightAndComponent(int height, int[] component){
            mCardHeight = height;
            mComponentGroup = component;
        }
        public int getmCardHeight() {
            return mCardHeight;
        }
        public int[] getmComponentGroup() {
            return mComponentGroup;
        }
    }
}
