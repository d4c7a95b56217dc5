/*
 * Serves decoded images by index from the ImageSource that loadUri builds through the factory,
 * keeping recent results behind soft references and recycling the oldest once more than 16 are
 * held. setContentResolver must run before loadUri, which turns the Uri into a path with that
 * resolver, and loadUri must run before getCount or getItem, which read source.
 */
package app.media;

import android.content.ContentResolver;
import android.net.Uri;

import image.DecodedImage;
import image.ImageSource;
import image.ImageSourceFactory;
import util.UriUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Implements a LRU Caching ImageProvider.
 */

public class CachedImageProvider implements ImageProvider {

    // Use factory to create image sources
    private final ImageSourceFactory factory;

    // Attributes used for caching the data
    private final HashMap<Integer, SoftReference<DecodedImage>> cache = new HashMap<>();
    /**
     * Cached indexes, oldest at the head; keys enter and leave together with cache, so the key
     * polled on eviction is present there.
     */
    private Queue<Integer> recentKeys = new LinkedList<>();
    private ContentResolver resolver;

    // The working image source
    private ImageSource source;

    public CachedImageProvider(ImageSourceFactory factory) {
        Executors.newSingleThreadExecutor();
        new ConcurrentHashMap<>();
        this.factory = factory;
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
        resolver = contentResolver;
        factory.setContentResolver(resolver);
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public DecodedImage getItem(int index) {

        // Get value from cache
        if (!cache.containsKey(index) || null == cache.get(index).get()) {
            DecodedImage decoded = source.getItem(index);
            cache.put(index, new SoftReference<DecodedImage>(decoded));
            // Removing the index first keeps it in the queue once, at the tail, when a cleared
            // entry is decoded again.
            recentKeys.remove(Integer.valueOf(index));
            recentKeys.offer(index);
            // LRU removal
            if (recentKeys.size() > 16) {
                Integer removeIndex = recentKeys.poll();
                DecodedImage removed = cache.remove(removeIndex).get();
                if (null != removed) {
                    removed.recycle();
                }
            }
            return decoded;
        }
        return cache.get(index).get();
    }

    @Override
    public int getItemWidth(int index) {
        return getItem(index).getWidth();
    }

    @Override
    public void loadUri(Uri input) {
        String uriString = UriUtil.getRealPath(resolver, input);
        source = factory.createSource(uriString);
    }

    @Override
    public int getItemHeight(int index) {
        return getItem(index).getHeight();
    }
}
