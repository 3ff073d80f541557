/*
 * Collects a new email address twice plus the current password, checks them locally, and asks
 * UserManager to change the email. A request that starts opens a progress dialog, and the outcome
 * arrives later as a ChangeEmailEvent through the default EventBus, which closes the dialog and
 * either finishes the screen or reports the error. The activity is subscribed only between
 * onCreate or onResume and onStop, so a reply posted while it is stopped is not delivered here.
 * The registered flag keeps register and unregister calls paired across these callbacks.
 */
package tr.com.galvevo.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.dtos.ResultCode;
import tr.com.galvevo.events.ChangeEmailEvent;
import tr.com.galvevo.manager.UserManager;
import tr.com.galvevo.manager.UserManager.UserOperationResult;

public class ChangeEmailActivity extends BaseActivity {

	/**
	 * Set only when a request reports STARTED and cleared from screen by onEvent or onDestroy, so
	 * it may still be null when either runs.
	 */
	private ProgressDialog changeEmailDialog;
	/**
	 * Mirrors whether this instance is on the EventBus, so the lifecycle callbacks never register
	 * it twice or unregister it when it is absent.
	 */
	private boolean registered = false;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_change);
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button changeEmailButton = (Button) findViewById(R.id.change_email_button);
		changeEmailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText changeEmailNewEmail = (EditText) findViewById(R.id.new_email_edit_text);
				EditText changeEmailNewEmailAgain = (EditText) findViewById(R.id.new_email_again_edit_text);
				EditText changeEmailPass = (EditText) findViewById(R.id.password_edit_text);

				// Inputs are trimmed first, so surrounding spaces count neither toward the length
				// limits nor in the equality check.
				String newEmail = changeEmailNewEmail.getText().toString().trim();
				String newEmailAgain = changeEmailNewEmailAgain.getText()
						.toString().trim();
				String password = changeEmailPass.getText().toString().trim();
				int newEmailLength = newEmail.length();
				int newEmailAgainLength = newEmailAgain.length();
				int passwordLength = password.length();
				if (newEmailLength >= 6 && newEmailLength <= 30
						&& newEmailAgainLength >= 6
						&& newEmailAgainLength <= 30) {
					if (passwordLength >= 6 && passwordLength <= 30) {
						if (newEmail.equals(newEmailAgain)) {
							changeEmail(password, newEmail);
						} else {
							Toast.makeText(ChangeEmailActivity.this,
									R.string.email_doesnt_match,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChangeEmailActivity.this,
								R.string.invalid_password_toast_2,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChangeEmailActivity.this,
							R.string.invalid_email_toast_2, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void changeEmail(String currentPassword, String newEmail) {
		// The manager's return value only says whether the request could be sent, and the actual
		// result comes back later through onEvent.
		UserOperationResult result = UserManager.INSTANCE.changeEmail(
				currentPassword, newEmail);
		switch (result) {
		case STARTED:
			// The arguments false and true make the dialog determinate and cancelable, so the user
			// can dismiss it while the request still runs.
			changeEmailDialog = ProgressDialog.show(ChangeEmailActivity.this,
					"", getString(R.string.email_change_progress), false, true);
			break;
		case WAITING:
			Toast.makeText(ChangeEmailActivity.this,
					R.string.loading_please_wait, Toast.LENGTH_LONG).show();
			break;
		case NO_INTERNET_CONNECTION:
			Toast.makeText(ChangeEmailActivity.this,
					getString(R.string.no_network_connection_toast),
					Toast.LENGTH_LONG).show();
			break;
		// Any other state is ignored, so the screen gives no feedback for it.
		default:
			break;
		}
	}

	/**
	 * EventBus picks this method by its name and its ChangeEmailEvent parameter.
	 */
	public void onEvent(ChangeEmailEvent changeEmailEvent) {
		Log.i("change_email_event", "Result : " + changeEmailEvent);
		if (changeEmailDialog != null && changeEmailDialog.isShowing()) {
			changeEmailDialog.dismiss();
		}
		Result r = changeEmailEvent.getResult();
		// A missing Result is treated as failure, while a present but unsuccessful one shows the
		// server's user message from its ResultCode.
		if (r != null) {
			if (r.isSuccess()) {
				Toast.makeText(ChangeEmailActivity.this,
						R.string.email_change_success, Toast.LENGTH_LONG)
						.show();

				finish();

			} else {
				ResultCode code = r.getResultCode();
				Toast.makeText(ChangeEmailActivity.this,
						code.getUserMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(ChangeEmailActivity.this,
					R.string.email_change_failure, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("CHANGE EMAIL ACTIVITY", "RESTART");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the subscription dropped in onStop, since onCreate does not run again when the
		// activity comes back from stopped.
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		Log.i("CHANGE EMAIL ACTIVITY", "RESUMED");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("CHANGE EMAIL ACTIVITY", "STOPED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		// The reply of a request still running is no longer heard, so its dialog goes now.
		if (changeEmailDialog != null && changeEmailDialog.isShowing()) {
			changeEmailDialog.dismiss();
		}
		Log.i("CHANGE EMAIL ACTIVITY", "DESTROYED!");
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
