/*
 * Adds no fields and forwards its Result to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class LoginFailResultEvent extends BaseEvent{

	public LoginFailResultEvent(Result result) {
		super(result);
	}

}
