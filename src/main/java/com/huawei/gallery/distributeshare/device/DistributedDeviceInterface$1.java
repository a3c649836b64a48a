/*
 * An empty package-private class with no fields or methods.
 */
package com.huawei.gallery.distributeshare.device;

class DistributedDeviceInterface$1 {
}
