/*
 * Tests ImageDetailActivity, which the Files screen starts when an image in a cloud folder is
 * tapped. The test opens Photos, taps orange.png and builds the detail screen from the started
 * intent. It then waits for the image to load from the server, swipes, and checks that another
 * image of the folder is shown. The two images are told apart by their bitmap widths.
 */
package tr.com.galvevo.gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.OpenFileTest;

/** Viewing the cloud's photos. */
public class ImageDetailActivityTest extends AppTestBase {

	/** The shown image, once it has come from the server. */
	private static Bitmap shownImage(ImageDetailActivity detail) {
		// The drawable is set only once the download ends, so the helper polls for it before
		// casting to BitmapDrawable.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.imageView)).getDrawable() != null);
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	/** A quick horizontal swipe across the screen by dx pixels. */
	private static void swipe(ImageDetailActivity detail, float dx) {
		long t = SystemClock.uptimeMillis();
		// The gesture is centred on x = 200. With dx = 300 the finger moves from x = 50 to x = 350
		// at y = 300.
		float x = 200 - dx / 2;
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		// Four move events advance 75 pixels each, 10 ms apart, and the up event lands at 40 ms,
		// which makes the swipe quick.
		for (int i = 1; i <= 4; i++)
			detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, 300, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 300, 0));
	}

	@Test
	public void tappingAnImageShowsItFromTheServerAndPagesToTheFoldersOtherImages() {
		FilesActivity files = logIn(false);
		ListView list = files.findViewById(R.id.files_list);
		OpenFileTest.row(list, "Photos").performClick();
		OpenFileTest.row(list, "orange.png").performClick();
		Intent shown = nextStarted(files);
		assertEquals(ImageDetailActivity.class.getName(), shown.getComponent().getClassName());

		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, shown).setup().get();
		// The first bitmap is 12 pixels wide and the one after the swipe is 16, which shows the
		// pager moved to a different image in Photos.
		assertEquals(12, shownImage(detail).getWidth());
		swipe(detail, 300);
		assertEquals(16, shownImage(detail).getWidth());
	}
}
