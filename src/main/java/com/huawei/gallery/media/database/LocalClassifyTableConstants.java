package com.huawei.gallery.media.database;

public class LocalClassifyTableConstants {
    public static final String COVER_FACE_BOUNDER = "cover_face_bounder";
    public static final String LOCAL_CLOUD_FACE = "local_cloud_face";
    public static final String LOCAL_FACE = "local_face";
    public static final String LOCAL_FACE_FEATURE = "local_face_feature";
    public static final String LOCAL_IMAGE_COLLECTION = "local_image_collection/*";
    public static final String LOCAL_IMAGE_COLLECTION_TABLE = "local_image_collection";
    public static final String NAMED_FACE_ALBUM = "named_album_face";

    private LocalClassifyTableConstants() {
    }
}
