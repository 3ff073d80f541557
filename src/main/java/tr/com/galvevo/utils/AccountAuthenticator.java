/*
 * Registers the app's account type with Android's account framework, but every callback here
 * returns null. The account manager reaches this authenticator only through the binder that
 * AccountAuthenticatorService hands out. Nothing in this class reads or stores credentials.
 */
package tr.com.galvevo.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's account type. Accounts are added by LoginActivity itself, with the
 * login ticket as password, so the authenticator offers no operations of its own.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * The app's package name; the start screens set it again from the running package.
	 */
	public static String ACCOUNT_TYPE = "tr.com.galvevo.TurkTelekomBulut";

	/**
	 * The context goes only to the framework base class, which builds the binder that getIBinder
	 * later returns.
	 */
	public AccountAuthenticator(Context context) {
		super(context);
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Every callback below returns null and never touches its response object. So no request
		// made through the account manager gets data back from this class.
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
			throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
			throws NetworkErrorException {
		return null;
	}
}
