/*
 * Applies one of several AI-based edits to a bitmap, picked by the filter type in the
 * representation last handed to useRepresentation. apply first builds a shared ProcessParam
 * builder holding the photo's file path and selected frame. It then sends the bitmap to the AI
 * producer adapter's single or live-photo process, to its gallery process, or to the rectify
 * feature's trim with pixel bounds. Failures are reported through the environment's process result
 * code, which is reset to 0 at the start of each apply. useRepresentation must have stored
 * parameters before apply runs, since apply reads mParameters without a null check.
 */
package com.huawei.gallery.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.DecodeUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.editor.aiproducer.AiProducerDataAdapter;
import com.huawei.gallery.editor.aiproducer.AiProducerListener;
import com.huawei.gallery.editor.aiproducer.ImageSelectResult;
import com.huawei.gallery.editor.aiproducer.ProcessParam;
import com.huawei.gallery.editor.aiproducer.ProcessResult;
import com.huawei.gallery.editor.app.EditorState;
import com.huawei.gallery.editor.cache.ImageLoader;
import com.huawei.gallery.editor.imageshow.MasterImage;
import com.huawei.gallery.feature.photorectify.PhotoRectifyPolicy;

import java.util.Optional;

/**
 * Ai Producer filter
 *
 */
public class ImageFilterAiProducer extends SimpleImageFilter implements AiProducerListener {
    private static final String TAG = LogTags.getAppTag(ImageFilterAiProducer.class.getSimpleName());
    private static final int CONST_TWO = 2;
    private static final String SERIALIZATION_NAME = "AiProducer";
    /**
     * Set only by useRepresentation, and only for a FilterAiProducerRepresentation; any other
     * representation type leaves the earlier value in place.
     */
    private FilterAiProducerRepresentation mParameters;

    public ImageFilterAiProducer() {
        mName = "AiProducer";
    }

    @Override
    public FilterRepresentation getDefaultRepresentation() {
        FilterRepresentation rep = new FilterRepresentation(mName);
        rep.setSerializationName(SERIALIZATION_NAME);
        rep.setFilterClass(ImageFilterAiProducer.class);
        rep.setFilterType(12);
        return rep;
    }

    @Override
    public void useRepresentation(FilterRepresentation representation) {
        if (representation instanceof FilterAiProducerRepresentation) {
            mParameters = (FilterAiProducerRepresentation) representation;
        }
    }

    @Override
    public void useEditorState(EditorState objs) {
        super.useEditorState(objs);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        int filterType = mParameters.getFilterType();
        boolean isLivePhoto = mParameters.getIsLivePhoto();
        // Saving mode holds only when the environment quality equals 2; every other quality counts
        // as preview, which also turns on the passer-removal post-processing below.
        boolean isSaving = true;
        if (getEnvironment().getQuality() != CONST_TWO) {
            isSaving = false;
        }
        MasterImage master = getEnvironment().getPipeline().getMasterImage();
        // Cleared so a failure code from an earlier apply does not carry over; the helper methods
        // overwrite it only on failure.
        getEnvironment().setProcessResultCode(0);
        Context context = master.getContext();
        ProcessParam.Builder builderParam = initBuilder(master, isSaving);
        Bitmap resultBitmap;
        // Types 1 to 3 use the AI producer single or live-photo path, 4 to 6 the gallery path, and
        // 7 rectify trimming; any other value returns the input unchanged.
        switch (filterType) {
            case 1:
                resultBitmap = processWithAipMethod("aip_auto_optimise", bitmap,
                        master, builderParam, isLivePhoto);
                break;
            case 2:
                resultBitmap = processWithAipMethod("aip_passer_remove", bitmap,
                        master, builderParam, isLivePhoto);
                // passers remove result process.
                if (!isSaving) {
                    resultBitmap = processResultFromRemovePassersby(context, master, resultBitmap);
                }
                break;
            case 3:
                resultBitmap = processWithAipMethod("aip_reflection_remove",
                        bitmap, master, builderParam, isLivePhoto);
                break;
            case 4:
                resultBitmap = processWithGalleryMethod("aip_hdr_enhance",
                        bitmap, master, builderParam);
                break;
            case 5:
                resultBitmap = processWithGalleryMethod("aip_remove_mist",
                        bitmap, master, builderParam);
                break;
            case 6:
                resultBitmap = processWithGalleryMethod("aip_horizon_adjust",
                        bitmap, master, builderParam);
                break;
            case 7:
                // Relative corner coordinates become pixel coordinates of this bitmap; when trim
                // yields an empty Optional, the original bitmap is kept.
                int[] bounds = getBounds(mParameters.getBounds(), bitmap);
                resultBitmap = PhotoRectifyPolicy.getPhotoRectifyFeatureInstance()
                        .trim(context, bitmap, bounds).orElse(bitmap);
                break;
            default:
                resultBitmap = bitmap;
                break;
        }
        // A null result is replaced by the source only while saving; in preview a null is passed
        // on to the caller.
        return exceptionProcess(resultBitmap, bitmap, isSaving, filterType);
    }

    /**
     * Runs its steps only while the result code is still 0, meaning processWithAipMethod
     * succeeded. The bitmap is loaded as an editor bitmap, made GL compatible, and given to
     * display-engine thumbnail processing as both source and target. It is then rotated by the
     * current photo's rotation. On failure, the preview bitmap already returned is passed through
     * untouched.
     */
    private Bitmap processResultFromRemovePassersby(Context context, MasterImage master,
            Bitmap resultBitmap) {
        if (getEnvironment().getProcessResultCode() == 0) {
            Bitmap afterBitmap = DecodeUtils.ensureGLCompatibleBitmap(ImageLoader.getEditorBitmap(
                    resultBitmap, context));
            DisplayEngine.processThumbnailIfEnable(DisplayEngine.ThumbnailType.DEFAULT,
                    afterBitmap, afterBitmap, master.getCurrentPhoto());
            resultBitmap = BitmapUtils.rotateBitmap(afterBitmap, master.getCurrentPhoto()
                    .getRotation(), true);
        }
        return resultBitmap;
    }

    /**
     * The fields set here are common to every AI path; the start calls below are read for their
     * returned result, and the listener callbacks at the end of the class do nothing.
     */
    private ProcessParam.Builder initBuilder(MasterImage master, boolean isSaving) {
        int frameId = mParameters.getSelectedFrameId();
        String filePath = master.getCurrentPhoto().getFilePath();
        ProcessParam.Builder builderParam = new ProcessParam.Builder();
        builderParam.filePath(filePath).frameIndex(frameId).isSaving(isSaving).isSync(true);
        return builderParam;
    }

    /**
     * 使用ai方法处理bitmap
     *
     */
    public Bitmap processWithAipMethod(String processType, Bitmap bitmap, MasterImage master,
            ProcessParam.Builder builderParam, boolean isLivePhoto) {
        // check input
        if (bitmap == null || builderParam == null) {
            // Also reached when only the builder is null; the input, possibly null, is returned
            // and the result code is left as is.
            GalleryLog.e(TAG, "processWithAipMethod: input bitmap is null");
            return bitmap;
        }
        AiProducerDataAdapter adapter = master.getAiProducerDataAdapter();
        if (adapter == null) {
            GalleryLog.e(TAG, "processWithAipMethod: aiProducerDataAdapter is null");
            return bitmap;
        }
        adapter.registerListener(this);
        // The builder from initBuilder is mutated here, so this call's bitmap and process type are
        // set just before build.
        builderParam.bitmap(bitmap).processType(processType);
        ProcessParam processParam = builderParam.build();
        Optional<ProcessResult> processResult;
        if (isLivePhoto) {
            processResult = adapter.startLivePhotoProcess(processParam);
        } else {
            processResult = adapter.startSingleProcess(processParam);
        }
        // check result
        if (!processResult.isPresent()) {
            GalleryLog.e(TAG, "processWithAipMethod: process result is null");
            getEnvironment().setProcessResultCode(-1);
            // An empty result sets code -1 and falls back to the master's preview bitmap, not to
            // the input bitmap.
            return master.getPreviewBitmap();
        }
        if (processResult.get().getBitmap() == null) {
            GalleryLog.e(TAG, "processWithAipMethod: bitmap is null");
            // Only passer removal keeps a nonzero code; for example, a code of 5 with no bitmap
            // stays 5. Any other type, or a code of 0 with no bitmap, becomes -1.
            int tempCode = processResult.get().getResultCode();
            // passer removal keeps its own failure code
            if ("aip_passer_remove".equals(processType)
                    && tempCode != 0) {
                getEnvironment().setProcessResultCode(tempCode);
            } else {
                getEnvironment().setProcessResultCode(-1);
            }
            return master.getPreviewBitmap();
        }
        // On success the result code stays 0, which processResultFromRemovePassersby checks.
        return processResult.get().getBitmap();
    }

    /**
     * 使用gallery方法处理bitmap
     *
     */
    public Bitmap processWithGalleryMethod(String processType, Bitmap bitmap, MasterImage master,
            ProcessParam.Builder builderParam) {
        // check input
        if (bitmap == null || builderParam == null) {
            GalleryLog.e(TAG, "processWithGalleryMethod: input bitmap is null");
            return bitmap;
        }
        AiProducerDataAdapter adapter = master.getAiProducerDataAdapter();
        if (adapter == null) {
            GalleryLog.e(TAG, "processWithGalleryMethod: aiProducerDataAdapter is null");
            return bitmap;
        }
        adapter.registerListener(this);
        builderParam.bitmap(bitmap).processType(processType);
        ProcessParam processParam = builderParam.build();
        // Unlike the AIP path, a present result with a null bitmap is returned as null and keeps
        // code 0; exceptionProcess substitutes the source only while saving.
        Optional<ProcessResult> processResult = adapter.startGalleryProcess(processParam);
        // check result
        if (!processResult.isPresent()) {
            GalleryLog.e(TAG, "processWithGalleryMethod: process result is null");
            getEnvironment().setProcessResultCode(-1);
            return master.getPreviewBitmap();
        }
        return processResult.get().getBitmap();
    }

    private Bitmap exceptionProcess(Bitmap processedBitmap, Bitmap sourceBitmap, boolean isSaving,
            int filterType) {
        if (processedBitmap == null && isSaving) {
            GalleryLog.e(TAG, "ImageFilterAiProducer:result is null when saving."
                    + "filterType = " + filterType);
            return sourceBitmap;
        } else {
            return processedBitmap;
        }
    }

    /**
     * @param bounds bounds relative to the bitmap size, [x1,y1...x4,y4]
     * @return (x1,y1), (x2,y2), (x3,y3), (x4,y4) in pixels, as an array like [x1,y1...x4,y4]
     */
    private int[] getBounds(float[] bounds, Bitmap bitmap) {
        // Expects at least eight values. For example, a relative x1 of 0.25 on a width of 800
        // gives 200; the int casts truncate toward zero.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pointCount = 4;
        int[] boundsInBitmap = new int[pointCount * CONST_TWO];

        for (int i = 0; i < pointCount; ++i) {
            boundsInBitmap[i * CONST_TWO] = (int) (bounds[i * CONST_TWO] * width);
            boundsInBitmap[i * CONST_TWO + 1] = (int) (bounds[i * CONST_TWO + 1] * height);
        }
        return boundsInBitmap;
    }

    /**
     * Left empty because results are taken from the values returned by the start calls.
     */
    @Override
    public void onImageDecodeDone(ImageSelectResult result) {
    }

    @Override
    public void onImageSelectDone(ImageSelectResult result) {
    }

    @Override
    public void onProcessDone(ProcessResult result) {
    }

}
