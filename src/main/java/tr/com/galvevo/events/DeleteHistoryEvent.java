/*
 * Adds nothing to BaseEvent beyond passing it the given Result.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class DeleteHistoryEvent extends BaseEvent {

	public DeleteHistoryEvent(Result result) {
		super(result);
	}

}
