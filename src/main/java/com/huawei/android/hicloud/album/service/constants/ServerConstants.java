/*
 * Integer result codes from the server, held as implicit constants of an interface.
 */
package com.huawei.android.hicloud.album.service.constants;

public interface ServerConstants {

    public static final int SDS_NOT_EXISTS = 301;

    public static final int SDS_QUERY_FAIL = 200;

    public static final int VFS_ATTACHMENT_TOO_LARGE = 9009;
}
