/*
 * Creates a new FastPreviewFrameImpl on every call and returns it typed as IFastPreviewFrame.
 */
package com.huawei.himovie.fastpreviewframe.impl;

import com.huawei.himovie.fastpreviewframe.api.intfc.IFastPreviewFrame;

import unnamed.FastPreviewFrameImpl;

public class FastPreviewFrameFactory {
    public static IFastPreviewFrame createFastPreviewFrame() {
        return new FastPreviewFrameImpl();
    }
}
