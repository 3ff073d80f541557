/*
 * Names the NimbusFile whose download failed. It carries no Result and no error detail.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.model.NimbusFile;

public class DownloadFailedEvent {

	private NimbusFile requestedFile;
	
	public DownloadFailedEvent( NimbusFile requestedFile ){
		setRequestedFile(requestedFile);
	}
	
	public NimbusFile getRequestedFile() {
		return requestedFile;
	}
	public void setRequestedFile(NimbusFile requestedFile) {
		this.requestedFile = requestedFile;
	}
	
	
}
