/*
 * Handles the Cancel button of a download progress dialog: on the negative button it closes the
 * dialog and asks DownloadManager to cancel the held file's download; other buttons do nothing.
 */
package tr.com.galvevo.listeners;

import android.content.DialogInterface;

import tr.com.galvevo.manager.DownloadManager;
import tr.com.galvevo.model.NimbusFile;

public class ProgressDialogClickListener implements DialogInterface.OnClickListener {

	private NimbusFile file;
	
	public ProgressDialogClickListener(NimbusFile file){
		setFile(file);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_NEGATIVE){
			dialog.cancel();
			DownloadManager.INSTANCE.cancelDownload(getFile());
		}

	}
	
	public NimbusFile getFile() {
		return file;
	}

	public void setFile(NimbusFile file) {
		this.file = file;
	}
}
