/*
 * Video capability interface exposing the clip duration in whole seconds.
 */
package com.android.gallery3d.data;

public interface IVideo {

    public int getDurationInSec();
}
