/*
 * Fixes the AsyncTask types for every task: no input parameters, Integer progress values, and an
 * Object result that subclasses cast back.
 */
package tr.com.galvevo.tasks;

import android.os.AsyncTask;

/**
 * Base of every server task. A task posts its outcome event and then itself on the EventBus when
 * it is done, which TaskManager counts on.
 */
public abstract class BaseTask extends AsyncTask<Void, Integer, Object> {
	/**
	 * The object that started the task, if it was given.
	 */
	private Object caller;

	public BaseTask() {
	}

	public BaseTask(Object caller) {
		this.caller = caller;
	}
}
