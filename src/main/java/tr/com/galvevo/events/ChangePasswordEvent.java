/*
 * Carries a Result only, passing it up to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class ChangePasswordEvent extends BaseEvent{

	public ChangePasswordEvent(Result result) {
		super(result);		
	}

}
