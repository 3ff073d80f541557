/*
 * Names the local File whose upload is starting, through a getter and setter.
 */
package tr.com.galvevo.events;

import java.io.File;

public class UploadStartEvent {

	private File fileToUpload;
	
	public UploadStartEvent( File fileToUpload ){
		setFileToUpload(fileToUpload);
	}
	
	public File getFileToUpload() {
		return fileToUpload;
	}
	public void setFileToUpload(File fileToUpload) {
		this.fileToUpload = fileToUpload;
	}
	
	
}
