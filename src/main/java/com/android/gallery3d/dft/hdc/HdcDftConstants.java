package com.android.gallery3d.dft.hdc;

public class HdcDftConstants {
    /**
     * public const that will be use in Gallery hdc dft report.
     */
    public static final int EVENT_ID_HDC_DATA_CHANGE = 907015714;
    public static final int EVENT_ID_HDC_DEVICE = 907015715;
    public static final int EVENT_ID_HDC_MANUAL_RECOVERY = 907015717;
    public static final int EVENT_ID_HDC_CALLBACK = 907015716;
    /**
     * public const that will be use in Gallery hdc dft report.
     */
    public static final int EVENT_ID_CONFIG_WRITE_FAIL = 907015720;
    public static final int EVENT_ID_HCD_DOWNLOAD_THUMB_FAIL = 907015718;
    public static final int EVENT_ID_HCD_DOWNLOAD_LCD_FAIL = 907015719;
    public static final int EVENT_ID_HCD_DOWNLOAD_ORG_FAIL = 907015721;
    public static final int EVENT_ID_HCD_DOWNLOAD_ORG_VIDEO_FAIL = 907015722;

    public static final int EVENT_ID_HDC_INCREASE_TABLE = 907015713;
    public static final int EVENT_ID_HDC_MAIN_TABLE = 907015712;

    /**
     * -1 marks an entry with no event id set; HdcDftUtil drops any entry still carrying it before
     * saving, querying or reporting.
     */
    public static final int EVENT_ID_HDC_DEFAULT = -1;

    /**
     * Used both as the entry table name and by HdcDftUtil, so the stored rows and the report
     * queries always point at the same table.
     */
    public static final String TABLE_NAME = "hdc_data_dft";
    /**
     * public const that will be use in Gallery hdc dft report.
     */
    public static final String SQL_HDC_DEFAULT = "";

    /**
     * This base is used to query database easily.
     */
    public static final String BASE_QUERY_WHERE = "select EventId,EventContent,EventAtTime from "
            + HdcDftEntry.SCHEMA.getTableName() + " where EventId = ";
}
