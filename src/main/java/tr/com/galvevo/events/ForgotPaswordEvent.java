/*
 * Holds only a Result, which it passes up to BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class ForgotPaswordEvent extends BaseEvent{

	public ForgotPaswordEvent(Result result) {
		super(result);		
	}

}
