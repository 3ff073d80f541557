/*
 * Works out where downloaded files and the thumbnail cache live, once, when the singleton is
 * created, and checks whether a local download matches a remote file's hash. Each path prefers
 * mounted external storage and otherwise falls back to a writable sdcard-named folder under /mnt.
 * Either field stays null when neither is found.
 */
package tr.com.galvevo.manager;

import android.os.Environment;

import java.io.File;

import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.HashUtil;

public class StoreManager extends BaseManager {
	public static final StoreManager INSTANCE = new StoreManager();
	private File downloadPath = null;
	private File cachePath = null;

	private StoreManager() {
		setDownloadPath();
		setCachePath();
	}

	private boolean sdcardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void setDownloadPath() {
		if (sdcardExists()) {
			downloadPath = new File(Environment.getExternalStorageDirectory()
					+ File.separator
					+ SessionManager.INSTANCE.getAppName());

			downloadPath.mkdir();
		} else {
			File publicAppDirectory = getPublicDir(SessionManager.INSTANCE
					.getAppName());

			if (publicAppDirectory != null) {
				downloadPath = new File(publicAppDirectory.getAbsolutePath());
			}
		}
	}
	
	private void setCachePath() {
		if (sdcardExists()) {
			cachePath = new File(Environment.getExternalStorageDirectory()
					+ File.separator
					+ Environment.DIRECTORY_DOWNLOADS
					+ File.separator
					+ ".thumb_cache");

			// mkdir makes only this last folder, so .thumb_cache appears only if the Downloads
			// folder already exists.
			cachePath.mkdir();
		} else {
			File publicAppDirectory = getPublicDir(Environment.DIRECTORY_DOWNLOADS);

			if (publicAppDirectory != null) {
				// Unlike the external case, this fallback has no .thumb_cache part, so the cache
				// is the Downloads folder itself.
				cachePath = new File(publicAppDirectory.getAbsolutePath());
			}
		}
	}

	private File getPublicDir(String subFolderName) {
		String internalPublicDirectoryPath = getInternalPublicDirPath();

		if (internalPublicDirectoryPath != null) {
			return new File(internalPublicDirectoryPath + File.separator
					+ subFolderName);
		} else {
			return null;
		}
	}
	
	/**
	 * Gives the first writable /mnt entry, in listFiles order, whose name contains "sdcard", or
	 * null when none matches or /mnt cannot be listed.
	 */
	private String getInternalPublicDirPath() {
		String baseAdress = "/mnt";
		File dir = new File(baseAdress);

		try {
			File[] mntDirContents = dir.listFiles();

			for (File eachContent : mntDirContents) {
				try {
					if (eachContent.getName().contains("sdcard")
							&& eachContent.canWrite()) {
						return eachContent.getAbsolutePath();
					}
				} catch (Exception ignore) {
				}
			}
		} catch (Exception ignore) {
		}

		return null;
	}
	
	/**
	 * Returns false only when a same-named file in the download folder has a hex checksum equal to
	 * the remote hash. A missing file, a different checksum or any exception, such as a null
	 * download path, gives true.
	 */
	public boolean isUpdated(NimbusFile fileToDownload) {
		try {
			File[] downloadedFiles = getDownloadPath().listFiles();

			for (File downloadedFile : downloadedFiles) {
				if (downloadedFile.getName().equals(
						fileToDownload.getFileName())) {

					return !HashUtil.getHexChecksum(downloadedFile).equals(
							fileToDownload.getHash());
				}
			}
		} catch (Exception ignore) {

		}

		return true;
	}
	
	public File getCachePath() {
		return cachePath;
	}

	public File getDownloadPath() {
		return downloadPath;
	}
}
