/*
 * Holds one flag, set by the constructor through setSuccess and changeable afterwards; no reason
 * or Result travels with it.
 */
package tr.com.galvevo.events;

/**
 * Outcome of the automatic login at start: only whether it succeeded.
 */
public class AutoLoginEvent {

	private boolean success;

	public AutoLoginEvent(boolean success) {
		setSuccess(success);
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
