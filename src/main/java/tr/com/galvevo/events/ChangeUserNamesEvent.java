/*
 * Adds no fields of its own and forwards its Result to BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class ChangeUserNamesEvent extends BaseEvent{

	public ChangeUserNamesEvent(Result result) {
		super(result);		
	}

}
