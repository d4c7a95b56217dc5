/*
 * Receives downloaded cover bytes for a swipe-list row, decodes them and posts a
 * SwipeSetImageRunnable to the UI thread. That runnable applies the bitmap only while the cover
 * view's tag still equals the URL.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.network.HttpCallback;

public class SwipeImageLoadCallback extends HttpCallback {

    public final SwipeSongListFragment.SwipeSongAdapter adapter;
    public final ImageView view;

    public SwipeImageLoadCallback(SwipeSongListFragment.SwipeSongAdapter adapter, ImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onSuccess(String url, byte[] data) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // If getActivity() returns null, the exception is caught and printed and the cover
            // stays unchanged.
            adapter.fragment.getActivity().runOnUiThread(new SwipeSetImageRunnable(SwipeImageLoadCallback.this, url, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
