/*
 * Holds the integer codes for distributed-share fault reporting: error codes, event ids, and
 * service, operation, scene and data-type codes. It also holds bit flags for window types and for
 * count mismatches. BEGIN and END markers reuse event-id values to bound device, data-sync and
 * data-query ranges. Two lookup methods map a key or section prefix to a data type or window type,
 * and fall back to an OTHERS value for anything they do not recognise.
 */
package com.huawei.gallery.distributeshare.dft;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	/**
	 * The private constructor keeps this static-only holder from being instantiated outside the
	 * class.
	 */
	private Constants() {

	}

	public static final int ERROR_CODE_DEFAULT = -1;

	public static final int ERROR_CODE_EXCEPTION_SECURITY = 1000;

	public static final int ERROR_CODE_EXCEPTION_IO_INTERRUPTED = 1001;

	public static final int ERROR_CODE_EXCEPTION_UNKNOWN = 1002;

	public static final int ERROR_CODE_TIME_OUT = 1003;

	public static final int ERROR_CODE_ERROR_FILE_SIZE = 1004;

	public static final int ERROR_CODE_ERROR_FLUSH_DEVICE = 1005;

	public static final int ERROR_CODE_ERROR_CREATE_SOFT_LINK = 1006;

	/**
	 * Event ids form a consecutive run of numbers. The BEGIN, END and STATIC ids further down
	 * reuse values from this run to mark ranges.
	 */
	public static final int EVENT_ID_BIND_DISTRIBUTED_SERVICE_FAIL = 950013000;

	public static final int EVENT_ID_DISCOVER_DEVICE_FAIL = 950013001;

	public static final int EVENT_ID_FLUSH_DEVICE_FAIL = 950013002;

	public static final int EVENT_ID_DEVICE_LISTENER_REGISTER_FAIL = 950013003;

	public static final int EVENT_ID_WRITE_DATA_FAIL = 950013004;

	public static final int EVENT_ID_CLEAR_DATA_FAIL = 950013005;

	public static final int EVENT_ID_WRITE_WRONG_DATA = 950013006;

	public static final int EVENT_ID_SYNC_DATA_FAIL = 950013007;

	public static final int EVENT_ID_DATA_LISTENER_REGISTER_FAIL = 950013008;

	public static final int EVENT_ID_REBUILD_ODMF_FAIL = 950013009;

	public static final int EVENT_ID_DOWNLOAD_THUMB_FAIL = 950013010;

	public static final int EVENT_ID_FILE_DOWNLOAD_BEGIN = 950013011;

	public static final int EVENT_ID_DOWNLOAD_FILE_FAIL = 950013012;

	public static final int EVENT_ID_FILE_DOWNLOAD_END = 950013012;

	public static final int EVENT_ID_QUERY_DATA_FAIL = 950013013;

	public static final int EVENT_ID_OPERATE_DATA_WINDOW_FAIL = 950013014;

	public static final int EVENT_ID_DATA_WINDOW_LEAK = 950013015;

	public static final int EVENT_ID_DATA_WINDOW_QUERY_COUNT_FAIL = 950013016;

	public static final int EVENT_ID_DATA_WINDOW_QUERY_DATA_FAIL = 950013017;

	public static final int EVENT_ID_STATICS_BEGIN = 950013018;

	public static final int EVENT_ID_SOFT_LINK_CREATE_STATIC = 950013019;

	public static final int EVENT_ID_FILE_DOWNLOAD_STATIC = 950013020;

	public static final int EVENT_ID_STATICS_END = 950013021;

	/**
	 * DATA_SYNC_BEGIN and DATA_SYNC_END reuse 950013004 and 950013009. The sync range therefore
	 * spans the write, clear, wrong-data, sync, data-listener and rebuild failures.
	 */
	public static final int EVENT_ID_DATA_SYNC_BEGIN = 950013004;

	public static final int EVENT_ID_DATA_SYNC_END = 950013009;

	public static final int EVENT_ID_THUMB_DOWNLOAD_STATIC = 950013018;

	public static final int EVENT_ID_CREATE_SOFT_LINK_FAIL = 950013011;

	/**
	 * The query range runs from 950013013 to 950013017 and spans query-data failures plus the
	 * data-window operation, leak, count and data failures.
	 */
	public static final int EVENT_ID_DATA_QUERY_BEGIN = 950013013;

	public static final int EVENT_ID_DATA_QUERY_END = 950013017;

	public static final int EVENT_ID_DATA_QUERY_STATIC = 950013021;

	/**
	 * The device range runs from 950013000 to 950013003 and spans the bind, discover, flush and
	 * device-listener failures.
	 */
	public static final int EVENT_ID_DEVICE_BEGIN = 950013000;

	public static final int EVENT_ID_DEVICE_END = 950013003;

	public static final int GROUP_SERVICE = 3;

	public static final int DATA_SERVICE = 1;

	public static final int DEVICE_SERVICE = 2;

	public static final int REGISTER = 0;

	public static final int UNREGISTER = 1;

	public static final int OPERATION_SYNC_TO = 0;

	public static final int OPERATION_SYNC_FROM = 1;

	public static final int SCENE_SWITCH_OFF = 0;

	public static final int SCENE_LOGOUT = 1;

	public static final int CREATE_SOFT_LINK = 0;

	public static final int DELETE_SOFT_LINK = 1;

	public static final int CREATE_WINDOW = 0;

	public static final int CLOSE_WINDOW = 1;

	public static final int DATA_TYPE_ALBUM = 0;

	public static final int DATA_TYPE_FILE = 1;

	public static final int DATA_TYPE_SEARCH = 2;

	public static final int DATA_TYPE_OTHERS = 3;

	/**
	 * Window types are distinct bits (1, 2, 4, 8), so each type stays separable inside a combined
	 * mask; -1 marks an unknown type.
	 */
	public static final int WINDOW_TYPE_UNKNOWN = -1;

	public static final int WINDOW_TYPE_ALBUM = 1;

	public static final int WINDOW_TYPE_FILE = 1 << 1;

	public static final int WINDOW_TYPE_SEARCH = 1 << 2;

	public static final int WINDOW_TYPE_OTHERS = 1 << 3;

	public static final int DEFAULT = -1;

	public static final int KB = 1024;

	/**
	 * The mismatch flags are distinct bits as well. For example, GALLERY_MORE_THAN_DISTRIBUTED |
	 * DISTRIBUTED_LESS_THAN_KVDB gives 1 | 8 = 9.
	 */
	public static final int GALLERY_MORE_THAN_DISTRIBUTED = 1;

	public static final int GALLERY_LESS_THAN_DISTRIBUTED = 1 << 1;

	public static final int DISTRIBUTED_MORE_THAN_KVDB = 1 << 2;

	public static final int DISTRIBUTED_LESS_THAN_KVDB = 1 << 3;

	/**
	 * Both maps use the same three prefixes as keys, each including its trailing underscore. The
	 * static block below fills them once, at class load.
	 */
	private static final Map<String, Integer> DATA_TYPE_MAP = new HashMap<String, Integer>(
			0);

	private static final Map<String, Integer> WINDOW_TYPE_MAP = new HashMap<String, Integer>(
			0);

	static {
		DATA_TYPE_MAP.put("album_", DATA_TYPE_ALBUM);
		DATA_TYPE_MAP.put("file_", DATA_TYPE_FILE);
		DATA_TYPE_MAP
				.put("search_", DATA_TYPE_SEARCH);
		WINDOW_TYPE_MAP.put("album_",
				WINDOW_TYPE_ALBUM);
		WINDOW_TYPE_MAP.put("file_",
				WINDOW_TYPE_FILE);
		WINDOW_TYPE_MAP.put("search_",
				WINDOW_TYPE_SEARCH);
	}

	/**
	 * Classifies a section name by prefix, testing album_, file_ and search_ in that order. For
	 * example, album_42 matches album_ and yields DATA_TYPE_ALBUM (0). Null, empty or unmatched
	 * names yield DATA_TYPE_OTHERS (3).
	 */
	public static int getDistributedDataType(String section) {
		if (TextUtils.isEmpty(section)) {
			return DATA_TYPE_OTHERS;
		}
		if (section.startsWith("album_")) {
			return getDataType("album_");
		} else if (section.startsWith("file_")) {
			return getDataType("file_");
		} else if (section.startsWith("search_")) {
			return getDataType("search_");
		} else {
			return DATA_TYPE_OTHERS;
		}
	}

	/**
	 * Uses an exact-key lookup rather than a prefix match. album_ gives 0, while album_42 or null
	 * misses and gives DATA_TYPE_OTHERS.
	 */
	public static int getDataType(String dataType) {
		return DATA_TYPE_MAP.containsKey(dataType) ? DATA_TYPE_MAP
				.get(dataType) : DATA_TYPE_OTHERS;
	}

	/**
	 * Uses the same exact-key lookup for window bits. file_ gives 2, and any other key gives
	 * WINDOW_TYPE_OTHERS (8) rather than WINDOW_TYPE_UNKNOWN.
	 */
	public static int getWindowType(String windowType) {
		return WINDOW_TYPE_MAP.containsKey(windowType) ? WINDOW_TYPE_MAP
				.get(windowType) : WINDOW_TYPE_OTHERS;
	}
}
