/*
 * Enumerates the service kinds that each PCMediaLibraryListener method takes as its first
 * argument.
 */
package com.huawei.distributed.file;

public enum ServiceType {
    OFFICE_COLLABORATION_SERVICE,
    PC_ACCESS_PHONE_SERVICE,
    PHONE_ACCESS_PC_SERVICE,
    ALL_SERVICE,
    PHONE_ACCESS_PC_MEDIA_LIBRARY_SERVICE
}
