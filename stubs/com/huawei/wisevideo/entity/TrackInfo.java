/*
 * Stand-in for the video SDK's track description (com.huawei.wisevideo.entity.TrackInfo).
 */

package com.huawei.wisevideo.entity;

/**
 * One audio, video or subtitle track: id, description, type and subtype.
 */
public class TrackInfo {
    private int id;

    private String desc;

    private int type;

    private int subtype;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }
}
