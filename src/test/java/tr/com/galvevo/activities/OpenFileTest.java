/*
 * Drives tapping a file row on the Files screen against the test server. A tap downloads the file
 * with a progress dialog, checks its hash, and opens it in a viewer app. A second tap on a file
 * already downloaded opens it with no new download. Two helpers are shared with other tests: row
 * waits until a named row appears in a list, and installViewer registers an app that can view any
 * file type. The last test builds a fresh StoreManager with no writable storage.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.listeners.ConvertViewClickListener;
import tr.com.galvevo.manager.StoreManager;
import tr.com.galvevo.model.NimbusFile;

/** Opening a file by tapping its row. */
public class OpenFileTest extends AppTestBase {

	/** The row of the list that shows the name, once the list shows it. */
	public static View row(ListView list, String name) {
		// A one-element array lets the lambda hand back the row it found.
		View[] found = new View[1];
		// waitFor keeps polling, because the list fills its children asynchronously; each pass
		// rescans only the rows now laid out.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Rows without the name view give null and are skipped.
				TextView text = list.getChildAt(i).findViewById(R.id.files_row_textview);
				if (text != null && name.contentEquals(text.getText()))
					found[0] = list.getChildAt(i);
			}
			return found[0] != null;
		});
		// If several rows carry the name, the last one scanned is returned.
		return found[0];
	}

	/** Puts an app on the phone that views files of any type. */
	static void installViewer(Activity activity) throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
		// The package manager must know the activity before an intent filter can be attached to
		// it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit intents sent with startActivity only match filters that carry the default
		// category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("*/*");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private FilesActivity filesScreen() throws Exception {
		FilesActivity files = logIn(false);
		installViewer(files);
		// Clears the activities started while logging in, so getNextStartedActivity later returns
		// the one the tap starts.
		dropStarted();
		return files;
	}

	private static long downloadsOnServer() {
		// Counts the download events the server logged for the user.
		return server.eventActions(USERNAME).stream().filter("DOWNLOAD_FILE"::equals).count();
	}

	@Test
	public void tappingAFileDownloadsItWithProgressAndOffersTheAppsThatOpenIt() throws Exception {
		FilesActivity files = filesScreen();
		row(files.findViewById(R.id.files_list), "readme.txt").performClick();
		// The listener keeps its progress dialog in a static field, which is how the test reaches
		// it.
		ProgressDialog progress = ConvertViewClickListener.downloadProgressDialog;
		assertTrue(progress.isShowing());

		// The dialog closing marks the end of the download.
		waitFor(() -> !progress.isShowing());
		assertEquals("readme.txt " + files.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The MIME type comes from the .txt name.
		assertEquals("text/plain", view.getType());
		// The file handed to the viewer holds exactly the server's bytes.
		assertArrayEquals(server.fileBytes(server.findFile(USERNAME, 0, "readme.txt")),
				Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void aFileDownloadedBeforeOpensAtOnce() throws Exception {
		FilesActivity files = filesScreen();
		row(files.findViewById(R.id.files_list), "readme.txt").performClick();
		waitFor(() -> !ConvertViewClickListener.downloadProgressDialog.isShowing());
		Intent first = shadowOf(files).getNextStartedActivity();

		// The dialog from the first tap is kept to show below that the second tap makes none.
		ProgressDialog progress = ConvertViewClickListener.downloadProgressDialog;
		row(files.findViewById(R.id.files_list), "readme.txt").performClick();
		Intent again = shadowOf(files).getNextStartedActivity();
		assertEquals(first.getData(), again.getData());
		assertEquals("This file was downloaded before. It is at: " + StoreManager.INSTANCE.getDownloadPath().getAbsolutePath()
				+ File.separator + "readme.txt", ShadowToast.getTextOfLatestToast());
		// The same object means no new progress dialog was made for the second tap.
		assertTrue(progress == ConvertViewClickListener.downloadProgressDialog);
		// The server logged one download for the two taps.
		assertEquals(1, downloadsOnServer());
	}

	@Test
	public void aFileWhoseHashDoesNotMatchIsNotOpenedAndTheScreenSaysSo() throws Exception {
		FilesActivity files = filesScreen();
		// the bytes change under the hash that the server gives, as a damaged copy would
		server.fileBytes(server.findFile(USERNAME, 0, "readme.txt"))[0] = 'w';
		row(files.findViewById(R.id.files_list), "readme.txt").performClick();

		String failed = "readme.txt " + files.getString(R.string.download_fail);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// A file that fails the hash check is never passed to a viewer.
		assertNull(shadowOf(files).getNextStartedActivity());
	}

	@Test
	public void withNoCardToWriteOnNoFileCountsAsDownloaded() throws Exception {
		// the phone's storage is not mounted, and no other card can be written on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The constructor is private, so reflection is used to build a manager that reads the
		// unmounted state now set, not the shared INSTANCE made earlier.
		Constructor<StoreManager> create = StoreManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		StoreManager noCard = create.newInstance();
		assertNull(noCard.getDownloadPath());
		// With no download path, isUpdated answers true, so the file is treated as not yet
		// downloaded.
		assertTrue(noCard.isUpdated(new NimbusFile(1, "readme.txt", 0)));
	}
}
