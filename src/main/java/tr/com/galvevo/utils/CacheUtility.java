/*
 * Looks up bitmaps for file paths in one shared ImageCache, checking memory first and disk second.
 * On a miss it builds a micro video thumbnail or a decoded image and stores it under a key made
 * from the path. Every method uses the same static cache, which is built when the class
 * initializes.
 */
package tr.com.galvevo.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

import tr.com.galvevo.gallery.ImageCache;

/**
 * This version is the caching for bitmaps
 */

public class CacheUtility {

	/**
	 * Read only once, while the static fields below initialize; assigning it later does not change
	 * the directory already given to cacheParams.
	 */
	public static String CACHE_DIR_PATH = "";

	public static ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
			new File(CACHE_DIR_PATH));

	public static ImageCache cache = new ImageCache(cacheParams);

	private static String getFileKey(String fileName) {
		// Slashes become underscores so the whole path can serve as one key, e.g. "/sdcard/a.jpg"
		// gives "_sdcard_a.jpg".
		String key = fileName.replace('/', '_');
		return key;
	}

	public static Bitmap getBitmapFromCache(String fileName) {
		String key = getFileKey(fileName);

		Bitmap bitmap = cache.getBitmapFromMemCache(key);

		if (bitmap == null) {
			bitmap = cache.getBitmapFromDiskCache(key);
		}

		return bitmap;
	}

	public static Bitmap getBitmap(String fileName) {

		File myImage = new File(fileName);

		Uri uri = Uri.fromFile(myImage);

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(MimeTypeMap
				.getFileExtensionFromUrl(uri.toString()));

		String key = getFileKey(fileName);

		Bitmap bitmap = getBitmapFromCache(fileName);

		// A path whose extension maps to no MIME type is returned as null and nothing is cached
		// for it.
		if (bitmap == null && (type != null)) {
			if (type.contains("video")) {
				bitmap = ThumbnailUtils.createVideoThumbnail(fileName,
						MediaStore.Video.Thumbnails.MICRO_KIND);
			} else {
				bitmap = ImageUtility.decodeFile(fileName);
			}

			cache.addBitmapToCache(key, bitmap);
		}

		return bitmap;

	}

	public static void addThumbnailToCache(final String fileName) {
		String key = getFileKey(fileName);
		Bitmap bitmap = null;

		/* Decode again only if there is already a cached bitmap */
		if (getBitmapFromCache(fileName) != null) {
			bitmap = ImageUtility.decodeFile(fileName);

			cache.addBitmapToCache(key, bitmap);
		}
	}

}
