/*
 * This is the service the system binds to reach the account authenticator. The authenticator is
 * built once in onCreate, which the service lifecycle runs before any onBind.
 */
package tr.com.galvevo.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the app's AccountAuthenticator.
 */
public class AccountAuthenticatorService extends Service {

	private AccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
