/*
 * Receives downloaded cover bytes for a song row, decodes them and posts a SetImageRunnable to the
 * UI thread. That runnable applies the bitmap to the stored ImageView only while the view still
 * carries the same URL.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.network.HttpCallback;

public class ImageLoadCallback extends HttpCallback {

    public final SongListFragment.SongAdapter adapter;
    public final ImageView view;

    public ImageLoadCallback(SongListFragment.SongAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onSuccess(String url, byte[] data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // If getActivity() returns null, the exception is caught and printed and the cover is
            // left as it was.
            adapter.fragment.getActivity().runOnUiThread(new SetImageRunnable(ImageLoadCallback.this, url, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
