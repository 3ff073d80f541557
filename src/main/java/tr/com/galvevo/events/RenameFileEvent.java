/*
 * Pairs a Result, which is passed up to BaseEvent, with the NimbusFile to be renamed.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.model.NimbusFile;

public class RenameFileEvent extends BaseEvent {

	private NimbusFile fileToRename;
	
	public RenameFileEvent( Result result, NimbusFile fileToRename ) {
		super(result);
		// This is set after super(result), as Java requires, and remains replaceable through
		// setFileToRename.
		setFileToRename(fileToRename);
	}

	public NimbusFile getFileToRename() {
		return fileToRename;
	}

	public void setFileToRename(NimbusFile fileToRename) {
		this.fileToRename = fileToRename;
	}

	
	
}
