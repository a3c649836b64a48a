package com.huawei.gallery.distributeshare.alldevices;

// synthetic class
class AllDevicesModel$1 {
}
