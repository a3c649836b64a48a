/*
 * Feeds a RecyclerView with collage template thumbnails for the current number of pieces and keeps
 * one row marked as selected. At construction it reads the piece count and the template id pair
 * from the view model, derives the row count and the first selected row through CollagesUtils, and
 * picks the thumbnail array for that piece count. Binding maps each row position to a template id.
 * A click on another row moves the selection, rebinds both rows, reports the id, redraws the
 * collage view and stores the id in the view model.
 */
package com.huawei.photos.feature.collages;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;

/**
 * Collages template recycler view adapter.
 */
public class CollagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LogTags.getAppTag("CollagesAdapter");

    /**
     * Pair from CollagesUtils.getTemplateCount for the piece count; only its first value is read
     * here, as the number of ordinary template rows.
     */
    private final Pair<Integer, Integer> mTemplateCount;

    /**
     * Template id pair read once from the view model. When its second value is -1 the list holds
     * only the ordinary templates; otherwise one extra leading row shows the template whose id is
     * that second value. It is final, so the row layout does not change when the user clicks
     * another row.
     */
    private final Pair<Integer, Integer> mSelectThemeId;

    /**
     * Number of piece bitmaps at construction; it chooses the thumbnail array, with cases from 2
     * to 9.
     */
    private final int mPieceCount;

    /**
     * Adapter position of the highlighted row; after construction only the click handler changes
     * it.
     */
    private int mSelectPosition;

    /**
     * Thumbnails indexed by template id, as returned by positionToThemeId; left unassigned when
     * the piece count has no case in initTemplateResources.
     */
    private int[] mTemplateResourceIds;

    private CollagesViewModel mViewModel;

    private CollagesView mCollagesView;

    public CollagesAdapter(CollagesViewModel viewModel, CollagesView collagesView) {
        mViewModel = viewModel;
        mCollagesView = collagesView;
        // Order matters here: the piece count is read before the template count, the selected row
        // and the thumbnail array, which depend on it or on the template id.
        mSelectThemeId = mViewModel.getTemplateId();
        mPieceCount = mViewModel.getPieceBitmaps().size();
        mTemplateCount = CollagesUtils.getTemplateCount(mPieceCount);
        mSelectPosition = CollagesUtils.selectPosition(mSelectThemeId);
        initTemplateResources(mPieceCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_recycler_view_item, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        TemplateViewHolder holder = (TemplateViewHolder) viewHolder;
        // The thumbnail is chosen by template id, not by position, so with a leading extra row,
        // position 0 shows the id held in mSelectThemeId.second.
        holder.mTemplate.setImageResource(mTemplateResourceIds[positionToThemeId(position)]);
        // The selected row gets a visible border and full opacity; every other row hides the
        // border and is dimmed to 0.6 alpha.
        if (position == mSelectPosition) {
            holder.mSelecteBorder.setVisibility(View.VISIBLE);
            holder.mTemplate.setAlpha(1.0f);
        } else {
            holder.mSelecteBorder.setVisibility(View.GONE);
            holder.mTemplate.setAlpha(0.6f);
        }
        // A new listener is set on each bind, replacing the one left from the row's previous
        // binding.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time rather than the captured
                // bind position, which can be stale after other rows change.
                int clickPosition = viewHolder.getAdapterPosition();
                GalleryLog.d(TAG, "clickPosition: " + clickPosition);
                if (clickPosition == mSelectPosition) {
                    // click the selected item body again & it should be no responding
                    GalleryLog.d(TAG, "click the same item, do nothing.");
                    return;
                }
                int oldPosition = mSelectPosition;
                mSelectPosition = clickPosition;
                // Both the old and the new row are rebound so that the border and alpha move with
                // the selection.
                notifyItemChanged(oldPosition);
                notifyItemChanged(mSelectPosition);
                // Example: with mSelectThemeId.second equal to 4, clicking row 3 gives template id
                // 2 and clicking row 0 gives id 4.
                int templateId = positionToThemeId(mSelectPosition);
                ReportToBigDataUtils.report(ReportToBigDataUtils.COLLAGES_MODEL_ID, String.format("{ID:%d}", templateId));
                mCollagesView.update(templateId);
                mViewModel.setSelectedTemplateId(templateId);
                // The view model is told through onPieceDeselected after it has the new template
                // id.
                mViewModel.onPieceDeselected();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: with a first count of 6, this returns 6 when the second id is -1 and 7
        // otherwise.
        return mSelectThemeId.second == -1 ? mTemplateCount.first : mTemplateCount.first + 1;
    }

    /**
     * Converts a row position into an index of mTemplateResourceIds. With an extra leading row,
     * every later position shifts down by one, so position 1 maps to id 0.
     */
    private int positionToThemeId(int position) {
        if (mSelectThemeId.second == -1) {
            // No frame template selected, the position equals to templateId directly.
            return position;
        } else {
            // For the selected frame template, it always be the first item.
            return position == 0 ? mSelectThemeId.second : position - 1;
        }
    }

    /**
     * Fills mTemplateResourceIds with the thumbnails for a piece count. onBindViewHolder uses the
     * array index as the template id, so every id from positionToThemeId has to stay below the
     * array's length. Any other count only writes a debug log.
     */
    private void initTemplateResources(int borderSize) {
        switch (borderSize) {
            case 2:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_two_0,
                        R.drawable.templete_one_two_1,
                        R.drawable.templete_one_two_2,
                        R.drawable.templete_one_two_3,
                        R.drawable.templete_one_two_4,
                        R.drawable.templete_one_two_5
                };
                break;
            case 3:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_three_0,
                        R.drawable.templete_one_three_1,
                        R.drawable.templete_one_three_2,
                        R.drawable.templete_one_three_3,
                        R.drawable.templete_one_three_4,
                        R.drawable.templete_one_three_5,
                        R.drawable.templete_one_three_6,
                        R.drawable.templete_one_three_7
                };
                break;
            case 4:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_four_0,
                        R.drawable.templete_one_four_1,
                        R.drawable.templete_one_four_2,
                        R.drawable.templete_one_four_3,
                        R.drawable.templete_one_four_4,
                        R.drawable.templete_one_four_5,
                        R.drawable.templete_one_four_6,
                        R.drawable.templete_one_four_7
                };
                break;
            case 5:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_five_0,
                        R.drawable.templete_one_five_1,
                        R.drawable.templete_one_five_2,
                        R.drawable.templete_one_five_3,
                        R.drawable.templete_one_five_4,
                        R.drawable.templete_one_five_5,
                        R.drawable.templete_one_five_6
                };
                break;
            case 6:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_six_0,
                        R.drawable.templete_one_six_1,
                        R.drawable.templete_one_six_2,
                        R.drawable.templete_one_six_3,
                        R.drawable.templete_one_six_4,
                        R.drawable.templete_one_six_5,
                        R.drawable.templete_one_six_6,
                        R.drawable.templete_one_six_7,
                        R.drawable.templete_one_six_9,
                        R.drawable.templete_one_six_A,
                        R.drawable.templete_one_six_B,
                        R.drawable.templete_one_six_C
                };
                break;
            case 7:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_seven_0,
                        R.drawable.templete_one_seven_1,
                        R.drawable.templete_one_seven_2,
                        R.drawable.templete_one_seven_3,
                        R.drawable.templete_one_seven_4,
                        R.drawable.templete_one_seven_5,
                        R.drawable.templete_one_seven_6,
                        R.drawable.templete_one_seven_7,
                        R.drawable.templete_one_seven_8,
                        R.drawable.templete_one_seven_9,
                        R.drawable.templete_one_seven_A,
                        R.drawable.templete_one_seven_B
                };
                break;
            case 8:
                mTemplateResourceIds = new int[] {
                        R.drawable.templete_one_eight_0,
                        R.drawable.templete_one_eight_1,
                        R.drawable.templete_one_eight_2,
                        R.drawable.templete_one_eight_3,
                        R.drawable.templete_one_eight_4,
                        R.drawable.templete_one_eight_5,
                        R.drawable.templete_one_eight_6,
                        R.drawable.templete_one_eight_7,
                        R.drawable.templete_one_eight_9,
                        R.drawable.templete_one_eight_A,
                        R.drawable.templete_one_eight_B,
                        R.drawable.templete_one_eight_C,
                        R.drawable.templete_one_eight_D
                };
                break;
            case 9:
                mTemplateResourceIds = new int[] {
                        R.drawable.template_one_night_0,
                        R.drawable.template_one_night_1,
                        R.drawable.template_one_night_2,
                        R.drawable.template_one_night_3,
                        R.drawable.template_one_night_4,
                        R.drawable.template_one_night_5,
                        R.drawable.template_one_night_6,
                        R.drawable.template_one_night_7,
                        R.drawable.template_one_night_9,
                        R.drawable.template_one_night_A,
                        R.drawable.template_one_night_B,
                        R.drawable.template_one_night_C,
                        R.drawable.template_one_night_D,
                        R.drawable.template_one_night_E,
                        R.drawable.template_one_night_F
                };
                break;
            default:
                GalleryLog.d(TAG, "invalid borderSize: " + borderSize);
                break;
        }
    }

    /**
     * Holds the thumbnail view and the selection border view of one row; both are looked up once,
     * when the row is created.
     */
    static class TemplateViewHolder extends RecyclerView.ViewHolder {

        ImageView mTemplate;

        ImageView mSelecteBorder;

        TemplateViewHolder(View view) {
            super(view);
            mTemplate = view.findViewById(R.id.template);
            mSelecteBorder = view.findViewById(R.id.border);
        }
    }
}
