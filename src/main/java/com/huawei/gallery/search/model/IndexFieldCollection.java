package com.huawei.gallery.search.model;

public class IndexFieldCollection {
}
