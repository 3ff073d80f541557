/*
 * Forwards its final Result parameter to BaseEvent and adds nothing else.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class GetSuggestedCampaignsEvent extends BaseEvent {

	public GetSuggestedCampaignsEvent(final Result result) {
		super(result);
	}

}
