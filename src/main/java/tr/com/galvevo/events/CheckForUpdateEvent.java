/*
 * Wraps a single ForceUpdate value with a public getter and setter, without extending BaseEvent.
 */
package tr.com.galvevo.events;

import tr.com.galvevo.dtos.ForceUpdate;

public class CheckForUpdateEvent {

	private ForceUpdate result;
	
	public CheckForUpdateEvent( ForceUpdate result ) {
		setResult(result);
	}

	public ForceUpdate getResult() {
		return result;
	}

	public void setResult(ForceUpdate result) {
		this.result = result;
	}
	

}
