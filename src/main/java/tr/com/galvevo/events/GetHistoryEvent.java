/*
 * Carries a Result only and hands it to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class GetHistoryEvent extends BaseEvent{

	public GetHistoryEvent(Result result) {
		super(result);		
	}

}
