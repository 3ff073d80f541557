/*
 * Lets the user change their password by entering the current one and the new one twice, then
 * sends the request through UserManager. A request that starts opens a progress dialog, and the
 * outcome later arrives as a ChangePasswordEvent on the default EventBus. On success the stored
 * password of the matching Android account and the cached username are cleared before the screen
 * closes. The activity is subscribed only between onCreate or onResume and onStop, and the
 * registered flag keeps the EventBus register and unregister calls paired.
 */
package tr.com.galvevo.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import tr.com.galvevo.events.ChangePasswordEvent;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.manager.UserManager;
import tr.com.galvevo.manager.UserManager.UserOperationResult;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.utils.AccountAuthenticator;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Stays null until a request reports STARTED, and onEvent and onDestroy both check this before
	 * dismissing.
	 */
	private ProgressDialog changePasswordDialog;
	/**
	 * Tracks EventBus membership so that onCreate and onResume do not register twice and onStop
	 * and onDestroy do not unregister twice.
	 */
	private boolean registered = false;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_change);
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
		Button changePass = (Button) findViewById(R.id.change_password_button);
		changePass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText changePassOldPass = (EditText) findViewById(R.id.current_password_edit_text);
				EditText changePassNewPass = (EditText) findViewById(R.id.new_password_edit_text);
				EditText changePassNewPassAgain = (EditText) findViewById(R.id.new_password_again_edit_text);
				// Each field is trimmed, so a password typed with surrounding spaces is sent
				// without them.
				String oldPass = changePassOldPass.getText().toString().trim();
				String newPass = changePassNewPass.getText().toString().trim();
				String newPassAgain = changePassNewPassAgain.getText()
						.toString().trim();
				int oldPassLength = oldPass.length();
				int newPassLength = newPass.length();
				int newPassAgainLength = newPassAgain.length();
				// Each field must hold 1 to 30 characters after trimming, with the current
				// password checked first. An empty current password gets the wrong password toast,
				// and a bad length in either new field gets the same invalid password toast. For
				// example, a 31-character new password fails at the second check, before the two
				// new values are compared.
				if (oldPassLength > 0 && oldPassLength <= 30) {
					if (newPassLength > 0 && newPassLength <= 30) {
						if (newPassAgainLength > 0 && newPassAgainLength <= 30) {
							if (newPass.equals(newPassAgain)) {
								changePassword(oldPass, newPass);
							} else {
								Toast.makeText(
										ChangePasswordActivity.this,
										getResources().getString(
												R.string.pass_doesnt_match),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									ChangePasswordActivity.this,
									getResources().getString(
											R.string.invalid_password_toast_3),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								ChangePasswordActivity.this,
								getResources().getString(
										R.string.invalid_password_toast_3),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							ChangePasswordActivity.this,
							getResources().getString(R.string.wrong_pass_enter),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void changePassword(String currentPassword, String newPassword) {
		// The returned state only tells whether the request went out, and the result itself comes
		// later in onEvent.
		UserOperationResult result = UserManager.INSTANCE.changePassword(
				currentPassword, newPassword);
		switch (result) {
		case STARTED:
			// The title is empty, and the dialog is determinate and cancelable, so the user can
			// close it before the reply.
			changePasswordDialog = ProgressDialog.show(
					ChangePasswordActivity.this, "",
					getString(R.string.change_password_progress), false, true);
			break;
		case WAITING:
			Toast.makeText(ChangePasswordActivity.this,
					R.string.loading_please_wait, Toast.LENGTH_LONG).show();
			break;
		case NO_INTERNET_CONNECTION:
			Toast.makeText(ChangePasswordActivity.this,
					getString(R.string.no_network_connection_toast),
					Toast.LENGTH_LONG).show();
			break;
		// Other states leave the screen unchanged and show no message.
		default:
			break;
		}
	}

	/**
	 * EventBus calls this by its name and ChangePasswordEvent parameter, on a successful or failed
	 * request alike.
	 */
	public void onEvent(ChangePasswordEvent changePasswordEvent) {
		Log.i("change_password_event", "Result : " + changePasswordEvent);
		if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
			changePasswordDialog.dismiss();
		}
		Result r = changePasswordEvent.getResult();
		if (r != null) {
			if (r.isSuccess()) {
				Toast.makeText(
						ChangePasswordActivity.this,
						getResources().getString(R.string.pass_change_success),
						Toast.LENGTH_LONG).show();
				// The Account is built from the current session's username and the app's account
				// type, so this step needs a logged-in session. Clearing its password drops the
				// old secret that AccountManager holds for that account.
				AccountManager am = AccountManager.get(this);
				Account account = new Account(SessionManager.INSTANCE
						.getClient().getUser().getUsername(),
						AccountAuthenticator.ACCOUNT_TYPE);
				am.clearPassword(account);
				
				//remove last username from cache 
				SharedPreferencesUtility.removeString(this,"username");
				
				finish();

			} else {
				ResultCode code = r.getResultCode();
				Toast.makeText(ChangePasswordActivity.this,
						code.getUserMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			// A null Result means no server answer reached the event, so a generic failure message
			// is shown instead of a ResultCode message.
			Toast.makeText(
					ChangePasswordActivity.this,
					getResources().getString(R.string.pass_change_failure),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("CHANGE PASSWORD ACTIVITY", "RESTART");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-subscribes after onStop, because coming back to the foreground goes through onResume
		// but not onCreate.
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		Log.i("CHANGE PASSWORD ACTIVITY", "RESUMED");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unsubscribing here means a reply that arrives while the screen is hidden is never
		// handled by this activity, and its dialog stays until onDestroy.
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		Log.i("CHANGE PASSWORD ACTIVITY", "STOPED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		// The reply of a request still running is no longer heard, so its dialog goes now.
		if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
			changePasswordDialog.dismiss();
		}
		Log.i("CHANGE PASSWORD ACTIVITY", "DESTROYED!");
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
