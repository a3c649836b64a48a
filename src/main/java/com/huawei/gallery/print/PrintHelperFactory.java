/*
 * Chooses a print implementation: PrintHelper when its print package is available, otherwise
 * DocumentPrintHelper.
 */
package com.huawei.gallery.print;

import android.content.Context;

public class PrintHelperFactory {
    public static final int MAX_PRINT_NUM = 500;

    private PrintHelperFactory() {
    }

    public static PrintInterface createPrintHelper(Context context) {
        PrintHelper ph = new PrintHelper(context);
        if (ph.isSupportPrint()) {
            return ph;
        }
        return new DocumentPrintHelper(context);
    }

    /**
     * True skips the package check entirely; false uses the availability-based choice.
     */
    public static PrintInterface createPrintHelper(Context context, boolean usePrintService) {
        if (usePrintService) {
            return new DocumentPrintHelper(context);
        }
        return createPrintHelper(context);
    }
}
