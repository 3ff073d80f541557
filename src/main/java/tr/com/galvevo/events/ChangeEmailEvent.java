/*
 * Carries a Result by handing it straight to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class ChangeEmailEvent extends BaseEvent{

	public ChangeEmailEvent(Result result) {
		super(result);		
	}

}
