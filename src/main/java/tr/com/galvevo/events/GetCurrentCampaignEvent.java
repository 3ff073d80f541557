/*
 * Forwards its final Result parameter to BaseEvent and adds nothing else.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

public class GetCurrentCampaignEvent extends BaseEvent {

	public GetCurrentCampaignEvent(final Result result) {
		super(result);
	}

}
