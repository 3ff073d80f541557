/*
 * Starts the StubServer, points every base URL the app reads at it and registers the media and
 * contacts providers. All of this happens before the launcher activity is built, so its first
 * requests and queries reach them. The launcher activity is then found from the package manager
 * and set up through its lifecycle. The main looper is drained so that work posted during setup
 * has run before the window and any still-showing dialog are printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import providers.ContactsProvider;
import providers.MediaStoreProvider;
import server.StubServer;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.util.ServiceUtil;

/**
 * The start command's host (README): starts the storage server's stand-in on 127.0.0.1, gives the
 * phone its stand-in media and contacts stores, launches the manifest's MAIN/LAUNCHER activity as a
 * launcher does, and prints the screen that it reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		// The same base URL goes to the system properties, the Config entries and ServiceUtil, so
		// whichever of them the app reads points at the server.
		System.setProperty("nimbus.url", server.getBaseUrl());
		System.setProperty("avea.url", server.getBaseUrl());
		Config.APPLICATION_NIMBUS_URL.setValue(server.getBaseUrl());
		Config.APPLICATION_AVEA_URL.setValue(server.getBaseUrl());
		ServiceUtil.baseUrl = server.getBaseUrl();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

		Context context = RuntimeEnvironment.getApplication();
		// The package manager gives the manifest's MAIN/LAUNCHER intent; its component's class
		// name is loaded and built as an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Server stand-in: " + server.getBaseUrl());
		System.out.println("Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		server.stop();
	}

	private static void print(View view) {
		// An invisible or gone view is skipped with all its children. Any non-empty TextView,
		// buttons and edit fields included, is printed indented, and groups are walked
		// depth-first.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
