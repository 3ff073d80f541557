/*
 * Prepares each Robolectric test against a local StubServer and fresh phone state, then offers
 * helpers that drive the real screens. startStandIns runs before every test. It starts the server
 * once per run and only resets it afterwards, points every URL setting at it, installs the media
 * and contacts providers, empties the SD card's files, and clears what earlier tests left on the
 * event bus, in the started-activity queue and in the local file table. The helpers build on each
 * other: logIn uses launchApp, both use nextStarted, and nextStarted rests on waitFor pumping the
 * main looper.
 */
package tr.com.galvevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.greenrobot.event.EventBus;
import org.orman.mapper.MappingSession;
import providers.ContactsProvider;
import providers.MediaStoreProvider;
import server.StubServer;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.FilesActivity;
import tr.com.galvevo.activities.FirstPageActivity;
import tr.com.galvevo.activities.LoginActivity;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.util.ServiceUtil;

/**
 * What the app's tests share: the server's stand-in on 127.0.0.1 (the app's server setting points
 * at it), the phone's stand-in stores, waiting for the tasks' threads, and logging in as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String USERNAME = "demo";
	protected static final String PASSWORD = "demo1234";

	protected static StubServer server;
	/** The phone's SD card, one folder for the whole run: StoreManager takes its folders once. */
	private static final Path SD_CARD = Paths.get("target", "sdcard").toAbsolutePath();

	@Before
	public void startStandIns() {
		// The field is static so one server serves the whole run; later tests reset its data
		// instead of starting another.
		if (server == null)
			server = StubServer.start();
		else
			server.reset();
		// Both URL settings and ServiceUtil.baseUrl are set to this run's address before any
		// screen starts. The connection manager's HTTP context is reset between tests.
		String url = server.getBaseUrl();
		Config.APPLICATION_NIMBUS_URL.setValue(url);
		Config.APPLICATION_AVEA_URL.setValue(url);
		ServiceUtil.baseUrl = url;
		ConnectionManager.getInstance().resetHttpContext();
		// Queries on the media and contacts authorities go to the test's provider classes.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// a mounted card with its Download folder, emptied of what earlier tests downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SD_CARD);
		try {
			Files.createDirectories(SD_CARD.resolve(Environment.DIRECTORY_DOWNLOADS));
			// Only files are deleted, so every folder, the Download folder included, stays in
			// place. The walk stream is closed by try-with-resources.
			try (Stream<Path> files = Files.walk(SD_CARD)) {
				files.map(Path::toFile).filter(File::isFile).forEach(File::delete);
			}
		} catch (IOException e) {
			// A setup failure becomes an AssertionError, so the test fails instead of running on a
			// half-prepared card.
			throw new AssertionError(e);
		}
		forgetEarlierScreens();
		// the phone's copy of the cloud lists, whose ids the reset server gives out again
		if (MappingSession.isSessionStarted())
			DatabaseManager.INSTANCE.deleteAllNimbusFile();
	}

	/** Screens of earlier tests are never destroyed: they leave the bus, and what they started is dropped. */
	private static void forgetEarlierScreens() {
		try {
			// EventBus keeps its subscribers in the private typesBySubscriber map, which is read
			// here by reflection.
			Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
			subscribers.setAccessible(true);
			// The keys are copied into a list first because unregister removes entries from that
			// same map during the loop. Only activities are unregistered; other subscribers of the
			// default bus stay.
			for (Object subscriber : new ArrayList<Object>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet()))
				if (subscriber instanceof Activity)
					EventBus.getDefault().unregister(subscriber);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		dropStarted();
	}

	/** Forgets the screens started so far, so that nextStarted gives only what comes after. */
	protected static void dropStarted() {
		// Each call removes one intent from the application's started queue, and the loop runs
		// until the queue gives null.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** Runs the main looper until the condition holds, while the tasks work on their threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds from now.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round first runs everything queued on the main looper, so results that worker
			// threads posted there are applied before the condition is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Fails the test once the deadline has passed without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep lets background threads finish work and post it before the next
				// round.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen that the activity started, waited for. */
	public static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda hand out the intent it polled. Polling removes the
		// intent from the queue, so each intent is taken only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Types the credentials into the login screen and presses the button. */
	protected static void typeLogin(LoginActivity login, String username, String password, boolean rememberMe) {
		((EditText) login.findViewById(R.id.username_text)).setText(username);
		((EditText) login.findViewById(R.id.password_text)).setText(password);
		((CheckBox) login.findViewById(R.id.remember_me_box)).setChecked(rememberMe);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Launches the app as the launcher does, accepts the EULA if it asks, and gives the screen it goes on to. */
	protected static Intent launchApp() {
		// Earlier starts are drained so that nextStarted returns the screen this launch goes to.
		dropStarted();
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// The check allows for a launch that shows no dialog, or one that is already gone.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		if (eula != null && eula.isShowing())
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return nextStarted(first);
	}

	/** Logs in through the login screen as the data file's user and opens the Files screen. */
	protected static FilesActivity logIn(boolean rememberMe) {
		// The login screen is built from the intent that launchApp returned, so it gets whatever
		// extras the first screen put in it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launchApp()).setup().get();
		dropStarted();
		typeLogin(login, USERNAME, PASSWORD, rememberMe);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, nextStarted(login)).setup().get();
		// the root's list has come, so that no later screen takes it for its own
		ListView list = files.findViewById(R.id.files_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return files;
	}
}
