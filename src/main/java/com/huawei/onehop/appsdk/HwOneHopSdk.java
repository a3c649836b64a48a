package com.huawei.onehop.appsdk;

import android.emcom.IOneHopAppCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * hwonehop app sdk
 */
public class HwOneHopSdk {
    private static final int DEFAULT_SIZE = 5;

    private static final String TAG = "HwOneHopSdk";

    /**
     * HwOneHopSdk instance
     **/
    private static volatile HwOneHopSdk sHwOneHopSdk = null;

    /**
     * HwOneHopSdkDelegate instance
     **/
    private static HwOneHopSdkDelegate sOneHopSdkDelegate;

    /**
     * onehop data type file
     */
    public static final int ONEHOP_DATA_TYPE_FILE = 1;

    /**
     * onehop data type media
     */
    public static final int ONEHOP_DATA_TYPE_MEDIA = 3;

    /**
     * Screen mirroring type
     */
    public static final int ONEHOP_DATA_TYPE_WIRELESS_PROJECTION = 4;

    /**
     * Watch data type
     */
    public static final int ONEHOP_DATA_TYPE_WATCH = 5;

    /**
     * Business continuity type
     */
    public static final int ONEHOP_DATA_TYPE_BUSINESS_CONTINUITY = 7;

    /**
     * onehop type for event
     */
    public static final int ONEHOP_RECEIVE_TYPE_EVENT = 1;

    /**
     * onehop type for data
     */
    public static final int ONEHOP_RECEIVE_TYPE_DATA = 2;


    /**
     * get data type
     */
    public static final String ONEHOP_DATA_TYPE = "onehop_data_type";

    /**
     * get receive type
     */
    public static final String ONEHOP_RECEIVE_TYPE = "onehop_receive_type";

    /**
     * onehop ok
     */
    public static final int ONEHOP_OK = 0;

    /**
     * onehop err
     */
    public static final int ONEHOP_ERR = -1;

    /**
     * onehop request device id
     */
    public static final String HANDOFF_REQUEST_DEVICE_ID = "request_device_id";

    /**
     * onehop request method name
     */
    public static final String HANDOFF_REQUEST_METHOD_NAME = "request_method_name";

    /**
     * onehop request method para
     */
    public static final String HANDOFF_REQUEST_METHOD_PARA = "request_method_para";

    /**
     * onehop request response device id
     */
    public static final String HANDOFF_RESPONSE_DEVICE_ID = "response_device_id";

    /**
     * onehop request response method name
     */
    public static final String HANDOFF_RESPONSE_METHOD_NAME = "response_method_name";

    /**
     * onehop request response method value
     */
    public static final String HANDOFF_RESPONSE_METHOD_VALUE = "response_method_value";

    /**
     * handoff data type key
     */
    public static final String HANDOFF_DATA_TYPE = "handoff_data_type";

    /**
     * handoff data type file
     */
    public static final int HANDOFF_DATA_TYPE_FILE = 1;

    /**
     * handoff data type browser
     */
    public static final int HANDOFF_DATA_TYPE_BROWSER = 2;

    /**
     * handoff data type media
     */
    public static final int HANDOFF_DATA_TYPE_MEDIA = 3;

    /**
     * handoff data type wireless projection
     */
    public static final int HANDOFF_DATA_TYPE_WIRELESS_PROJECTION = 4;

    /**
     * handoff data type watch
     */
    public static final int HANDOFF_DATA_TYPE_WATCH = 5;

    /**
     * handoff data type TvPhotoShare
     */
    public static final int HANDOFF_DATA_TYPE_TVPHOTOSHARE = 6;

    /**
     * handoff ERR
     */
    public static final int HANDOFF_ERR = -1;

    /**
     * handoff ok
     */
    public static final int HANDOFF_OK = 0;

    /**
     * handoff is disable
     */
    public static final int HANDOFF_DISABLE = 2;

    /**
     * handoff is enable
     */
    public static final int HANDOFF_ENABLE = 1;

    /**
     * handoff browser url
     */
    public static final String HANDOFF_BROWSER_URL = "handoff_browser_url";

    /**
     * handoff browser cookie
     */
    public static final String HANDOFF_BROWSER_COOKIE = "handoff_browser_cookie";

    /**
     * handoff serial number
     */
    public static final String HANDOFF_SERIAL_NUMBER = "serial_number";

    /**
     * handoff file uri
     */
    public static final String HANDOFF_FILE_URI = "handoff_file_uri";

    /**
     * handoff file path
     */
    public static final String HANDOFF_FILE_PATH = "handoff_file_path";

    /**
     * handoff media file path
     */
    public static final String HANDOFF_MEDIA_FILE_PATH = "handoff_media_file_path";

    /**
     * handoff media file num
     */
    public static final String HANDOFF_MEDIA_FILE_NUM = "handoff_media_file_num";

    /**
     * handoff file type
     */
    public static final String HANDOFF_FILE_TYPE = "handoff_file_type";

    /**
     * handoff file word
     */
    public static final int HANDOFF_FILE_WORD = 1;

    /**
     * handoff file excel
     */
    public static final int HANDOFF_FILE_EXCEL = 2;

    /**
     * handoff file ppt
     */
    public static final int HANDOFF_FILE_PPT = 3;

    /**
     * handoff file pdf
     */
    public static final int HANDOFF_FILE_PDF = 4;

    /**
     * handoff file txt
     */
    public static final int HANDOFF_FILE_TXT = 5;

    /**
     * handoff file progress
     */
    public static final String HANDOFF_FILE_PROGRESS = "handoff_file_progress";

    /**
     * handoff file progress type
     */
    public static final String HANDOFF_FILE_PROGRESS_TYPE = "handoff_file_progress_type";

    /**
     * handoff file progress type page
     */
    public static final int HANDOFF_FILE_PROGRESS_TYPE_PAGE = 1;

    /**
     * handoff file progress type range
     */
    public static final int HANDOFF_FILE_PROGRESS_TYPE_RANGE = 2;

    /**
     * get qr code
     */
    public static final int HANDOFF_METH_GET_QR_CODE = 1;


    /**
     * get all dirs
     */
    public static final int HANDOFF_METH_GET_ALL_DIRS = 2;

    /**
     * check permission
     */
    public static final int HANDOFF_METH_CHECK_PERMISSION = 3;

    /**
     * get media info by dir
     */
    public static final int HANDOFF_METH_GET_MEDIA_INFO_BY_DIR = 4;

    /**
     * get media num by dir
     */
    public static final int HANDOFF_METH_GET_MEDIA_NUM_BY_DIR = 5;

    /**
     * get media by path
     */
    public static final int HANDOFF_METH_GET_MEDIA_BY_PATH = 6;

    /**
     * send heart beat
     */
    public static final int HANDOFF_METH_SEND_HEART_BEAT = 7;

    /**
     * notify dev found
     */
    public static final int HANDOFF_METH_NOTIFY_DEV_FOUND = 8;

    /**
     * notify media info changed
     */
    public static final int HANDOFF_METH_NOTIFY_MEDIA_CHG = 9;

    /**
     * get all online device
     */
    public static final int HANDOFF_METH_GET_ALL_ONLINE_DEVS = 10;

    /**
     * get all trust device
     */
    public static final int HANDOFF_METH_GET_ALL_TRUST_DEVS = 11;

    /**
     * unbind device
     */
    public static final int HANDOFF_METH_UNBIND_DEV = 12;

    /**
     * get confirm
     */
    public static final int HANDOFF_METH_GET_CONFIRM = 13;

    /**
     * exchg ability
     */
    public static final int HANDOFF_METH_EXCHG_ABILITY = 14;

    /**
     * notify error state
     */
    public static final int HANDOFF_METH_NOTIFY_ERR_STATE = 15;

    /**
     * get thumb by path
     */
    public static final int HANDOFF_METH_GET_THUMB_BY_PATH = 16;

    /**
     * notify phone is disconnect with the device
     */
    public static final int HANDOFF_METH_DISCONNECT_BY_PHONE = 17;

    /**
     * Constructor
     */
    private HwOneHopSdk() {
        // The delegate is static and not volatile. It is written only here, and this constructor
        // runs only from getInstance while that method holds the class lock. Every instance method
        // runs on an object obtained through getInstance, so the write is visible to it.
        if (sOneHopSdkDelegate == null) {
            // Nothing in this class reassigns or clears the delegate after this point, so every
            // call below goes to the same delegate object.
            sOneHopSdkDelegate = HwOneHopSdkDelegate.getInstance();
        }
    }

    /**
     * get HwOneHopSdk
     *
     * @return HwOneHopSdk instance
     */
    public static synchronized HwOneHopSdk getInstance() {
        // The null check and the construction both run under the class lock of this synchronized
        // method, so at most one instance is built even when threads race. The lock is taken on
        // every call, not only the first.
        if (sHwOneHopSdk == null) {
            sHwOneHopSdk = new HwOneHopSdk();
        }
        // Every call after the first returns this same object.
        return sHwOneHopSdk;
    }

    /**
     * register for onehop data
     *
     * @param subId    subid
     * @param dataType onehop data type
     * @param mCb      OneHopAppCallback.Stub
     * @return int
     */
    public int registerOneHop(String subId, int dataType, IOneHopAppCallback.Stub mCb) {
        // Forwards without checks. Null subId or mCb values and any dataType reach the delegate
        // unchanged, and the result code comes straight back from it. The ONEHOP_DATA_TYPE_*
        // values are 1, 3, 4, 5 and 7, so a range test of 1 to 7 would also accept 2 and 6.
        return sOneHopSdkDelegate.registerOneHop(subId, dataType, mCb);
    }

    /**
     * unregister for onehop data
     *
     * @param subId    subid
     * @param dataType onehop data type
     * @return int
     */
    public int unregisterOneHop(String subId, int dataType) {
        // Only subId and dataType are passed here. No callback is given when unregistering.
        return sOneHopSdkDelegate.unregisterOneHop(subId, dataType);
    }

    /**
     * send onehop data to remote device
     *
     * @param beSendDeviceId remote device id
     * @param data data to send
     * @return int
     */
    public int oneHopSend(String beSendDeviceId, JSONObject data) {
        // The data object is handed to the delegate as is. This class neither copies nor inspects
        // it, and a null device id or data value is not caught here.
        return sOneHopSdkDelegate.oneHopSend(beSendDeviceId, data);
    }

    /**
     * judge  if handoff is enable
     *
     * @return boolean
     */
    public boolean isEnableHandoff() {
        return sOneHopSdkDelegate.isEnableHandoff();
    }

    /**
     * judge request service is supported
     *
     * @param deviceId request device id
     * @param serviceType request device service type
     * @return boolean
     */
    public boolean isHandoffServiceSupported(String deviceId, int serviceType) {
        // The serviceType value is passed unchecked. Whether a value is supported is decided
        // entirely by the delegate.
        return sOneHopSdkDelegate.isHandoffServiceSupported(deviceId, serviceType);
    }

    /**
     * get handoff bind relation map in trust device
     *
     * @param devId request device id
     * @param serviceType request service type
     * @return Map
     */
    public Map<String, List<String>> getHandoffBindRelationMap(String devId, int serviceType) {
        // The returned map comes back from the delegate without being wrapped or copied in this
        // class.
        return sOneHopSdkDelegate.getHandoffBindRelationMap(devId, serviceType);
    }

    /**
     * unbind device with remote device
     *
     * @param devId request device id
     * @param serviceType request service type
     * @param serialNumber request device serialNumber
     * @return int
     */
    public int unbindHandoffRelation(String devId, int serviceType, String serialNumber) {
        // All three arguments are forwarded unchanged, and the delegate's result code is returned
        // as is.
        return sOneHopSdkDelegate.unbindHandoffRelation(devId, serviceType, serialNumber);
    }

    /**
     * get onehop kit version
     *
     * @return String
     */
    public String getKitVersion() {
        // The public name differs from the delegate method it calls, getOneHopVersion. Both return
        // the same value here.
        return sOneHopSdkDelegate.getOneHopVersion();
    }

}
