/*
 * Shows a full-screen login form, checks the typed credentials locally and asks LoginManager to
 * start a login whose outcome arrives later as a success or failure event on the default EventBus.
 * The success handler stores remember-me data, resets the sync setting and saves the returned
 * ticket in an Android account before leaving. The failure handler shows an error dialog and
 * re-enables the button. The registered flag makes sure each subscribe and unsubscribe happens
 * only when the state actually changes across onCreate, onResume, onStop and onDestroy.
 */
package tr.com.galvevo.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import tr.com.galvevo.TurkTelekomBulut.R;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.LoginFailResultEvent;
import tr.com.galvevo.events.LoginSuccessResultEvent;
import tr.com.galvevo.manager.LoginManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.util.SystemUtil;
import tr.com.galvevo.utils.AccountAuthenticator;

public class LoginActivity extends BaseActivity {

	/**
	 * True while this instance is subscribed to the default EventBus, so the onEvent handlers
	 * below can be called.
	 */
	private boolean registered = false;

	private Button next;

	private ProgressDialog loginProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content, so these calls
		// come before it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
		ApplicationUtil.setActivity(this);

		final EditText userNameEditText = (EditText) findViewById(R.id.username_text);
		next = (Button) findViewById(R.id.login_button);

		next.setEnabled(true);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String userName = userNameEditText.getText().toString().trim();
				final EditText userPasswordEditText = (EditText) findViewById(R.id.password_text);
				String userPassword = userPasswordEditText.getText().toString()
						.trim();
				SystemUtil.getClient();
				// Password needs at least 6 characters, user name at least 1
				if (userPassword == null
						|| userPassword.length() < 6) {
					// The password is checked first, so with user name "" and password "abc" only
					// the password toast appears.
					Toast.makeText(LoginActivity.this,
							R.string.please_fill_password, Toast.LENGTH_LONG)
							.show();
				} else if (userName == null
						|| userName.length() < 1) {
					Toast.makeText(LoginActivity.this,
							R.string.invalid_password_toast_2,
							Toast.LENGTH_LONG).show();
				} else {
					// The button is enabled again by the failure handler, onRestart or onResume, or
					// below when no login starts.
					v.setEnabled(false);
					// While the button is disabled, a second tap cannot start a parallel login.
					LoginManager.LoginOperationResult loginOperationResult = LoginManager.INSTANCE
							.login(userName, userPassword, null);
					switch (loginOperationResult) {
					case STARTED:
						// The dialog is not modal over the result: arguments are an empty title,
						// the wait message, indeterminate false and cancelable true, so the user
						// can close it while the login still runs.
						loginProgressDialog = ProgressDialog
								.show(LoginActivity.this,
										"",
										LoginActivity.this
												.getString(R.string.logging_in_please_wait),
										false, true);
						break;
					case NO_INTERNET_CONNECTION:
						// Only the password is cleared; the user name stays for another try.
						userPasswordEditText.setText("");
						Toast.makeText(
								LoginActivity.this,
								LoginActivity.this
										.getString(R.string.no_network_connection_toast),
								Toast.LENGTH_LONG).show();
						v.setEnabled(true);
						break;
					default:
						v.setEnabled(true);
						break;
					}
				}

			}

		});

	}

	/**
	 * Runs when LoginManager's login succeeds; the session's user name is read from SessionManager
	 * rather than from the form.
	 */
	public void onEvent(final LoginSuccessResultEvent loginSuccessResult) {
		Log.d("login_success_result", "Result:" + loginSuccessResult);
		CheckBox rememberMe = (CheckBox) findViewById(R.id.remember_me_box);
		// The value comes before the key in each call. Checked stores the user name and the
		// current time in milliseconds; unchecked stores "" and "-" in their place.
		if (rememberMe.isChecked()) {
			SharedPreferencesUtility.writeString(this, SessionManager.INSTANCE
					.getSession().getUsername(), "username");
			SharedPreferencesUtility.writeString(this, String
					.valueOf(Calendar.getInstance().getTimeInMillis()),
					"login_date");
		} else {
			SharedPreferencesUtility.writeString(this, "",
					"username");
			SharedPreferencesUtility.writeString(this, "-",
					"login_date");
		}

		// Every successful login resets the sync preference to its off value.
		SharedPreferencesUtility.writeString(this,
				getString(R.string.shared_sync_off),
				getString(R.string.shared_sync));

		// The result root is cast to String and used as the account password, so a non-String root
		// would throw here.
		finishAuthentication(SessionManager.INSTANCE.getSession().getUsername(), (String) loginSuccessResult.getResult().getRoot());

		// Null when the login was started by an earlier instance, before a rotation.
		if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
			loginProgressDialog.dismiss();
		}

		// When the "purpose" extra is "ShareActivity", the caller gets result code 11 and no new
		// screen opens; otherwise result 1 is set and FilesActivity starts.
		if (getIntent().getStringExtra("purpose") != null
				&& getIntent().getStringExtra("purpose").equals(
						"ShareActivity")) {
			setResult(11);
			finish();

		} else {
			setResult(1);
			startActivity(FilesActivity.class);
			finish();
		}

	}

	public void onEvent(final LoginFailResultEvent loginFailResult) {
		Log.d("login_failed_result", "Result:" + loginFailResult);
		if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
			loginProgressDialog.dismiss();
		}
		Result ticketResult = loginFailResult.getResult();
		String errorMesssage;
		final Button loginButton = (Button) findViewById(R.id.login_button);
		final EditText txtPassword = (EditText) findViewById(R.id.password_text);
		// A successful ticket result here means the credentials reached the server but login was
		// refused; code 206 maps to the activation message.
		if (ticketResult != null && ticketResult.isSuccess()) {
			if (ticketResult.getResultCode().getResultCode() == 206) {
				errorMesssage = getResources().getString(
						R.string.activation_needed);
			} else {
				errorMesssage = getResources().getString(
						R.string.wrong_password);
			}
		} else if (ticketResult != null) {
			// For example, code 401 yields the resource name "avea_sso_error_401"; getIdentifier
			// returns 0 when no such string exists, which falls back to the wrong-password text.
			String aveaSsoErrKey = "avea_sso_error_"
					+ ticketResult.getResultCode().getResultCode();

			String package_name = getPackageName();
			int id = getResources().getIdentifier(aveaSsoErrKey, "string",
					package_name);

			
			if (id > 0) {
				errorMesssage = getResources().getString(id);
			} else {
				errorMesssage = getResources().getString(
						R.string.wrong_password);
			}
		} else {
			errorMesssage = getResources().getString(R.string.wrong_password);
		}

		LayoutInflater inflater = getLayoutInflater();
		View alertContent = inflater.inflate(
				R.layout.tt_custom_alertdialog, null);

		TextView title = (TextView) alertContent
				.findViewById(R.id.avea_context_menu_title);
		title.setText(R.string.error);
		TextView message = (TextView) alertContent
				.findViewById(R.id.message_text);

		message.setText(errorMesssage);

		// The dialog uses a custom layout, so its own button, not a builder button, closes it and
		// clears the password.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(alertContent);
		builder.setCancelable(true);
		final AlertDialog alert = builder.create();

		Button positiveButton = (Button) alertContent
				.findViewById(R.id.my_positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				txtPassword.setText("");
			}
		});

		alert.show();

		// This undoes the disable done in the click handler, so another attempt can be made.
		loginButton.setEnabled(true);

	}

	/**
	 * Stores the ticket as the password of each existing account of the authenticator's type whose
	 * name equals the user name. Only when none match does it add a new account with the ticket
	 * and no extra data.
	 */
	private void finishAuthentication(String username, String ticket) {
		String ACCOUNT_TYPE = AccountAuthenticator.ACCOUNT_TYPE;
		Account myAccount = null;
	
		AccountManager am = AccountManager.get(this);
		Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
		for (int i = 0; i < accounts.length; i++) {
			if(accounts[i].name.equals(username)) {
				myAccount = accounts[i];
				am.setPassword(myAccount, ticket);
			}
		}

		if (myAccount == null) {
			myAccount = new Account(username, ACCOUNT_TYPE);		
			am.addAccountExplicitly(myAccount, ticket, null);
		}
		
	}

	public void onRestart() {
		super.onRestart();
		// Re-enables the button in case a login left it disabled before the activity was stopped.
		next.setEnabled(true);

	}

	public void onResume() {
		super.onResume();
		next.setEnabled(true);
		if (!isRegistered()) {
			EventBus.getDefault().register(this);
			setRegistered(true);
		}
	}

	/**
	 * Unsubscribes while stopped, so a result posted before onResume re-registers is not delivered
	 * to this instance.
	 */
	public void onStop() {
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		super.onStop();
	}

	public void onDestroy() {
		// After onStop has already unsubscribed, the flag is false and this step is skipped.
		if (isRegistered()) {
			EventBus.getDefault().unregister(this);
			setRegistered(false);
		}
		super.onDestroy();
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

}
