/*
 * Pairs a Result, which is passed up to BaseEvent, with a NimbusFile folder.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.model.NimbusFile;

public class ControlUploadFolderEvent extends BaseEvent{

	private NimbusFile folder;
	
	public ControlUploadFolderEvent( Result result, NimbusFile folder ) {
		// super(result) must run first in Java, so the folder is stored after it.
		super(result);
		setFolder(folder);
	}

	public NimbusFile getFolder() {
		return folder;
	}

	public void setFolder(NimbusFile folder) {
		this.folder = folder;
	}

	
}
