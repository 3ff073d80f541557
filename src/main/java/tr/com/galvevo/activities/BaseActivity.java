/*
 * Adds startActivity overloads that take a class, build an explicit Intent to it and hand it to
 * Activity.startActivity. The started screen reads the value back with getStringExtra and the same
 * key.
 */
package tr.com.galvevo.activities;

import android.app.Activity;
import android.content.Intent;

/**
 * Common base of the screens. The startActivity shortcuts open another screen and leave this one
 * running; callers that want to close it call finish() themselves.
 */
public class BaseActivity extends Activity {

	public void startActivity(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	/**
	 * The value is passed to the started screen as a string extra under the given key.
	 */
	public void startActivity(Class<?> activityClass, String key, String value) {
		Intent intent = new Intent(this, activityClass);
		intent.putExtra(key, value);
		startActivity(intent);
	}
}
