/*
 * Names the local File whose upload failed; it carries no error detail.
 */
package tr.com.galvevo.events;

import java.io.File;

public class UploadFailedEvent {

	private File fileToUpload;
	
	public UploadFailedEvent( File fileToUpload ){
		setFileToUpload(fileToUpload);
	}
	
	public File getFileToUpload() {
		return fileToUpload;
	}
	public void setFileToUpload(File fileToUpload) {
		this.fileToUpload = fileToUpload;
	}
	
	
}
