package com.android.gallery3d.data.datainterface;

/**
 * A set made of a cluster of the classification, such as the photos of one person.
 */
public interface ClusterGroup {
    /**
     * The id of the cluster, the group tag of the person.
     */
    String getGroupId();
}
