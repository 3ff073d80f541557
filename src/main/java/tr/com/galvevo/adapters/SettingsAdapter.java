/*
 * Drives the settings screen as a list in which the position, not the label text, picks each row's
 * icon and action: account, contact import/export, camera sync, app version and logout. The labels
 * come from the values list, and getCount is its size. The camera sync row opens a dialog that
 * reads the current state from PhotoSynchronizer, lets the user turn sync on with a network choice
 * or off, and stores the choice through SharedPreferencesUtility with the shared_sync string.
 * Logout keeps its progress dialog in a public static field and then calls LoginManager.
 */
package tr.com.galvevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.activities.AccountActivity;
import tr.com.galvevo.activities.BaseActivity;
import tr.com.galvevo.helper.NotificationHelper;
import tr.com.galvevo.helper.PhotoSynchronizer;
import tr.com.galvevo.manager.CameraSyncManager;
import tr.com.galvevo.manager.LoginManager;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.utils.ImportExportUtility;

public class SettingsAdapter extends BaseAdapter
{
	private BaseActivity activity;
	/**
	 * Assigned when the logout row is tapped; being public and static, it is reachable outside
	 * this adapter instance.
	 */
	public static ProgressDialog logoutProgressDialog;

	private List<String> values;
	/**
	 * Holds the dialog from the latest showSyncDialog call; the OK and Cancel listeners dismiss it
	 * through this field.
	 */
	private AlertDialog syncDialog;

	public SettingsAdapter(BaseActivity settingsActivity, List<String> values)
	{
		this.setActivity(settingsActivity);
		this.setValues(values);
	}

	@Override
	public int getCount()
	{
		return values.size();
	}

	@Override
	public Object getItem(int position)
	{

		return values.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(getActivity(), R.layout.settings_row, null);

		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.settings_row_imageview);
		TextView rowText = (TextView) convertView.findViewById(R.id.settings_row_textview);
		TextView version = (TextView) convertView.findViewById(R.id.settings_row_version);
		// The view may be the version row's, recycled: it is enabled again and its version cleared.
		convertView.setEnabled(true);
		version.setText("");

		switch (position)
		{
		case 0:
			icon.setImageResource(R.drawable.tt_kullanim_bilgileri);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent myIntent = new Intent(getActivity(), AccountActivity.class);
					// Started for a result with request code 2, so the result reaches the settings
					// activity's onActivityResult with that code.
					getActivity().startActivityForResult(myIntent, 2);
				}
			});
			break;
		case 1:
			icon.setImageResource(R.drawable.tt_rehber);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ImportExportUtility.importExportContacts(getActivity());
				}
			});
			break;
		case 2:
			icon.setImageResource(R.drawable.tt_camera_sync);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSyncDialog();
				}
			});
			break;
		case 3:
			icon.setImageResource(R.drawable.tt_versiyon);

			try
			{
				// Reads the versionName of this app's own package. If the package manager cannot
				// find the package, the label stays empty.
				String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

				version.setText(versionName);

			}
			catch (PackageManager.NameNotFoundException e)
			{
				version.setText("");
			}

			// Makes the version row inert: it is disabled and has no click, long-click or touch
			// handling. This is why every row is re-enabled before the switch.
			convertView.setClickable(false);
			convertView.setFocusable(false);
			convertView.setEnabled(false);
			convertView.setLongClickable(false);
			convertView.setOnTouchListener(null);
			convertView.setOnClickListener(null);
			break;
		case 4:
			icon.setImageResource(R.drawable.tt_cikis_icon);

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Shows an indeterminate dialog with an empty title and a wait message, then
					// starts logout with a null argument.
					logoutProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.logging_out_please_wait), true);
					LoginManager.INSTANCE.logout(null);
				}
			});
			break;
		default:
			break;
		}

		rowText.setText(values.get(position));

		return convertView;
	}

	private void showSyncDialog()
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final Activity activity = getActivity();
		View view = inflater.inflate(R.layout.tt_sync_options, null);

		TextView title = (TextView) view.findViewById(R.id.avea_context_menu_title);
		title.setText(R.string.camera_sync);

		final RadioButton wifiButton = (RadioButton) view.findViewById(R.id.wifi_only);
		final RadioButton wifiAndOthers = (RadioButton) view.findViewById(R.id.wifi_plus_others);

		Button syncOkButton = (Button) view.findViewById(R.id.sync_ok_button);
		Button syncCancelButton = (Button) view.findViewById(R.id.sync_cancel_button);

		final ToggleButton onOffButton = (ToggleButton) view.findViewById(R.id.sync_control_button);

		// The stored state is compared with three string resources. A value that matches none of
		// them is shown the same as off, with the toggle unchecked.
		String currentSyncState = PhotoSynchronizer.INSTANCE.getSyncState(getActivity());

		if (currentSyncState.equals(activity.getString(R.string.shared_sync_off))) {
			onOffButton.setChecked(false);

		} else if (currentSyncState.equals(activity.getString(R.string.shared_sync_wifi))) {

			// In the wifi-only state, the toggle and the wifi_only radio are checked and both
			// radios are enabled. The wifi-and-others state below does the same with the other
			// radio.
			setChecked(onOffButton, wifiButton, true, true);
			setEnabled(wifiButton, wifiAndOthers, true, true);
		}
		else if (currentSyncState.equals(activity.getString(R.string.shared_sync_wifi_and_others))) {

			setChecked(onOffButton, wifiAndOthers, true, true);
			setEnabled(wifiButton, wifiAndOthers, true, true);

		} else {
			onOffButton.setChecked(false);
		}

		// Turning the toggle off disables both radios but keeps their checked state; OK ignores
		// the radios whenever the toggle is off.
		onOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setEnabled(wifiButton, wifiAndOthers, true, true);
				} else {
					setEnabled(wifiButton, wifiAndOthers, false, false);
				}
			}
		});

		builder.setView(view);

		// Kept in the field so the OK and Cancel listeners, which run later, can dismiss the same
		// dialog.
		syncDialog = builder.create();

		syncOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With the toggle on, the string for each checked radio is written with the
				// shared_sync string. If neither radio is checked, nothing is written and the
				// saved state is left unchanged.
				if (onOffButton.isChecked())
				{
					if (wifiButton.isChecked())
					{
						SharedPreferencesUtility.writeString(getActivity(), getActivity().getString(R.string.shared_sync_wifi), getActivity()
								.getString(R.string.shared_sync));
					}
					if (wifiAndOthers.isChecked())
					{
						SharedPreferencesUtility.writeString(getActivity(), getActivity().getString(R.string.shared_sync_wifi_and_others),
								getActivity().getString(R.string.shared_sync));
					}
				}
				else
				{
					// Turning sync off also stops CameraSyncManager and posts a stop-sync
					// notification. Turning it on only saves the choice here.
					SharedPreferencesUtility.writeString(getActivity(), getActivity().getString(R.string.shared_sync_off), getActivity().getString(
							R.string.shared_sync));

					CameraSyncManager.INSTANCE.stopSync();
					NotificationHelper.showStopSync(getActivity());
				}

				syncDialog.dismiss();
			}
		});

		syncCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				syncDialog.dismiss();
			}
		});

		syncDialog.show();
	}

	public BaseActivity getActivity()
	{
		return activity;
	}

	public void setActivity(BaseActivity activity)
	{
		this.activity = activity;
	}

	public List<String> getValues()
	{
		return values;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}

	/**
	 * Sets the enabled state of both radios in one call; each call shown passes the same value for
	 * both.
	 */
	private void setEnabled(RadioButton button1, RadioButton button2, boolean button1Value, boolean button2Value) {
		button1.setEnabled(button1Value);
		button2.setEnabled(button2Value);
	}

	/**
	 * Sets the toggle and one radio together, as the wifi and wifi-and-others branches need.
	 */
	private void setChecked(ToggleButton button1, RadioButton button2, boolean button1Value, boolean button2Value) {
		button1.setChecked(button1Value);
		button2.setChecked(button2Value);
	}
}
