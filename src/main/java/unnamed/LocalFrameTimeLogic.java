/*
 * Shows the current and total play times beside the frame strip and shrinks their text under very
 * large font scales. updateTotalDuration decides whether times include hours and updateCurrentTime
 * formats with that choice, so the total should be set first. init must run before either, since
 * both write to the views it finds.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.himovie.fastpreviewframe.R;
import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.StringUtils;
import com.huawei.himovie.fastpreviewframe.abilityutils.TimeUtils;
import com.huawei.himovie.fastpreviewframe.impl.utils.ViewUtils;
import com.huawei.hvi.ability.component.log.Logger;

/**
 * 本地视频预览进度条时间
 *
 */
public class LocalFrameTimeLogic {
    private static final String TAG = "<PREVIEW>LocalFrameTimeLogic";

    private View layoutView;

    private TextView startTimeView;

    private TextView endTimeView;

    private boolean isLongDuration;

    /**
     * The divider text is scaled too, so all three labels shrink together.
     */
    public void init(View view, Context context) {
        layoutView = ViewUtils.findViewById(view, R.id.local_frame_time_layout);
        startTimeView = (TextView) ViewUtils.findViewById(view, R.id.local_frame_start_time);
        endTimeView = (TextView) ViewUtils.findViewById(view, R.id.local_frame_end_time);

        TextView divideLineView = (TextView) ViewUtils.findViewById(view, R.id.divide_line);

        adjustFontSizeMin(startTimeView, context);
        adjustFontSizeMin(divideLineView, context);
        adjustFontSizeMin(endTimeView, context);
    }

    private void adjustFontSizeMin(TextView textView, Context context) {
        if (context == null || context.getResources() == null
                || context.getResources().getConfiguration() == null) {
            Logger.w(TAG, "adjustFontSizeMin: param illegal");
            return;
        }

        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale < 1.75f) { // 字体缩放小于1.75时无需调整
            Logger.d(TAG, "adjustFontSizeMin: no need scale");
            return;
        }

        if (textView != null) {
            // Example: at font scale 2.0 the current pixel size is multiplied by 1.45 / 2.0 =
            // 0.725; each call applies the factor to the size the view already has.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textView.getTextSize() * 1.45f / fontScale);
        }
    }

    public void updateCurrentTime(long currentTime) {
        String startTimeString = isLongDuration ? TimeUtils.formatDuration(currentTime)
                : TimeUtils.formatDurationNoHour(currentTime);
        startTimeString = TimeUtils.localTime(startTimeString);
        // Skips setText when the text would not change.
        if (StringUtils.isEqual(startTimeString, startTimeView.getText().toString())) {
            return;
        }
        startTimeView.setText(startTimeString);
    }

    public void updateTotalDuration(long duration) {
        LoggerEx.i(TAG, "updateTotalDuration " + duration);
        String endTimeString;
        // 3600000 ms is one hour; from this length on, both labels include hours.
        if (duration >= 3600000) {
            isLongDuration = true;
            endTimeString = TimeUtils.localTime(duration);
        } else {
            isLongDuration = false;
            endTimeString = TimeUtils.localTime(TimeUtils.formatDurationNoHour(duration));
        }

        endTimeView.setText(endTimeString);
    }

    /**
     * 设置时间布局是否可见
     *
     * @param isVisible 是否可见
     */
    public void setVisible(boolean isVisible) {
        // Only changes visibility when it differs from the requested state.
        if (ViewUtils.isVisibility(layoutView) == isVisible) {
            return;
        }
        ViewUtils.setVisibility(layoutView, isVisible);
    }
}
