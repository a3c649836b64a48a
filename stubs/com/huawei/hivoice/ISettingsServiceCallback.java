package com.huawei.hivoice;

public interface ISettingsServiceCallback {
}
