/*
 * Pairs the local File given for upload with the resulting NimbusFile. It has the same shape as
 * UploadCompleteEvent but is a distinct type, so the two can be told apart by class.
 */
package tr.com.galvevo.events;

import java.io.File;

import tr.com.galvevo.model.NimbusFile;

public class UploadCameraPhotoCompleteEvent {

	private File fileToUpload;
	private NimbusFile uploadedFile;
	
	/**
	 * Both values are assigned through setters and remain mutable afterwards.
	 */
	public UploadCameraPhotoCompleteEvent( File fileToUpload, NimbusFile uploadedFile ){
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
