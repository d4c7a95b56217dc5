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
        // Applies the bitmap only while the view's tag still equals this URL. A view tagged for
        // another URL is left alone; an untagged one gets the default cover.
        Object tag = callback.view.getTag();
        if (tag != null && tag.equals(url)) {
            callback.view.setImageBitmap(bitmap);
        } else if (tag == null) {
            callback.view.setImageBitmap(callback.adapter.fragment.loadDefaultBitmap());
        }
    }
}
