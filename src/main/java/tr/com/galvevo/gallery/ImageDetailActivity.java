/*
 * Shows one remote image at a time at full screen. showImage swaps in a fresh page and starts an
 * ImageLoadTask for it. The task downloads the bytes through the shared ConnectionManager on a
 * worker thread, decodes them near screen size, and sets them on that page's ImageView on the UI
 * thread. Touch events pass through a GestureDetector before the views, and its fling handler
 * calls showImage with the next or previous index. currentIndex is the only state kept between
 * pages.
 */
package tr.com.galvevo.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.connection.NimbusHttpConnection;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.util.ServiceUtil;
import tr.com.galvevo.utils.ImageUtility;

/**
 * Full-screen viewer of the cloud images listed in Images.imageUrls. It opens on the index given
 * in the "extra_image" extra; a horizontal swipe pages to the next or previous image of the list.
 * Each image is fetched from the server with the session's cookies.
 */
public class ImageDetailActivity extends Activity {
	public static final String EXTRA_IMAGE = "extra_image";

	private ViewGroup pager;
	private GestureDetector gestureDetector;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window settings come before setContentView, since Android refuses a window feature
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		pager = (ViewGroup) findViewById(R.id.pager);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling pages: to the left shows the next image.
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				// For example, velocityX -1500 with velocityY 200 goes to currentIndex + 1. At
				// either end of the list showImage ignores the index, yet the fling is still
				// reported as handled.
				if (velocityX < 0)
					showImage(currentIndex + 1);
				else
					showImage(currentIndex - 1);
				return true;
			}
		});

		// Without the extra the viewer opens on the first image; an out-of-range index leaves the
		// pager empty.
		showImage(getIntent().getIntExtra(EXTRA_IMAGE, 0));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the views do, and its result is ignored so the
		// children still get normal dispatch; that lets a swipe work over the ImageView.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Replaces the page with the image at the position and starts fetching it. A position outside
	 * the list leaves the current page as it is.
	 */
	public void showImage(int position) {
		if (position < 0 || position >= Images.imageUrls.length)
			return;

		currentIndex = position;
		// Only one page exists at a time. A task still loading for an earlier page keeps its own
		// page reference and fills that detached view, not this one.
		pager.removeAllViews();
		View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, pager, false);
		pager.addView(page);

		new ImageLoadTask(page).execute(Images.imageUrls[position]);
	}

	/**
	 * Fetches one image (a path relative to the service address) and shows it on its page.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private View page;

		ImageLoadTask(View page) {
			this.page = page;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// For a list entry such as "photos/a.jpg", the request goes to ServiceUtil.baseUrl
			// followed by "/photos/a.jpg".
			return loadImage(ServiceUtil.baseUrl + "/" + urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the UI thread; the spinner is hidden on success and failure alike.
			page.findViewById(android.R.id.progress).setVisibility(View.GONE);
			if (bitmap == null) {
				Toast.makeText(ImageDetailActivity.this, getString(R.string.image_show_fail), Toast.LENGTH_LONG).show();
			} else {
				((ImageView) page.findViewById(R.id.imageView)).setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * The image at the url, down-sampled to about the screen size, or null when it cannot be
	 * fetched or decoded.
	 */
	private Bitmap loadImage(String url) {
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		NimbusHttpConnection connection = null;
		try {
			connection = connectionManager.getHttpConnection();
			HttpResponse httpResponse = connection.makeHttpGetRequest(url, null, null);
			InputStream inputStream = connection.getResponseStream(httpResponse);
			if (inputStream == null) {
				// Not 200: the body is read away so the pooled connection is freed.
				EntityUtils.consumeQuietly(httpResponse.getEntity());
				return null;
			}

			// The whole body is buffered because decodeForScreen decodes the bytes twice, first
			// for bounds and then for pixels, which a network stream could not replay.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int numRead;
			while ((numRead = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, numRead);
			}
			inputStream.close();

			return decodeForScreen(bytes.toByteArray());
		} catch (Exception e) {
			Log.e("ImageDetailActivity", "image download failed: " + e);
			return null;
		} finally {
			connectionManager.releaseHttpConnection(connection);
		}
	}

	private Bitmap decodeForScreen(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and returns no bitmap, so no pixel memory is
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// The image stays at least as large as the screen on both sides.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// A fresh Options object, so inJustDecodeBounds is false here; an inSampleSize of 2
		// decodes a 4000x3000 image as 2000x1500.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = ImageUtility.sampleSize(options, metrics.widthPixels, metrics.heightPixels);
		return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	}
}
