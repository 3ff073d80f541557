/*
 * Carries a Result only, forwarded to the BaseEvent constructor.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class SearchResultEvent extends BaseEvent {

	public SearchResultEvent(Result result) {
		super(result);
	}

}
