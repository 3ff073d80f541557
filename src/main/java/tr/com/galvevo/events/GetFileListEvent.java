/*
 * Pairs a Result, which is passed up to BaseEvent, with a NimbusFile folder that can be read or
 * replaced.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.model.NimbusFile;

public class GetFileListEvent extends BaseEvent {

	private NimbusFile folder;
	
	public GetFileListEvent( Result result, NimbusFile folder ) {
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
