/*
 * A camera shortcut action image that uses the camera placeholder drawable and adds operation bit
 * 0x10000 to the inherited set.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.fyusion.sdk.R;

public class CameraShortcutImage extends ActionImage
{
  public CameraShortcutImage(Path path, GalleryApp application)
  {
    super(path, application, R.drawable.placeholder_camera);
  }

  public long getSupportedOperations()
  {
    return super.getSupportedOperations() | 0x10000;
  }
}
