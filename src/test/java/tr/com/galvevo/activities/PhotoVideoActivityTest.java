/*
 * Checks the photo and video picker reached from the Files screen's add menu. Files are put into
 * the phone's media store, the grid shows them, taps tick tiles, a cloud folder is chosen, and the
 * ticked files are uploaded. Progress is read from the upload notification through
 * UploadButtonClickListener. The second test checks that ticks made in one picker screen do not
 * leak into the next one.
 */
package tr.com.galvevo.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.UploadButtonClickListener;

/** Uploading photos and videos picked in the grid. */
public class PhotoVideoActivityTest extends UploadTestBase {

	@Test
	public void theGridShowsImagesThenVideosAndTheTickedOnesAreUploaded() throws Exception {
		putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		putOnPhone("DCIM/Camera/clip.mp4", "a short film".getBytes(UTF_8), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		putOnPhone("DCIM/Camera/sky.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The Files screen stays alive under the picker, so it can be resumed after the upload
		// starts.
		ActivityController<FilesActivity> files = logInScreen(false);
		ActivityController<PhotoVideoActivity> picker = openFromAdd(files, 1, PhotoVideoActivity.class);

		// the images come first, then the videos, which carry the video mark
		GridView grid = picker.get().findViewById(R.id.photovideo_gridview);
		// Three tiles: the grid ordering puts sea.png and sky.png at indices 0 and 1, and clip.mp4
		// at index 2.
		assertEquals(3, grid.getAdapter().getCount());
		View[] tiles = new View[3];
		for (int i = 0; i < tiles.length; i++)
			tiles[i] = grid.getAdapter().getView(i, null, grid);
		assertEquals(View.INVISIBLE, tiles[1].findViewById(R.id.sample_video).getVisibility());
		assertEquals(View.VISIBLE, tiles[2].findViewById(R.id.sample_video).getVisibility());

		// a tap ticks a tile, a second tap unticks it
		tiles[0].performClick();
		// Tile 0 (sea.png) is tapped twice, so it ends unticked; sky.png and clip.mp4 end ticked.
		tiles[0].performClick();
		tiles[1].performClick();
		tiles[2].performClick();
		// An unticked tile hides its tick with GONE, while a tile with no video mark uses
		// INVISIBLE.
		assertEquals(View.GONE, tiles[0].findViewById(R.id.tick_button).getVisibility());
		assertEquals(View.VISIBLE, tiles[1].findViewById(R.id.tick_button).getVisibility());

		picker.get().findViewById(R.id.path_to_upload).performClick();
		Dialog where = dialogWith(R.id.alert_dialog_list);
		// The destination is a cloud folder opened by name inside the list dialog.
		openCloudFolder(where.getWindow().getDecorView(), "Photos");
		where.findViewById(R.id.choose).performClick();
		picker.get().findViewById(R.id.upload).performClick();
		picker.pause();
		// The picker pauses and is destroyed while Files comes back, so the upload must keep
		// running after its screen is gone.
		files.restart().resume();
		picker.stop().destroy();

		// "2/2" counts only the two ticked files.
		String done = "2/2 " + files.get().getString(R.string.file_upload_complete);
		waitFor(() -> done.equals(notificationText(UploadButtonClickListener.uploadNotificationId)));
		long photos = server.findFile(USERNAME, 0, "Photos");
		// blue.png and orange.png were already in Photos; sea.png is missing because it was
		// unticked.
		assertEquals(Arrays.asList("blue.png", "clip.mp4", "orange.png", "sky.png"), server.childNames(USERNAME, photos));
	}

	@Test
	public void aPhotoTickedInAGridLeftOpenIsNotUploadedFromTheNextGrid() throws Exception {
		putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		putOnPhone("DCIM/Camera/sky.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The Files screen is sent to the background, so the pickers below are started by hand.
		logInScreen(false).pause().stop();
		ActivityController<PhotoVideoActivity> left = Robolectric.buildActivity(PhotoVideoActivity.class).setup();
		GridView grid = left.get().findViewById(R.id.photovideo_gridview);
		// Ticks sea.png in a picker that is then stopped but never destroyed.
		grid.getAdapter().getView(0, null, grid).performClick();
		left.pause().stop();

		PhotoVideoActivity picker = Robolectric.buildActivity(PhotoVideoActivity.class).setup().get();
		GridView next = picker.findViewById(R.id.photovideo_gridview);
		next.getAdapter().getView(1, null, next).performClick();
		picker.findViewById(R.id.upload).performClick();
		// "1/1" shows that only the new tick counts.
		String done = "1/1 " + picker.getString(R.string.file_upload_complete);
		waitFor(() -> done.equals(notificationText(UploadButtonClickListener.uploadNotificationId)));
		// With no folder chosen, sky.png lands in the root folder, and sea.png from the earlier
		// grid is not there.
		assertEquals(Arrays.asList("Documents", "Photos", "readme.txt", "sky.png"), server.childNames(USERNAME, 0));
	}
}
