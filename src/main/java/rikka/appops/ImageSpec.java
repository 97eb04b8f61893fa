/*
 * Immutable description of an image: its source URI, size, whether it is animated and its
 * rotation.
 */
package rikka.appops;

import android.net.Uri;

public final class ImageSpec {
  public final Uri uri;
  public final int width;
  public final int height;
  public final boolean animated;
  public final int rotation;

  @Deprecated
  public ImageSpec(Uri uri, int width, int height, boolean animated, int rotation) {
    // Only uri is checked; width, height and rotation are stored as given.
    if (uri == null) {
      throw new NullPointerException();
    }
    this.uri = uri;
    this.width = width;
    this.height = height;
    this.animated = animated;
    this.rotation = rotation;
  }
}
