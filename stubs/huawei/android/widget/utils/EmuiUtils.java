/*
 * Stand-in for the device framework's EmuiUtils (huawei.android.widget.utils), which tells the
 * device system's edition. A platform device runs no lite edition.
 */

package huawei.android.widget.utils;

/**
 * Edition of the device system.
 */
public class EmuiUtils {
    public static boolean isEmuiLite() {
        return false;
    }
}
