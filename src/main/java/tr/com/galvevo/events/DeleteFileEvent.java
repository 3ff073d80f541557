/*
 * Pairs a Result, which is passed up to BaseEvent, with the NimbusFile named for deletion.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.model.NimbusFile;

public class DeleteFileEvent extends BaseEvent {

	private NimbusFile fileToDelete;
	
	public DeleteFileEvent( Result result, NimbusFile fileToDelete ) {
		super(result);
		// This goes through the setter, so a later setFileToDelete call simply replaces the stored
		// file.
		setFileToDelete( fileToDelete );
	}

	public NimbusFile getFileToDelete() {
		return fileToDelete;
	}

	public void setFileToDelete(NimbusFile fileToDelete) {
		this.fileToDelete = fileToDelete;
	}

}
