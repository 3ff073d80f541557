/*
 * Names the local File whose camera photo upload failed, with no Result or error detail.
 */
package tr.com.galvevo.events;

import java.io.File;

public class UploadCameraPhotoFailedEvent {

	private File fileToUpload;
	
	public UploadCameraPhotoFailedEvent( File fileToUpload ){
		setFileToUpload(fileToUpload);
	}
	
	public File getFileToUpload() {
		return fileToUpload;
	}
	public void setFileToUpload(File fileToUpload) {
		this.fileToUpload = fileToUpload;
	}
	
}
