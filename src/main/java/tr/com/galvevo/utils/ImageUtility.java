package tr.com.galvevo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {

	/**
	 * Edge length in pixels that a decoded thumbnail keeps at least.
	 */
	private static final int THUMBNAIL_SIZE = 96;

	/**
	 * Decodes the image file down-sampled by a power of two to about thumbnail size. Returns null
	 * when the file cannot be decoded as an image.
	 */
	public static Bitmap decodeFile(String fileName) {
		// First pass reads only the dimensions.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		// Halves while both sides stay at least THUMBNAIL_SIZE, e.g. 1024x768 gives a sample of 4.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE
				&& options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE) {
			sampleSize *= 2;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(fileName, decodeOptions);
	}
}
