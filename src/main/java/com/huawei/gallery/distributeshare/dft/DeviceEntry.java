/*
 * Maps device-side errors onto one row of the distributed_device_dft table. Every constructor sets
 * the event id and error code. Bind errors also set the service type, and listener errors also set
 * the operation type. Any column a constructor does not set stays at -1.
 */
package com.huawei.gallery.distributeshare.dft;

import com.android.gallery3d.common.Entry;
import com.android.gallery3d.common.EntrySchema;

@Entry.Table("distributed_device_dft")
public class DeviceEntry extends Entry {
    @Column(Columns.EVENT_ID)
    private int mEventId = -1;

    @Column(Columns.ERROR_CODE)
    private int mErrorCde = -1;

    @Column(Columns.SERVICE_TYPE)
    private int mServiceType = -1;

    @Column(Columns.OPERATION_TYPE)
    private int mOperationType = -1;

    /**
     * The schema is built from this class, so the annotated fields define the table's columns.
     */
    public static final EntrySchema SCHEMA = new EntrySchema(
            DeviceEntry.class);

    public interface Columns extends Entry.Columns {
        String EVENT_ID = "EventId";
        String ERROR_CODE = "ErrorCode";
        String SERVICE_TYPE = "ServiceType";
        String OPERATION_TYPE = "OperationType";

        String getColumns();
    }

    /**
     * Generic overload, chosen when the argument's static type is DistributedError; the service
     * type and operation type then stay -1.
     */
    public DeviceEntry(DistributedError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
    }

    public DeviceEntry(DeviceBindError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mServiceType = error.getServiceType();
    }

    public DeviceEntry(DeviceListenerRegisterError error) {
        mEventId = error.getEventId();
        mErrorCde = error.getErrorCode();
        mOperationType = error.getOperationType();
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCde;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public int getOperationType() {
        return mOperationType;
    }
}
