package com.huawei.gallery.data;

/**
 *
 *         This class is used for share one video.
 *         When Video is shared, four parameters have to be
 *         transferred: the video source, the address of the video location
 *         recording, the time of video recording, and the type of video.
 */
public class VideoParameter {
    private String paraSource;
    private String paraAddress;
    private String paraDate;
    private String paraVideoType;

    /**
     * Values are stored as given, nulls included, and cannot change afterwards since the class has
     * no setters.
     */
    public VideoParameter(String paraSource, String paraAddress, String paraDate, String paraVideoType) {
        this.paraSource = paraSource;
        this.paraAddress = paraAddress;
        this.paraDate = paraDate;
        this.paraVideoType = paraVideoType;
    }

    public String getParaSource() {
        return paraSource;
    }
    public String getParaAddress() {
        return paraAddress;
    }
    public String getParaDate() {
        return paraDate;
    }
    public String getParaVideoType() {
        return paraVideoType;
    }
}
