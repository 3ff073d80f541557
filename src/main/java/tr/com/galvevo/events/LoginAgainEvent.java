/*
 * Carries a Result with no setter and does not extend BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class LoginAgainEvent {

	/**
	 * This field has package access, so other classes in this package can reassign it directly.
	 */
	Result result;
	
	public LoginAgainEvent( Result result ) {
		this.result = result;
	}

	public Result getResult() {
		return result;
	}
	
	
	
}
