package com.huawei.gallery.editor.aiproducer;

/**
 * AiProducer listener
 *
 */
public interface AiProducerListener {

    /**
     * imageSelect result process
     *
     * @param result
     *            converted bitmap and thumbnail bitmap
     */
    void onImageSelectDone(ImageSelectResult result);

    /**
     * algorithm process result
     *
     * @param result
     *            the result bitmap
     */
    void onProcessDone(ProcessResult result);

    /**
     * callback after image decode
     *
     * @param result
     *            the original bitmap
     */
    void onImageDecodeDone(ImageSelectResult result);
}
