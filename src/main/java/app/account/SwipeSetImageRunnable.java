package app.account;

import android.graphics.Bitmap;

public class SwipeSetImageRunnable implements Runnable {

    public final SwipeImageLoadCallback callback;
    public final String url;
    public final Bitmap bitmap;

    public SwipeSetImageRunnable(SwipeImageLoadCallback callback, String url, Bitmap bitmap) {
        this.callback=callback;
        this.url=url;
        this.bitmap=bitmap;
    }

    @Override
    public void run() {
        // Shows the bitmap only if the view is still tagged with this URL. Otherwise the view gets
        // the default cover.
        Object tag = callback.view.getTag();
        if (tag != null && tag.equals(url)) {
            callback.view.setImageBitmap(bitmap);
        } else {
            callback.view.setImageBitmap(callback.adapter.fragment.loadDefaultBitmap());
        }
    }
}
