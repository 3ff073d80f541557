/*
 * Adds no fields and forwards its Result to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class LoginSuccessResultEvent extends BaseEvent{

	public LoginSuccessResultEvent(Result result) {
		super(result);
	}

}
