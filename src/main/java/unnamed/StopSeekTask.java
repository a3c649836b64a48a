/*
 * Runs when 60 ms pass after the latest seekTo2 with no newer call, and ends the drag's seeking
 * through the helper.
 */
package unnamed;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

class StopSeekTask implements Runnable {

    final SmoothSeekHelper seekHelper;

    final int playerHashCode;

    StopSeekTask(SmoothSeekHelper seekHelper, int playerHashCode) {
        this.seekHelper = seekHelper;
        this.playerHashCode = playerHashCode;
    }

    @Override
    public void run() {
        LoggerEx.d(seekHelper.logTag, "detect seekStop!");
        // Set before stopSeek2 so it takes the timer-stop branch and keeps positions instead of
        // fully resetting.
        seekHelper.detectSeekStop = true;
        seekHelper.stopSeek2(playerHashCode);
    }
}
