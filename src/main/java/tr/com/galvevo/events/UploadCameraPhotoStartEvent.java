/*
 * Names the local File whose camera photo upload is starting, with a getter and setter.
 */
package tr.com.galvevo.events;

import java.io.File;

public class UploadCameraPhotoStartEvent {

	private File fileToUpload;
	
	public UploadCameraPhotoStartEvent( File fileToUpload ){
		setFileToUpload(fileToUpload);
	}
	
	public File getFileToUpload() {
		return fileToUpload;
	}
	public void setFileToUpload(File fileToUpload) {
		this.fileToUpload = fileToUpload;
	}
	
	
}
