/*
 * Resolves color state lists and drawables by resource id, with support for older Android
 * versions. On API 23 and up, getColorStateList defers to Context. Below that it tries a
 * per-context cache, then inflates the resource as XML with the support inflater and caches the
 * result, and finally falls back to ContextCompat. The cache maps each Context weakly to a
 * SparseArray of entries keyed by resource id. Each entry is tagged with the Configuration seen at
 * insert time, and every cache access is serialized on cacheLock.
 */
package app.tint2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;

import java.util.WeakHashMap;

public final class TintResources {

    /**
     * One reusable TypedValue per thread, so isColorResource can run outside cacheLock without
     * threads sharing one buffer.
     */
    public static final ThreadLocal<TypedValue> threadTypedValue = new ThreadLocal<>();

    /**
     * Weak keys let a Context be collected together with its entries. WeakHashMap is not
     * thread-safe, so every access holds cacheLock.
     */
    public static final WeakHashMap<Context, SparseArray<CacheEntry>>
            colorStateListCache = new WeakHashMap<>(0);

    public static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }

        // Returns null for plain color values and for XML that fails to parse. In those cases
        // nothing is cached and ContextCompat resolves the id.
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            putColorStateList(context, resId, csl);
            return csl;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    public static void putColorStateList(Context context, int resId,
                                         ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            // append acts like put but is fastest when ids arrive in increasing order. A second
            // entry for the same id replaces the first.
            entries.append(resId, new CacheEntry(value, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList getCachedColorStateList(Context context,
                                                         int resId) {
        synchronized (cacheLock) {
            final SparseArray<CacheEntry> entries = colorStateListCache.get(context);
            // A context with no map, or an empty map, skips straight to returning null.
            if (entries != null && entries.size() > 0) {
                final CacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // We have a CacheEntry. Before we can return it, we need to check that
                    // it is valid
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        // If it is valid, return it
                        return entry.colorStateList;
                    } else {
                        // Else we will remove it from the cache
                        entries.remove(resId);
                    }
                }
            }
        }
        // Null means absent or stale, and the caller then inflates again.
        return null;
    }

    public static TypedValue getTypedValue() {
        TypedValue tv = threadTypedValue.get();
        // Created on a thread's first call and reused after that.
        if (tv == null) {
            tv = new TypedValue();
            threadTypedValue.set(tv);
        }
        return tv;
    }

    public static ColorStateList inflateColorStateList(Context context,
                                                       int resId) {
        // A color resource holds a single value rather than an XML state list, so it is left to
        // the caller's fallback.
        if (isColorResource(context, resId)) {
            return null;
        }

        final Resources r = context.getResources();

        // getXml throws NotFoundException for a missing id. Once opened, the parser is closed in
        // finally on every path.
        final XmlResourceParser parser = r.getXml(resId);

        try {
            return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }

    public static boolean isColorResource(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // resolveRefs is true, so references are followed and an alias to a color still counts as
        // a color.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs a cached list with the Configuration in effect when it was stored, so
     * getCachedColorStateList can drop it after the configuration changes.
     */
    public static class CacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public CacheEntry(ColorStateList csl, Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }

}
