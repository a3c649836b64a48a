package com.android.gallery3d.dft.hdc;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

/**
 * The table name comes from the shared constant, so the queries built on BASE_QUERY_WHERE read the
 * same table these rows are written to.
 */
@Entry.Table(HdcDftConstants.TABLE_NAME)
public class HdcDftEntry extends Entry {
    /**
     * Entry schema instance.
     */
    public static final EntrySchema SCHEMA = new EntrySchema(HdcDftEntry.class);

    /**
     * Defaults to EVENT_ID_HDC_DEFAULT (-1); an entry that never gets setEventId is rejected by
     * every HdcDftUtil entry point.
     */
    @Column("EventId")
    private int mEventId = HdcDftConstants.EVENT_ID_HDC_DEFAULT;
    @Column("EventContent")
    private String mEventContent = null;
    @Column("EventAtTime")
    private String mEventAtTime = null;

    /**
     * Set the report event id.
     * @param eventId the event id of this report
     */
    public void setEventId(final int eventId) {
        this.mEventId = eventId;
    }

    /**
     * Get the the event id of this report.
     * @return event id
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * Get the event content (print info).
     * @return event content of this report
     */
    public String getEventContent() {
        return mEventContent;
    }

    /**
     * Set the event content.
     * @param eventContent event content
     */
    public void setEventContent(final String eventContent) {
        this.mEventContent = eventContent;
    }

    /**
     * Get the report time.
     * @return report time
     */
    public String getEventAtTime() {
        return mEventAtTime;
    }

    /**
     * Set the event time.
     * @param eventAtTime report time
     */
    public void setEventAtTime(final String eventAtTime) {
        this.mEventAtTime = eventAtTime;
    }

    /**
     * Keys are in the same order as the columns selected in BASE_QUERY_WHERE (id, content, time).
     */
    public String[] getEventKeys() {
        return new String[]{Columns.EVENT_ID, Columns.EVENT_CONTENT, Columns.EVENT_AT_TIME};
    }

    public interface Columns extends Entry.Columns {
        /**
         * The event id of this report.
         */
        String EVENT_ID = "EventId";
        /**
         * The event content information.
         */
        String EVENT_CONTENT = "EventContent";
        /**
         * The time of this report.
         */
        String EVENT_AT_TIME = "EventAtTime";

    }
}
