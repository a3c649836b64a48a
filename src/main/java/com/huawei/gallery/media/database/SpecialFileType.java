package com.huawei.gallery.media.database;

/**
 * The type of gallery special media. FYUSE_3D : the special file is the fyuse 3D
 * file.
 */
public enum SpecialFileType {
    /**
     * FYUSE_3D maps to 11, not its ordinal, so getFileType and ordinal() differ for it.
     */
    DEFAULT(0), FYUSE_3D(11);

    private final int fileType;

    SpecialFileType(int index) {
        this.fileType = index;
    }

    /**
     * Get the special file type id.
     *
     * @return special file type id
     */
    public int getFileType() {
        return fileType;
    }
}
