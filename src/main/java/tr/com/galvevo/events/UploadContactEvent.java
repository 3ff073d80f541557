/*
 * Carries a Result only and passes it to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class UploadContactEvent extends BaseEvent{

	public UploadContactEvent(Result result) {
		super(result);
	}

}
