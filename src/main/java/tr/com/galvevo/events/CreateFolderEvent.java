/*
 * Extends BaseEvent with the folder name and parent id of the request. The constructor stores the
 * Result through super first, then both details, and all of them can be replaced through setters.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

/**
 * Pairs the Result with the folder name and parent id that were asked for, which FileManager uses
 * to find the finished task.
 */
public class CreateFolderEvent extends BaseEvent {

	private String folderName;
	private long parentId;

	public CreateFolderEvent(Result result, String folderName, long parentId) {
		super(result);
		setFolderName(folderName);
		setParentId(parentId);
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

}
