/*
 * Names the NimbusFile whose download is starting, with a getter and setter and no Result.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.model.NimbusFile;

public class DownloadStartEvent {

	private NimbusFile requestedFile;
	
	public DownloadStartEvent( NimbusFile requestedFile ){
		setRequestedFile(requestedFile);
	}
	
	public NimbusFile getRequestedFile() {
		return requestedFile;
	}
	public void setRequestedFile(NimbusFile requestedFile) {
		this.requestedFile = requestedFile;
	}
	
	
}
