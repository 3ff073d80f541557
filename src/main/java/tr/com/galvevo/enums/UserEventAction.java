/*
 * Names the file, folder and backup actions that history entries can record, with separate file
 * and folder variants for most.
 */
package tr.com.galvevo.enums;

/**
 * User event actions enum for history
 *
 */
public enum UserEventAction {
	
	CREATE_FOLDER,
	COPY_FILE,
	COPY_FOLDER,
	RENAME_FILE,
	RENAME_FOLDER,
	MOVE_FOLDER,
	MOVE_FILE,
	REMOVE_FOLDER,
	REMOVE_FILE,
	DELETE_PERMANENTLY_FOLDER,
	DELETE_PERMANENTLY_FILE,
	RECOVER_FILE,
	RECOVER_FOLDER,
	CREATE_BACKUP,
	UPLOAD_FILE,
	DOWNLOAD_FILE,
	DOWNLOAD_FOLDER,
	SHARE_FILE,
	SHARE_FOLDER;
	
}
