/*
 * Checks how login state carries over between launches and how logging out from Settings ends it.
 * Each test logs in through AppTestBase, then relaunches the app and reads which screen the launch
 * intent targets. The server's session count, the local user record and the stored password show
 * what was kept or cleared.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.util.SharedPreferencesUtility;

/** The next launch logs in by itself when asked to; logging out from Settings. */
public class SessionTest extends AppTestBase {

	@Test
	public void rememberMeLogsInByItselfOnTheNextLaunch() {
		logIn(true);
		Intent next = launchApp();
		assertEquals(FilesActivity.class.getName(), next.getComponent().getClassName());
		// The automatic login opened a second session on the server.
		assertEquals(2, server.sessionCount(USERNAME));
	}

	@Test
	public void withoutRememberMeTheNextLaunchAsksToLogIn() {
		logIn(false);
		assertEquals(LoginActivity.class.getName(), launchApp().getComponent().getClassName());
	}

	@Test
	public void loggingOutEndsTheSessionWithOrWithoutRememberMe() {
		// Runs the same logout checks once with remember-me on and once with it off.
		for (boolean rememberMe : new boolean[] { true, false }) {
			FilesActivity files = logIn(rememberMe);
			shadowOf(files).clickMenuItem(R.id.settings);
			// Settings is started for a result, so its result code can be checked.
			Intent settingsIntent = shadowOf(files).getNextStartedActivityForResult().intent;
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
			ListView rows = (ListView) settings.findViewById(R.id.settings_list);
			// The rows are created on demand, so they are populated before a child is read by
			// index.
			shadowOf(rows).populateItems();
			// The row at index 4 is the log-out entry.
			rows.getChildAt(4).performClick();

			waitFor(settings::isFinishing);
			ShadowActivity shadow = shadowOf(settings);
			assertEquals(Activity.RESULT_OK, shadow.getResultCode());
			assertEquals(0, server.sessionCount(USERNAME));
			// Logging out removes the local user record and the stored password as well as the
			// server session.
			assertNull(DatabaseManager.INSTANCE.getUserByUsername(USERNAME));
			assertNull(SharedPreferencesUtility.getPassword(settings));
			assertEquals(LoginActivity.class.getName(), launchApp().getComponent().getClassName());
		}
	}
}
