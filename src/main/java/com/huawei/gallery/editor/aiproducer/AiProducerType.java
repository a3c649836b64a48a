package com.huawei.gallery.editor.aiproducer;

/**
 * Integer codes for AI Producer modes, from 0 for keeping the original up to 7 for document
 * adjust.
 */
public class AiProducerType {

    /**
     * no aiProducer algorithm process, keep origin
     */
    public static final int ORIGIN = 0;

    /**
     * auto-image-selection algorithm
     */
    public static final int AUTO = 1;

    /**
     * keep person, remove passerby algorithm
     */
    public static final int REMOVE_PASSERSBY = 2;

    /**
     * remove reflection algorithm
     */
    public static final int REMOVE_REFLECTION = 3;

    /**
     * brighten algorithm
     */
    public static final int BRIGHTEN = 4;

    /**
     * remove mist algorithm
     */
    public static final int MIST_FILTER = 5;


    /**
     * horizontal adjustment algorithm
     */
    public static final int HORIZONTAL = 6;

    /**
     * document adjust algorithm
     */
    public static final int DOC_ADJUST = 7;

    /**
     * Holds constants only, so the class cannot be instantiated.
     */
    private AiProducerType() {
    }
}
