/*
 * Tests ShareActivity, the screen that an ACTION_SEND from another app opens, against the test
 * server. share builds the activity from a send intent. waitForFolders waits until the screen
 * lists the cloud root's two folders. uploadInto opens a folder, presses choose and waits for the
 * screen to finish before tearing it down. The tests cover a stored login reused for a new
 * session, a second share that must not send the first file again, the login screen's result
 * handed back when no login is stored, and shares that must end without a crash.
 */
package tr.com.galvevo.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tr.com.galvevo.TurkTelekomBulut.R;

/** Uploading what another app shares into the app. */
public class ShareActivityTest extends UploadTestBase {

	/** Another app shares the file: ACTION_SEND with it as EXTRA_STREAM. */
	static ActivityController<ShareActivity> share(Uri stream, String type) {
		// The stream goes in EXTRA_STREAM and the MIME type is set on the intent, as a sharing app
		// does.
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
		// Clears earlier starts so the caller's nextStarted sees only what this share starts, such
		// as the login screen.
		dropStarted();
		return Robolectric.buildActivity(ShareActivity.class, send).setup();
	}

	/** Waits for the share screen to list the cloud's root folders. */
	static void waitForFolders(ShareActivity share) {
		// Equality rather than contains makes the wait last until the root listing holds exactly
		// the two folders.
		waitFor(() -> names((AdapterView<?>) share.findViewById(R.id.alert_dialog_list)).equals(Arrays.asList("Documents", "Photos")));
	}

	/** Opens the folder, presses upload and waits until the upload's end closes the screen. */
	static void uploadInto(ActivityController<ShareActivity> share, String folder) {
		View screen = share.get().getWindow().getDecorView();
		// A null folder uploads to the location the screen opened on. The login-screen test uses
		// this and finds the file in the root, id 0.
		if (folder != null)
			openCloudFolder(screen, folder);
		share.get().findViewById(R.id.choose).performClick();
		// Waiting for isFinishing means the upload has ended, so the server check that follows
		// sees the file.
		waitFor(() -> share.get().isFinishing());
		// The rest of the lifecycle is run, so the finished screen does not stay alive into the
		// next share.
		share.pause().stop().destroy();
	}

	@Test
	public void aShareLogsInWithTheStoredTicketAndUploadsOnlyItsOwnFileIntoTheChosenFolder() throws Exception {
		Uri photo = putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri list = putOnPhone("Download/list.txt", "bread, tea".getBytes(UTF_8), null);
		// A remember-me login followed by closing the Files screen leaves a stored login. sessions
		// records the server's count at that point.
		logInScreen(true).pause().stop().destroy();
		int sessions = server.sessionCount(USERNAME);

		ActivityController<ShareActivity> first = share(photo, "image/png");
		waitForFolders(first.get());
		// Exactly one new session shows that the share logged in by itself with the stored login,
		// without the login screen.
		assertEquals(sessions + 1, server.sessionCount(USERNAME));
		uploadInto(first, "Photos");
		// Photos already holds blue.png and orange.png, and the sorted list must now include
		// sea.png.
		assertEquals(Arrays.asList("blue.png", "orange.png", "sea.png"), server.childNames(USERNAME, server.findFile(USERNAME, 0, "Photos")));

		// a second share (a file, as file managers share) uploads its own file, not the first one again
		ActivityController<ShareActivity> second = share(list, "text/plain");
		waitForFolders(second.get());
		uploadInto(second, "Documents");
		// Documents gains only list.txt. If sea.png appeared here, the first share's file would
		// have been sent again.
		assertEquals(Arrays.asList("Empty", "list.txt", "notes.txt", "todo.txt"),
				server.childNames(USERNAME, server.findFile(USERNAME, 0, "Documents")));
	}

	@Test
	public void withoutAStoredTicketTheShareLogsInThroughTheLoginScreen() throws Exception {
		Uri photo = putOnPhone("DCIM/Camera/sea.png", PNG, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ActivityController<ShareActivity> share = share(photo, "image/png");
		// With no stored login, the first intent the share starts is LoginActivity.
		Intent login = nextStarted(share.get());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		typeLogin(screen, USERNAME, PASSWORD, false);
		waitFor(screen::isFinishing);
		// The login screen has finished, so its result is handed back to the share screen by hand,
		// with result code 11 and no data. After that the share lists the folders.
		shadowOf(share.get()).receiveResult(login, 11, null);
		waitForFolders(share.get());
		uploadInto(share, null);
		// With no folder opened the file lands in the root, beside the existing Documents, Photos
		// and readme.txt.
		assertEquals(Arrays.asList("Documents", "Photos", "readme.txt", "sea.png"), server.childNames(USERNAME, 0));
	}

	@Test
	public void aShareOfAPhotoNoLongerInTheMediaStoreOrOfTextOnlyDoesNotCrash() {
		// This test puts nothing in the media store, so row 99 names no photo. The share must
		// still start the login screen rather than crash.
		ActivityController<ShareActivity> gone = share(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99), "image/png");
		assertEquals(LoginActivity.class.getName(), nextStarted(gone.get()).getComponent().getClassName());
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at five");
		// A text-only share has no EXTRA_STREAM, and the screen must already be finishing when
		// setup returns.
		assertTrue(Robolectric.buildActivity(ShareActivity.class, text).setup().get().isFinishing());
	}
}
