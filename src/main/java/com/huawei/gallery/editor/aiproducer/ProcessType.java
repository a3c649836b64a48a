/*
 * Defines the string keys for editor processing types and maps some of them to the AI engine's
 * AIProducerProcessType values. Only the auto optimise, passer remove and reflection remove keys
 * have a mapping; the other four keys are declared here, but getProcessType returns null for them.
 */
package com.huawei.gallery.editor.aiproducer;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.aiengine.mib.aiproducer.constant.AIProducerProcessType;

/**
 * constant of aip type
 */
public class ProcessType {
    public static final String AIP_AUTO_OPTIMISE = "aip_auto_optimise";

    public static final String AIP_DOCUMENT_ADJUST = "aip_document_adjust";

    public static final String AIP_HORIZON_ADJUST = "aip_horizon_adjust";

    public static final String AIP_PASSER_REMOVE = "aip_passer_remove";

    public static final String AIP_REFLECTION_REMOVE = "aip_reflection_remove";

    public static final String AIP_HDR_ENHANCE = "aip_hdr_enhance";

    public static final String AIP_REMOVE_MIST = "aip_remove_mist";

    private static final String TAG = LogTags.getEditorTag("ProcessType");

    private ProcessType() {
    }

    /**
     * get aiproducer process type
     *
     * @param processType Edit process type.
     * @return aiproducer process type.
     */
    public static AIProducerProcessType getProcessType(String processType) {
        AIProducerProcessType aiProducerProcessType;

        // A null argument makes the String switch throw NullPointerException before any case is
        // tested.
        switch (processType) {
            case AIP_AUTO_OPTIMISE:
                aiProducerProcessType = AIProducerProcessType.AUTO_OPTIMIZE;
                break;
            case AIP_PASSER_REMOVE:
                aiProducerProcessType = AIProducerProcessType.PASSERBY_REMOVE;
                break;
            case AIP_REFLECTION_REMOVE:
                aiProducerProcessType = AIProducerProcessType.REFLECTION_REMOVE;
                break;
            // Unmapped keys, such as AIP_HDR_ENHANCE or any unknown string, are logged as errors
            // and yield null, so callers must null-check the result.
            default:
                GalleryLog.e(TAG, "wrong type: " + processType);
                aiProducerProcessType = null;
                break;
        }
        return aiProducerProcessType;
    }
}
