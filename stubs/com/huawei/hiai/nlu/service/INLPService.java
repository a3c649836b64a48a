package com.huawei.hiai.nlu.service;

public interface INLPService {
}
