/*
 * Holds one Result, set by the constructor through setResult and replaceable later; subclasses add
 * the request's own details.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.Result;

/**
 * Base of the events that carry the Result of a server call; the Result may be null when the call
 * failed.
 */
public class BaseEvent {

	private Result result;

	public BaseEvent(Result result) {
		setResult(result);
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

}
