package com.huawei.gallery.search.service;

public class TokenStreamComponents {
}
