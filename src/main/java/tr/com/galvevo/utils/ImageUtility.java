/*
 * Decodes image files into small bitmaps in two passes. A bounds-only read measures the image,
 * sampleSize picks a power-of-two reduction from those bounds, and a second read decodes at that
 * reduction.
 */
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

		// A missing or non-image file leaves the measured sizes non-positive, so the method stops
		// here before a full decode.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		// At thumbnail size a 1024x768 image gives a sample of 4.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = sampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		return BitmapFactory.decodeFile(fileName, decodeOptions);
	}

	/**
	 * The power of two to down-sample an image of the measured size by: it halves while both sides
	 * stay at least minWidth and minHeight.
	 */
	public static int sampleSize(BitmapFactory.Options bounds, int minWidth, int minHeight) {
		int sampleSize = 1;
		// Worked example: for a 500x300 image against 96, halving gives 250/150, both at least 96,
		// so the sample becomes 2. The next check gives 125/75, and 75 is under 96, so it returns
		// 2 and the image decodes at about 250x150.
		while (bounds.outWidth / (sampleSize * 2) >= minWidth
				&& bounds.outHeight / (sampleSize * 2) >= minHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
