/*
 * Mutable holder for three project id strings, named Clip, Full and Smry by their accessors; each
 * starts null and is read and written only through its getter and setter, with no checks.
 */
package com.huawei.gallery.photomore.video;

public final class VideoProjectId {

    private String projectIdClip;
    private String projectIdFull;
    private String projectIdSmry;

    public String getProjectIdClip() {
        return projectIdClip;
    }

    public void setProjectIdClip(String projectIdClip) {
        this.projectIdClip = projectIdClip;
    }

    public String getProjectIdFull() {
        return projectIdFull;
    }

    public void setProjectIdFull(String projectIdFull) {
        this.projectIdFull = projectIdFull;
    }

    public String getProjectIdSmry() {
        return projectIdSmry;
    }

    public void setProjectIdSmry(String projectIdSmry) {
        this.projectIdSmry = projectIdSmry;
    }

}
