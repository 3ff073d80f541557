/*
 * Pairs a Result, which is passed up to BaseEvent, with the NimbusFile to be shared.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.model.NimbusFile;

public class ShareFileEvent extends BaseEvent {

	private NimbusFile fileToShare;
	
	public ShareFileEvent( Result result, NimbusFile fileToShare ) {
		super(result);
		// This goes through the setter, so the stored file stays replaceable after construction.
		setFileToShare(fileToShare);
	}

	public NimbusFile getFileToShare() {
		return fileToShare;
	}

	public void setFileToShare(NimbusFile fileToShare) {
		this.fileToShare = fileToShare;
	}

	
}
