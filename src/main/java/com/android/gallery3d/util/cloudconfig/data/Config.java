package com.android.gallery3d.util.cloudconfig.data;

/**
 * A config on the server: its type (0 a file), the file, and its entity tag.
 */
public class Config {
    private int type;

    private FileInfo file;

    private String entityTag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FileInfo getFile() {
        return file;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    public String getEntityTag() {
        return entityTag;
    }

    public void setEntityTag(String entityTag) {
        this.entityTag = entityTag;
    }
}
