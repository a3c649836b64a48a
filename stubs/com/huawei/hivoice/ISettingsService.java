package com.huawei.hivoice;

public interface ISettingsService {
}
