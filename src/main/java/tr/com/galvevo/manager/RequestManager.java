/*
 * Holds one list of BaseTask objects in the INSTANCE singleton; getTasks returns the live list
 * itself, and setTasks replaces it.
 */
package tr.com.galvevo.manager;

import java.util.ArrayList;
import java.util.List;

import tr.com.galvevo.tasks.BaseTask;

public class RequestManager {
	public static final RequestManager INSTANCE = new RequestManager();
	private ArrayList<BaseTask> tasks;
	
	private RequestManager() {
		tasks = new ArrayList<BaseTask>();
	}

	public List<BaseTask> getTasks() {
		return tasks;
	}

	public void setTasks(ArrayList<BaseTask> tasks) {
		this.tasks = tasks;
	}
	
}
