/*
 * Pairs the local File given for upload with the resulting NimbusFile, without extending
 * BaseEvent.
 */
package tr.com.galvevo.events;

import java.io.File;

import tr.com.galvevo.model.NimbusFile;

public class UploadCompleteEvent {

	private File fileToUpload;
	private NimbusFile uploadedFile;
	
	/**
	 * Both values go through their setters, so either can later be replaced independently.
	 */
	public UploadCompleteEvent( File fileToUpload, NimbusFile uploadedFile ){
		setFileToUpload(fileToUpload);
		setUploadedFile(uploadedFile);
	}
	
	public File getFileToUpload() {
		return fileToUpload;
	}
	public void setFileToUpload(File fileToUpload) {
		this.fileToUpload = fileToUpload;
	}
	public NimbusFile getUploadedFile() {
		return uploadedFile;
	}
	public void setUploadedFile(NimbusFile uploadedFile) {
		this.uploadedFile = uploadedFile;
	}
	
	
}
