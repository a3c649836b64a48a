package com.huawei.wisevideo.util.common;

/**
 * Constants of the player SDK.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * SDK flavours; each value is compared with "ffmpeg", the flavour this build carries.
     */
    public enum SdkType {
        BASE("base"), FULL("full"), FFMPEG("ffmpeg");

        private final String val;

        SdkType(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }

    /**
     * Kinds of media a url points to.
     */
    public enum VideoType {
        DASH, HLS, OTHER
    }

    /**
     * How a data source is given: a playable url, a url string that names the play server, or a
     * media id resolved through the auth url.
     */
    public enum UrlType {
        URL, URL_STRING, URL_JSON
    }
}
