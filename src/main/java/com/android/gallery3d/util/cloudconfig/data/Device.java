/*
 * Carries the device part of Client, beside App. GetLatestConfigReq.toString turns the whole
 * request tree into its body with a default Gson, so each field name here becomes a JSON key, and
 * renaming a field changes what the server receives. Setters store values exactly as given, with
 * no checks.
 */
package com.android.gallery3d.util.cloudconfig.data;

/**
 * The device a config request comes from (sent as JSON).
 */
public class Device {
    /**
     * String fields start as null, and the default Gson leaves null fields out of the JSON, so an
     * unset model or version is simply absent from the request.
     */
    private String model;

    private String emuiVersion;

    private String romVersion;

    private String osVersion;

    private String homeCountry;

    private String lang;

    private String deviceType;

    private String platform;

    /**
     * No format is checked for udid, imei, oaid or sn; whatever string is set is sent as it is.
     */
    private String udid;

    private String imei;

    private String deliveryPlace;

    private String plmn;

    private String oaid;

    private String sn;

    /**
     * Int fields cannot be null, so Gson always writes them; left unset, screenWidth, screenHeight
     * and androidApiLevel go out as 0 rather than being omitted.
     */
    private int screenWidth;

    private int screenHeight;

    private String network;

    /**
     * Nothing here reads the running platform: this holds whatever the caller sets, or 0.
     */
    private int androidApiLevel;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getEmuiVersion() {
        return emuiVersion;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public void setHomeCountry(String homeCountry) {
        this.homeCountry = homeCountry;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeliveryPlace() {
        return deliveryPlace;
    }

    public void setDeliveryPlace(String deliveryPlace) {
        this.deliveryPlace = deliveryPlace;
    }

    public String getPlmn() {
        return plmn;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Accepts any int, zero or negative included, and the value is sent unchanged.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getAndroidApiLevel() {
        return androidApiLevel;
    }

    /**
     * Any int is stored; no range is enforced here.
     */
    public void setAndroidApiLevel(int androidApiLevel) {
        this.androidApiLevel = androidApiLevel;
    }
}
