package com.dalteza.fusionapplication.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In memory cache for images from the network
 */
public class BitmapLruCache
        extends LruCache<String, Bitmap>
implements ImageLoader.ImageCache
{
    public BitmapLruCache()
    {
        this(defaultCacheSize());
    }

    public static int defaultCacheSize()
    {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes to match sizeOf.
        final int maxMemory;

        // For example, a 256 MiB heap gives 262144 KB, so the cache gets 32768 KB.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this cache
        final int cacheSize;
        cacheSize = maxMemory / 8;

        return cacheSize;
    }

    /**
     * The size must be in kilobytes to match sizeOf. LruCache rejects a size of 0 or less.
     */
    public BitmapLruCache(int sizeInKiloBytes)
    {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key,
                         Bitmap bitmap)
    {
        // The cache size will be measured in kilobytes rather than number of items
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        // Entries are keyed by image URL.
        return get(url);
    }

    @Override
    public void putBitmap(String url,
                         Bitmap bitmap)
    {
        put(url, bitmap);
    }
}
