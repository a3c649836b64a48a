/*
 * A set of media attributes used to generate keys, held in final fields and created only through
 * its Builder. The Builder can start empty or copy an existing parameter. Each with method sets
 * one field and returns the builder for chaining. build copies every field into a new KvParameter,
 * so later builder changes do not reach it. toString masks paths and the file name through
 * LogUtils so a parameter can be logged.
 */
package com.huawei.gallery.photoshare.kvdb;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.util.logutils.LogUtils;

public class KvParameter {
    public final Path path;
    public final long timeModified;
    public final int type;
    public final String filePath;
    public final String thumbnailPath;
    public final int startTime;
    public final String relativePath;
    public final String fileName;
    public final int rotation;
    public final long fileSize;
    public final int width;
    public final int height;
    public final int oriWidth;
    public final int oriHeight;

    /**
     * Copies all fourteen builder fields; the new object holds no reference to the builder.
     */
    private KvParameter(Builder builder) {
        path = builder.path;
        timeModified = builder.timeModified;
        type = builder.type;
        filePath = builder.filePath;
        startTime = builder.startTime;
        relativePath = builder.relativePath;
        fileName = builder.fileName;
        rotation = builder.rotation;
        fileSize = builder.fileSize;
        width = builder.width;
        height = builder.height;
        oriWidth = builder.oriWidth;
        oriHeight = builder.oriHeight;
        thumbnailPath = builder.thumbnailPath;
    }

    @Override
    public String toString() {
        // Path, type and the numeric fields are printed as they are, while filePath,
        // thumbnailPath, relativePath and fileName pass through LogUtils first.
        return "KvParameter{" +
            "path=" + path +
            ", timeModified=" + timeModified +
            ", type=" + type +
            ", filePath='" + LogUtils.garbleFilePath(filePath) + '\'' +
            ", thumbnailPath='" + LogUtils.garbleFilePath(thumbnailPath) + '\'' +
            ", startTime=" + startTime +
            ", relativePath='" + LogUtils.garbleFilePath(relativePath) + '\'' +
            ", fileName='" + LogUtils.garbleFileName(fileName) + '\'' +
            ", rotation=" + rotation +
            ", fileSize=" + fileSize +
            ", width=" + width +
            ", height=" + height +
            ", oriWidth=" + oriWidth +
            ", oriHeight=" + oriHeight +
            '}';
    }

    /**
     * Fields left unset keep Java defaults: 0 for numbers and null for the path and strings. A
     * bare Builder therefore gives zero sizes, not the DUMMY values of -1.
     */
    public static class Builder {
        Path path;
        long timeModified;
        int type;
        String filePath;
        String thumbnailPath;
        int startTime;
        String relativePath;
        String fileName;
        int rotation;
        long fileSize;
        int width;
        int height;
        int oriWidth;
        int oriHeight;

        public Builder() {
        }

        /**
         * Copies all fourteen fields from param. For example, new
         * Builder(p).withWidth(350).build() yields a copy of p with only the width changed.
         */
        public Builder(KvParameter param) {
            path = param.path;
            timeModified = param.timeModified;
            type = param.type;
            filePath = param.filePath;
            startTime = param.startTime;
            relativePath = param.relativePath;
            fileName = param.fileName;
            rotation = param.rotation;
            fileSize = param.fileSize;
            width = param.width;
            height = param.height;
            oriWidth = param.oriWidth;
            oriHeight = param.oriHeight;
            thumbnailPath = param.thumbnailPath;
        }

        /**
         * Setters do no checking: nulls and negative numbers are stored as given, as
         * CustomKeyConverter does with its -1 dummies.
         */
        public Builder withPath(Path path) {
            this.path = path;
            return this;
        }

        public Builder withTimeModified(long timeModified) {
            this.timeModified = timeModified;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder withThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return this;
        }

        public Builder withStartTime(int startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder withRelativePath(String relativePath) {
            this.relativePath = relativePath;
            return this;
        }

        public Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder withRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder withFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder withWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder withHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * The original width and height are stored apart from width and height; nothing here
         * derives one pair from the other.
         */
        public Builder withOriWidth(int oriWidth) {
            this.oriWidth = oriWidth;
            return this;
        }

        public Builder withOriHeight(int oriHeight) {
            this.oriHeight = oriHeight;
            return this;
        }

        /**
         * Each call creates a new instance, so one builder can produce several parameters in turn.
         */
        public KvParameter build() {
            return new KvParameter(this);
        }
    }
}
