/*
 * Holds only a Result, which it passes up to BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class GetUserInfoEvent extends BaseEvent{

	public GetUserInfoEvent(Result result) {
		super(result);		
	}

}
