/*
 * Holds the local File that a download produced together with the NimbusFile that was requested.
 * Unlike the Result-carrying events, it does not extend BaseEvent.
 */
package tr.com.galvevo.events;

import java.io.File;

import tr.com.galvevo.model.NimbusFile;

public class DownloadCompleteEvent {

	private File resultFile;
	private NimbusFile requestedFile;
	
	/**
	 * Both values go through their setters and stay mutable afterwards.
	 */
	public DownloadCompleteEvent( File resultFile, NimbusFile requestedFile){
		setResultFile(resultFile);
		setRequestedFile(requestedFile);
	}
	
	public File getResultFile() {
		return resultFile;
	}
	public void setResultFile(File resultFile) {
		this.resultFile = resultFile;
	}
	public NimbusFile getRequestedFile() {
		return requestedFile;
	}
	public void setRequestedFile(NimbusFile requestedFile) {
		this.requestedFile = requestedFile;
	}
	
	
}
