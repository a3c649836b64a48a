/*
 * Stand-in for the device-to-device SDK's CommonDeviceInfo (com.huawei.hwddmp.discover), which the app hands to
 * the discovery or device monitor service; it reads none of its members.
 */

package com.huawei.hwddmp.discover;

/**
 * CommonDeviceInfo value of the discovery service.
 */
public class CommonDeviceInfo {
}
