/*
 * An AutoCloseable image view exposing its size, format, planes, metadata and the underlying
 * android.media.Image.
 */
package unnamed;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();
    int getWidth();
    int getHeight();
    int getFormat();
    ImagePlane[] getPlanes();
    ImageInfo getImageInfo();
}
