/*
 * Holds one traffic measurement as text values that are filled in through the nested Builder. Only
 * the id, the two totals and the overall speed have getters; the per-network values are visible
 * only through toString(). Fields the builder never set stay null, or 0 for the id, and toString()
 * prints them as "null".
 */
package com.huawei.hvi.ability.util;

/**
 * Traffic of one measurement: received and sent sizes in total, by Wi-Fi, hotspot and mobile,
 * and the current speeds, all as readable text.
 */
public class TrafficInfo {
    /**
     * Stays 0 when the builder's trafficInfoId is not called.
     */
    private int trafficInfoId;

    private String receiveBytesTotal;

    private String sendBytesTotal;

    private String receiveBytesWifi;

    private String sendBytesWifi;

    private String receiveBytesHotSpot;

    private String sendBytesHotSpot;

    private String receiveBytesMobile;

    private String sendBytesMobile;

    /**
     * Overall speed; netSpeedWifi, netSpeedHotSpot and netSpeedMobile split it by network type.
     */
    private String netSpeed;

    private String netSpeedWifi;

    private String netSpeedHotSpot;

    private String netSpeedMobile;

    /**
     * The getters read fields directly, so their values reflect any builder call made on the same
     * instance, even after build().
     */
    public int getTrafficInfoId() {
        return trafficInfoId;
    }

    public String getReceiveBytesTotal() {
        return receiveBytesTotal;
    }

    public String getSendBytesTotal() {
        return sendBytesTotal;
    }

    public String getNetSpeed() {
        return netSpeed;
    }

    /**
     * Lists all thirteen fields, including those without a getter.
     */
    @Override
    public String toString() {
        return "TrafficInfo{id=" + trafficInfoId + ", rev=" + receiveBytesTotal + ", send=" + sendBytesTotal
            + ", revWifi=" + receiveBytesWifi + ", sendWifi=" + sendBytesWifi + ", revHotSpot=" + receiveBytesHotSpot
            + ", sendHotSpot=" + sendBytesHotSpot + ", revMobile=" + receiveBytesMobile + ", sendMobile="
            + sendBytesMobile + ", speed=" + netSpeed + ", speedWifi=" + netSpeedWifi + ", speedHotSpot="
            + netSpeedHotSpot + ", speedMobile=" + netSpeedMobile + "}";
    }

    /**
     * Builds a TrafficInfo.
     */
    public static class Builder {
        /**
         * The builder writes straight into this single instance and does not copy it on build.
         */
        private final TrafficInfo info = new TrafficInfo();

        public Builder trafficInfoId(int id) {
            info.trafficInfoId = id;
            return this;
        }

        public Builder receiveBytesTotal(String value) {
            info.receiveBytesTotal = value;
            return this;
        }

        public Builder sendBytesTotal(String value) {
            info.sendBytesTotal = value;
            return this;
        }

        public Builder receiveBytesWifi(String value) {
            info.receiveBytesWifi = value;
            return this;
        }

        public Builder sendBytesWifi(String value) {
            info.sendBytesWifi = value;
            return this;
        }

        public Builder receiveBytesHotSpot(String value) {
            info.receiveBytesHotSpot = value;
            return this;
        }

        public Builder sendBytesHotSpot(String value) {
            info.sendBytesHotSpot = value;
            return this;
        }

        public Builder receiveBytesMobile(String value) {
            info.receiveBytesMobile = value;
            return this;
        }

        public Builder sendBytesMobile(String value) {
            info.sendBytesMobile = value;
            return this;
        }

        public Builder netSpeed(String value) {
            info.netSpeed = value;
            return this;
        }

        public Builder netSpeedWifi(String value) {
            info.netSpeedWifi = value;
            return this;
        }

        public Builder netSpeedHotSpot(String value) {
            info.netSpeedHotSpot = value;
            return this;
        }

        public Builder netSpeedMobile(String value) {
            info.netSpeedMobile = value;
            return this;
        }

        /**
         * Every call returns the same object, so setters called after build() still change an info
         * that was already returned.
         */
        public TrafficInfo build() {
            return info;
        }
    }
}
