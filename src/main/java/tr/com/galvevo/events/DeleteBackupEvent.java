/*
 * Carries a Result only and forwards it to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class DeleteBackupEvent extends BaseEvent {

	public DeleteBackupEvent(Result result) {
		super(result);		
	}

}
