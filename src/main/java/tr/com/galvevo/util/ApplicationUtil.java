/*
 * Static holder of the current Activity, which screens set and code without a Context reads, plus
 * version helpers built on it and on ForceUpdate.compareVersions.
 */
package tr.com.galvevo.util;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;

import tr.com.galvevo.dtos.ForceUpdate;

/**
 * Keeps the activity on screen, which the code without a context of its own uses, and tells the
 * application's version.
 */
public class ApplicationUtil {
	/**
	 * volatile, since screens set it on the UI thread while tasks read it on worker threads.
	 */
	private static volatile Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		ApplicationUtil.activity = activity;
	}

	/**
	 * versionName of the app, or null if the package manager does not know it.
	 */
	public static String getApplicationVersion() {
		try {
			// Needs setActivity first; with no activity set, this throws instead of returning
			// null.
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 1 when buildVersion is newer than oldBuildVersion, or when there is no old one (first
	 * launch); 0 when they are the same; -1 when the old one is newer.
	 */
	public static int compareBuildVersion(String oldBuildVersion, String buildVersion) {
		// For old "1.2" and new "1.3" the first test holds and 1 comes back; equal versions fail
		// both tests and give 0.
		if (oldBuildVersion == null || ForceUpdate.compareVersions(buildVersion, oldBuildVersion)) {
			return 1;
		}
		return ForceUpdate.compareVersions(oldBuildVersion, buildVersion) ? -1 : 0;
	}
}
