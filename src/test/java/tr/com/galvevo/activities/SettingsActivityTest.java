/*
 * Tests the settings screen under Robolectric. openSettings logs in, picks Settings from the Files
 * screen's popup menu, and builds SettingsActivity from the intent that pick started. The tests
 * then drive the screen's list rows. The camera-sync test moves the sync dialog through several
 * choices: sync turned on with Wi-Fi and others, then Wi-Fi only, then off, then a cancel. On each
 * reopen it checks that the dialog shows the last confirmed choice, and at the end that the stored
 * preference holds the off value. The version test reads the version row, then the logout row
 * drawn into that row's recycled view.
 */
package tr.com.galvevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.util.SharedPreferencesUtility;

/** The settings screen keeps the camera-sync choice and shows the app's version. */
public class SettingsActivityTest extends AppTestBase {

	/** What the action starts from the screen, without what was started before it. */
	static Intent starts(Activity screen, Runnable action) {
		// Earlier starts are dropped first, so nextStarted can only return the intent this action
		// causes, not for example the Files screen that the login started.
		dropStarted();
		action.run();
		return nextStarted(screen);
	}

	/** Logs in and opens Settings from the Files screen's menu button. */
	static SettingsActivity openSettings(boolean rememberMe) {
		FilesActivity files = logIn(rememberMe);
		// The popup's click listener is called through its shadow with the settings item, so no
		// view for the menu item is needed.
		Intent intent = starts(files, () -> {
			files.findViewById(R.id.menu_button).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
		});
		// Checks that the settings item really starts SettingsActivity before building the screen
		// from that intent.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the list rows exist when the caller looks them
		// up.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Opens the camera-sync row's dialog and gives it with what it shows: on, Wi-Fi only, Wi-Fi and others. */
	private static AlertDialog openSync(SettingsActivity settings, boolean on, boolean wifi, boolean others) {
		((ListView) settings.findViewById(R.id.settings_list)).getChildAt(2).performClick();
		// Clicking the row at index 2 of the settings list opens the camera-sync dialog.
		// Robolectric records the newest alert dialog, which is the one this click showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(on, button(dialog, R.id.sync_control_button).isChecked());
		// The Wi-Fi only choice is enabled exactly when the sync toggle is on. With sync off the
		// choices' checked state is not compared.
		assertEquals(on, button(dialog, R.id.wifi_only).isEnabled());
		if (on) {
			assertEquals(wifi, button(dialog, R.id.wifi_only).isChecked());
			assertEquals(others, button(dialog, R.id.wifi_plus_others).isChecked());
		}
		return dialog;
	}

	/**
	 * Casting to CompoundButton lets one helper serve the toggle and both choice buttons, since
	 * all of them have isChecked and performClick.
	 */
	private static CompoundButton button(AlertDialog dialog, int id) {
		return (CompoundButton) dialog.findViewById(id);
	}

	@Test
	public void theCameraSyncChoiceIsKeptAndShownWhenReopened() {
		SettingsActivity settings = openSettings(false);
		AlertDialog dialog = openSync(settings, false, false, false);
		// Turning sync on, picking Wi-Fi and others and pressing OK must close the dialog and keep
		// that choice, as the reopen checks with (true, false, true).
		button(dialog, R.id.sync_control_button).performClick();
		button(dialog, R.id.wifi_plus_others).performClick();
		dialog.findViewById(R.id.sync_ok_button).performClick();
		assertFalse(dialog.isShowing());

		dialog = openSync(settings, true, false, true);
		// Picking Wi-Fi only must clear the others choice, as the next reopen expects with (true,
		// true, false).
		button(dialog, R.id.wifi_only).performClick();
		dialog.findViewById(R.id.sync_ok_button).performClick();

		dialog = openSync(settings, true, true, false);
		// Turning sync off and confirming leaves the choices disabled on the next open.
		button(dialog, R.id.sync_control_button).performClick();
		dialog.findViewById(R.id.sync_ok_button).performClick();

		dialog = openSync(settings, false, false, false);
		// Cancel must close the dialog without saving, so the preference still holds the off value
		// that the previous OK stored.
		dialog.findViewById(R.id.sync_cancel_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(settings.getString(R.string.shared_sync_off),
				SharedPreferencesUtility.getString(settings, settings.getString(R.string.shared_sync)));
	}

	@Test
	public void theVersionRowShowsTheVersionName() throws Exception {
		SettingsActivity settings = openSettings(false);
		// Row 3 of the list is the version row. Its text is compared with the package manager's
		// versionName for this package.
		TextView version = ((ListView) settings.findViewById(R.id.settings_list)).getChildAt(3).findViewById(R.id.settings_row_version);
		assertEquals(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName, version.getText().toString());
		// The literal value is checked as well, so a change to the build's versionName also shows
		// up here.
		assertEquals("1.0", version.getText().toString());

		// the logout row, drawn in the version row's recycled view, can be tapped and shows no version
		ListView list = settings.findViewById(R.id.settings_list);
		// getView(3) with no view to reuse draws the version row. Passing that view to getView(4)
		// makes the adapter draw the logout row into it, so the enabled state and text the version
		// row set must be reset.
		View logout = list.getAdapter().getView(4, list.getAdapter().getView(3, null, list), list);
		assertTrue(logout.isEnabled());
		assertEquals("", ((TextView) logout.findViewById(R.id.settings_row_version)).getText().toString());
	}
}
