/*
 * Judges whether recent scroll steps are smooth from the spread of their sizes. Offsets are
 * gathered in batches of 15, and each full batch sets one-shot flags that callers read and clear
 * through the consume methods.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;
import com.huawei.himovie.fastpreviewframe.abilityutils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class SmoothScrollCalculator {

    /**
     * 数据收集上限
     */
    public static final int SAMPLE_COUNT = 15;

    /**
     * 方差上限，小于或等于该值表示滚动平滑
     */
    private static final float THRESHOLD_SMOOTH_VAR = 1;

    /**
     * 方差下限，大于或等于该值表示滚动不平滑，需要加速
     */
    private static final float THRESHOLD_UNSMOOTH_VAR = 1.1f;

    private final List<Integer> intervals = new ArrayList<>(SAMPLE_COUNT);

    private boolean isSlowDown = false;

    private boolean isSpeedUp = false;

    /**
     * On the 15th sample the population variance is taken and the batch cleared. A variance of at
     * most 1 asks for slowing down, one MathUtils.biggerOrEqual reports as at least 1.1 asks for
     * speeding up, and one such as 1.05 sets neither; each batch overwrites unconsumed flags.
     */
    public void addScrollOffset(int interval) {
        intervals.add(interval);
        if (intervals.size() < SAMPLE_COUNT) {
            return;
        }

        float variance = MathUtils.getPopVariance(intervals);
        intervals.clear();
        isSlowDown = variance <= THRESHOLD_SMOOTH_VAR;
        isSpeedUp = MathUtils.biggerOrEqual(variance, THRESHOLD_UNSMOOTH_VAR);

        LoggerEx.i("<PREVIEW>SmoothScrollCalculator", "end var=" + variance + ","
                + "isSlowDown=" + isSlowDown + ",isSpeedUp=" + isSpeedUp);
    }

    /**
     * 判断是否需要降速
     *
     * @return 是否降速
     */
    public boolean consumeSlowDown() {
        // Returns true once per batch that asked for it, then false until another batch does.
        if (isSlowDown) {
            isSlowDown = false;
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要加速
     *
     * @return 是否加速
     */
    public boolean consumeSpeedUp() {
        if (isSpeedUp) {
            isSpeedUp = false;
            return true;
        }
        return false;
    }

    /**
     * 分析变更后需要重新采样进行分析
     */
    public void reset() {
        // Both flags are cleared.
        isSpeedUp = false;
        isSlowDown = false;
        // Discarding the partial batch makes the next decision use only samples taken after the
        // reset.
        intervals.clear();
    }
}
