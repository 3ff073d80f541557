/*
 * Carries a Result, forwarded unchanged to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class GetContactListEvent extends BaseEvent{

	public GetContactListEvent(Result result) {
		super(result);		
	}

}
