/*
 * Static helpers for pictures. They create and delete media store entries, map a media store uri
 * to a file path, read the EXIF rotation and undo it, and encode bitmaps as PNG into bytes or into
 * a file in app storage. A caller can pass a path to readPictureDegree and then pass the result to
 * rotateBitmap to upright an image before saving it.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    public static String createFileName() {
        // The millisecond timestamp makes names differ between calls, although two calls in the
        // same millisecond get the same name.
        return "avatar_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Writes the bitmap as PNG into the app's files directory and returns the file's path.
     */
    public static String saveBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
        // FileOutputStream truncates any existing file with this name, so saving again under the
        // same name replaces it.
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * A new, empty media store image for the camera to write into.
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns the new row's uri, or null when the provider cannot add the row.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void deleteImage(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * The file path of a media store image, or null when the store has none.
     */
    public static String getPath(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the DATA column is absent. The
                // try-with-resources closes the cursor on every path, including this early return.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * The rotation recorded in the picture's EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL, and mirrored orientations
            // fall to the default branch, so both give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file or a bad path gives 0, which leaves the picture unrotated.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // When there is nothing to rotate, the same bitmap is returned rather than a copy.
        // Otherwise a new bitmap is returned; for example, 90 degrees turns 400x300 into 300x400.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
