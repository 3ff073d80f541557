/*
 * Carries a Result only, which it hands straight to BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class LogoutResultEvent extends BaseEvent{

	public LogoutResultEvent(Result result) {

		super(result);
	}

}
