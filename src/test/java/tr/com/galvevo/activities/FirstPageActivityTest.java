/*
 * Checks the first-launch licence dialog in FirstPageActivity: accepting it moves on to
 * LoginActivity and is remembered, while declining it closes the screen and brings the dialog back
 * on the next launch. The private launch helper builds the screen, runs the main looper until
 * idle, and returns the most recently shown dialog. Because that helper reads the latest dialog
 * globally, later launches in a test see the earlier dialog unless a new one is shown. A last test
 * checks the build-version comparison.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.galvevo.AppTestBase.nextStarted;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tr.com.galvevo.util.ApplicationUtil;

/** The EULA on the first launch. */
@RunWith(RobolectricTestRunner.class)
public class FirstPageActivityTest {

	private AlertDialog launch(ActivityController<FirstPageActivity> controller) {
		// setup runs create, start and resume, so the dialog is shown before the looper is
		// drained.
		controller.setup();
		// Drains posted main-thread work so that a dialog shown from a posted task is already up.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void acceptingTheEulaGoesOnToLogIn() {
		ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class);
		AlertDialog eula = launch(controller);
		assertTrue(eula.isShowing());

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());

		// The choice is kept: the next launch asks no more.
		assertTrue(launch(Robolectric.buildActivity(FirstPageActivity.class)) == eula);
		assertFalse(eula.isShowing());
	}

	@Test
	public void acceptingTheEulaOfflineOnAFreshInstallGoesOnToLogIn() {
		ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class);
		AlertDialog eula = launch(controller);
		// Removing the active network only after the dialog is up means the accept step itself
		// runs offline.
		shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
	}

	@Test
	public void decliningTheEulaClosesAndAsksAgainNextTime() {
		ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class);
		AlertDialog eula = launch(controller);
		eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button's finishing work is posted, so the looper is drained before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());

		AlertDialog again = launch(Robolectric.buildActivity(FirstPageActivity.class));
		assertTrue(again.isShowing());
		// A different object proves a new dialog was shown, so the decline was not stored.
		assertFalse(again == eula);
	}

	/** The stored build version decides whether the tables are made anew; parts compare as numbers. */
	@Test
	public void aBuildVersionWithATwoDigitPartComparesPartByPart() {
		// The result is 1 when the second version is higher: the first parts 1 and 2 already
		// decide it, so "12" is never weighed against "0".
		assertEquals(1, ApplicationUtil.compareBuildVersion("1.12", "2.0"));
		assertEquals(-1, ApplicationUtil.compareBuildVersion("2.0", "1.12"));
		// 1.10 and 1.10.0 match on 1 and 10, and the third part, present in only one of them, does
		// not make them differ.
		assertEquals(0, ApplicationUtil.compareBuildVersion("1.10", "1.10.0"));
	}
}
