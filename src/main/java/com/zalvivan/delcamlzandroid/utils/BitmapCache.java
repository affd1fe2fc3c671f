/*
 * Keeps decoded bitmaps in memory by string key, in an LruCache whose budget and entry sizes are
 * both counted in kilobytes. Adding never replaces a key that is already cached.
 */
package com.zalvivan.delcamlzandroid.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps by key (a file path or a drawable name), bounded to an eighth
 * of the heap; the least recently used bitmaps go first.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> memoryCache;

	public BitmapCache() {
		// Example: a 256 MB heap gives 262144 KB / 8 = 32768 KB of budget. A 1000x1000 ARGB_8888
		// bitmap counts 4000000 / 1024 = 3906 KB of it.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A key that is already present keeps its first bitmap. The lookup also marks that entry
		// as recently used.
		if (getBitmapFromMemCache(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}
}
