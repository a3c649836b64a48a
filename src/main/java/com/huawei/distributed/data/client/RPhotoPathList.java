/*
 * Holds a list of path strings and converts it to and from one colon-joined string for
 * RSerializable transport.
 */
package com.huawei.distributed.data.client;

import com.huawei.hwddmp.RSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RPhotoPathList implements RSerializable {
    private List<String> pathList = new ArrayList<>();

    public RPhotoPathList(){}

    public RPhotoPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public List<String> getPathList() {
        // Returns a copy, so callers never alter the held list, which may be fixed-size after
        // unserialize.
        return new ArrayList<>(pathList);
    }

    @Override
    public String serialize() {
        // A path that itself contains ':' comes back as several entries after unserialize.
        return String.join(":", pathList);
    }

    @Override
    public RPhotoPathList unserialize(String json) {
        // The result is a fixed-size list. "a:b" gives [a, b], while "" gives an empty list.
        pathList = json.isEmpty() ? Arrays.<String>asList() : Arrays.asList(json.split(":"));
        return this;
    }
}
