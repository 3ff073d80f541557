package tr.com.galvevo.utils;

import android.os.Environment;

import java.io.File;

public class EnvironmentUtility {
	/**
	 * Read-only media reports a different state, so true means mounted for writing.
	 */
	public static boolean isSdcardMountedAndWritable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns the first writable entry under /mnt whose name contains "sdcard", skipping primary
	 * external storage. Returns null when nothing matches or the listing fails.
	 */
	public static String getInternalPublicDirPath() {
		File mntDir = new File("/mnt");

		try {
			for (File f : mntDir.listFiles()) {
				try {
					if (!Environment.getExternalStorageDirectory().equals(f)
							&& f.getName().contains("sdcard") && f.canWrite()) {
						return f.getAbsolutePath();
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Null when the /mnt scan finds no writable sdcard entry.
	 */
	public static File getInternalPublicDir() {
		String path = getInternalPublicDirPath();
		return path == null ? null : new File(path);
	}

	/**
	 * Falls back to the /mnt scan only when primary external storage is not mounted writable;
	 * null when that finds nothing either.
	 */
	public static File getPublicDir() {
		return isSdcardMountedAndWritable() ? Environment
				.getExternalStorageDirectory() : getInternalPublicDir();
	}

	public static File getPublicDownloadDir() {
		File publicDir = getPublicDir();
		if (publicDir == null) {
			return null;
		}
		return new File(publicDir.getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS);
	}
}
