/*
 * Keeps decoded bitmaps for reuse under string keys. addBitmapToCache writes each bitmap to memory
 * and, once per key, to a compressed file. getBitmapFromMemCache is the fast look-up, and
 * getBitmapFromDiskCache falls back to the file and puts a hit back into memory. Both disk paths
 * go through getDiskFile under diskCacheLock, so a read never sees a file that another thread is
 * still writing.
 */
package tr.com.galvevo.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap cache in two levels: a memory LruCache sized in kilobytes, and one file per key in the
 * disk cache directory. The disk level is left out while the directory cannot be made, for example
 * the empty path that CacheUtility starts with.
 */
public class ImageCache {

	/**
	 * Settings of an ImageCache: the disk directory and the memory budget.
	 */
	public static class ImageCacheParams {
		public File diskCacheDir;
		/** Memory cache size in kilobytes; an eighth of the heap the VM may use. */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		public int compressQuality = 70;

		public ImageCacheParams(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}
	}

	private ImageCacheParams cacheParams;
	private LruCache<String, Bitmap> memoryCache;
	private final Object diskCacheLock = new Object();

	public ImageCache(ImageCacheParams cacheParams) {
		this.cacheParams = cacheParams;
		// The budget and the sizes are both in kilobytes. With a 64 MB heap limit the cache holds
		// 8192 KB, and a 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) counts as 3906.
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1, so even a tiny bitmap counts against the budget.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Stores the bitmap in memory and on disk. A null key or bitmap stores nothing.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null)
			return;

		memoryCache.put(key, bitmap);

		// The lock covers the existence check and the write together, so two threads adding one
		// key cannot both open the file.
		synchronized (diskCacheLock) {
			File file = getDiskFile(key);
			// An existing file is kept: a second bitmap under the same key replaces the memory
			// entry but not the one on disk.
			if (file == null || file.exists())
				return;

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(cacheParams.compressFormat, cacheParams.compressQuality, out);
			} catch (IOException e) {
				Log.e("ImageCache", "addBitmapToCache - " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	/**
	 * Decodes the key's file from the disk cache; a hit is put into the memory cache too. Returns
	 * null on a miss.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bitmap = null;
		synchronized (diskCacheLock) {
			File file = getDiskFile(key);
			if (file != null && file.exists())
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// The memory put happens outside the lock, since LruCache synchronizes its own operations.
		if (bitmap != null)
			memoryCache.put(key, bitmap);
		return bitmap;
	}

	/**
	 * The key's file in the disk cache directory, or null while there is no usable directory.
	 */
	private File getDiskFile(String key) {
		File dir = cacheParams.diskCacheDir;
		// A null or empty path turns the disk level off; every disk method then acts as a miss or
		// does nothing.
		if (dir == null || dir.getPath().length() == 0)
			return null;
		// The directory is made on first use, so one removed at run time is made again; when
		// mkdirs fails the key is treated as a miss.
		if (!dir.isDirectory() && !dir.mkdirs())
			return null;
		return new File(dir, key);
	}
}
