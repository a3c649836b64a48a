/*
 * String constants naming the multi-screen service types. Each value is a fixed identifier string,
 * and for some constants the value differs from the constant name, so callers comparing against
 * these must use the value.
 */
package com.huawei.gallery.multiscreen;

public interface ServiceType {
    public static final String DMSDP = "WirelessSoundBox";

    public static final String DLNA_OVER_LAN = "DLNA_OVER_LAN";

    public static final String MIRACAST = "MIRACAST";

    public static final String DLNA_OVER_P2P = "DLNA_OVER_P2P";

    public static final String CASTPLUS = "CASTPLUS";

    public static final String HI_CALL = "HiCall";

    public static final String PHONE_PAD = "PhonePadCollaboration";

    public static final String PC = "PhonePcCollaboration";

    public static final String PC_PAD = "PCPadCollaboration";

    public static final String DV_DMSDP = "DmsdpTvCollaboration";
}
