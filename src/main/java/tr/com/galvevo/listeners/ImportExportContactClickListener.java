/*
 * Closes the shared ImportExportUtility menu first, then runs the contact backup for option 0 or
 * the contact import for option 1; any other value only closes the menu.
 */
package tr.com.galvevo.listeners;

import android.app.Activity;
import android.view.View;

import tr.com.galvevo.utils.ImportExportUtility;

public class ImportExportContactClickListener implements View.OnClickListener {

	public int which;
	public Activity activity;

	public ImportExportContactClickListener(Activity activity, int which) {
		this.activity = activity;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		ImportExportUtility.importExportMenu.dismiss();
		switch (which) {
		case 0:
			ImportExportUtility.backupContacts(activity);
			break;
		case 1:
			ImportExportUtility.importContacts(activity);
			break;

		}
		
	}

}
