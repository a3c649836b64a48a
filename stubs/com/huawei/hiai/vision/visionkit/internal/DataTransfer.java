/*
 * Stand-in for the HiAI vision kit's DataTransfer (com.huawei.hiai.vision.visionkit.internal, the
 * maker's SDK): puts a face cluster request into memory blocks for the engine.
 */

package com.huawei.hiai.vision.visionkit.internal;

import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies request data into memory blocks.
 */
public final class DataTransfer {
    private DataTransfer() {
    }

    /**
     * The configuration's groups as JSON in one block; no block for a missing configuration.
     */
    public static List<MemoryShare> transferToMemory(FaceClusterConfiguration configuration) {
        List<MemoryShare> shares = new ArrayList<>();
        if (configuration == null) {
            return shares;
        }
        String json = GsonUtil.getGson().toJson(configuration);
        shares.add(new MemoryShare(json.getBytes(StandardCharsets.UTF_8)));
        return shares;
    }
}
