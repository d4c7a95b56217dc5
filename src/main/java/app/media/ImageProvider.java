/*
 * Contract for loading an image set from a Uri and reading its count, per-index sizes and decoded
 * images.
 */
package app.media;

import android.content.ContentResolver;
import android.net.Uri;

import image.DecodedImage;

public interface ImageProvider {

    void setContentResolver(ContentResolver contentResolver);

    void loadUri(Uri uri);

    int getCount();

    int getItemWidth(int index);

    int getItemHeight(int index);

    DecodedImage getItem(int index);

}
