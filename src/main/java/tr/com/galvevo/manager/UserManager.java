/*
 * Starts user-account network operations, such as email, name and password changes, profile and
 * history queries, campaign lookups and purchases, allowing at most one task of each class at a
 * time. runningTasks maps a task class to its running task. Each request method checks the
 * connection first, then either reports the class as busy or registers and executes a new task.
 * The matching onEvent handler removes the entry when the result event is posted on the default
 * EventBus, and only that removal lets the same operation start again.
 */
package tr.com.galvevo.manager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.enums.Config;
import tr.com.galvevo.events.ChangeEmailEvent;
import tr.com.galvevo.events.ChangePasswordEvent;
import tr.com.galvevo.events.ChangeUserNamesEvent;
import tr.com.galvevo.events.DeleteHistoryEvent;
import tr.com.galvevo.events.GetCurrentCampaignEvent;
import tr.com.galvevo.events.GetHistoryEvent;
import tr.com.galvevo.events.GetSuggestedCampaignsEvent;
import tr.com.galvevo.events.GetUserInfoEvent;
import tr.com.galvevo.model.User;
import tr.com.galvevo.tasks.BaseTask;
import tr.com.galvevo.tasks.ChangeEmailTask;
import tr.com.galvevo.tasks.ChangePasswordTask;
import tr.com.galvevo.tasks.ChangeUserNamesTask;
import tr.com.galvevo.tasks.DeleteHistoryTask;
import tr.com.galvevo.tasks.GetCurrentCampaignTask;
import tr.com.galvevo.tasks.GetHistoryTask;
import tr.com.galvevo.tasks.GetSuggestedCampaignsTask;
import tr.com.galvevo.tasks.GetUserInfoTask;
import tr.com.galvevo.tasks.PurchaseCampaignEvent;
import tr.com.galvevo.tasks.PurchaseCampaignTask;

public class UserManager extends BaseManager {
	/**
	 * WAITING means a task of the same class is still running. The new request, with its
	 * arguments, is dropped and not queued, so the caller must ask again later. QUERIED is
	 * returned only by getUserInfo when offline.
	 */
	public enum UserOperationResult {
		QUERIED, STARTED, WAITING, NO_INTERNET_CONNECTION
	}

	public static final UserManager INSTANCE = new UserManager();
	/**
	 * One entry per task class. Different operations can run side by side, and only a repeat of
	 * one class is refused.
	 */
	private HashMap<Class<? extends BaseTask>, BaseTask> runningTasks;

	private UserManager() {
		runningTasks = new HashMap<Class<? extends BaseTask>, BaseTask>();
		EventBus.getDefault().register(this);
	}

	public HashMap<Class<? extends BaseTask>, BaseTask> getRunningTasks() {
		return runningTasks;
	}

	public void setRunningTasks(
			HashMap<Class<? extends BaseTask>, BaseTask> runningTasks) {
		this.runningTasks = runningTasks;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

	/**
	 * Returns STARTED after executing the task on the executor that BaseManager gives for the
	 * MAX_CONCURRENT_USER_TASK limit. Every request method below follows this same offline, busy,
	 * start sequence.
	 */
	public UserOperationResult changeEmail(String password, String email) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				// Check and put happen under the same lock, so two callers racing here start only
				// one ChangeEmailTask.
				if (runningTasks.containsKey(ChangeEmailTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					ChangeEmailTask task = new ChangeEmailTask(password, email);
					runningTasks.put(ChangeEmailTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	public UserOperationResult changeUserNames(String firstName, String lastName) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(ChangeUserNamesTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					ChangeUserNamesTask task = new ChangeUserNamesTask(
							firstName, lastName);
					runningTasks.put(ChangeUserNamesTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * The busy check keys on the class, so a second password change with different values is
	 * refused while the first runs.
	 */
	public UserOperationResult changePassword(String password,
			String newPassword) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(ChangePasswordTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					ChangePasswordTask task = new ChangePasswordTask(password,
							newPassword);
					runningTasks.put(ChangePasswordTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * Unlike the other request methods, being offline is not an error here; the locally stored
	 * user is returned through the event instead of a network task.
	 */
	public UserOperationResult getUserInfo() {
		if (!ConnectionManager.getInstance().isOnline()) {
			User user = DatabaseManager.INSTANCE.getCurrentUser();
			Result result = new Result(true, user);
			// This manager is itself subscribed, so this post also reaches
			// onEvent(GetUserInfoEvent), which clears any GetUserInfoTask entry.
			EventBus.getDefault().post(new GetUserInfoEvent(result));

			return UserOperationResult.QUERIED;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(GetUserInfoTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					GetUserInfoTask task = new GetUserInfoTask();
					runningTasks.put(GetUserInfoTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * Example: asking for page 2 while page 1 is still loading returns WAITING, and page 2 is
	 * never fetched unless requested again after the GetHistoryEvent.
	 */
	public UserOperationResult getHistory(Date start, Date end, String keyword,
			int page, int perPage) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(GetHistoryTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					GetHistoryTask task = new GetHistoryTask(start, end,
							keyword, page, perPage);
					runningTasks.put(GetHistoryTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * The events array is handed to the task unchanged; a call made while a delete is running is
	 * dropped entirely.
	 */
	public UserOperationResult deleteHistory(UserEvent[] events) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(DeleteHistoryTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					DeleteHistoryTask task = new DeleteHistoryTask(events);
					runningTasks.put(DeleteHistoryTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	public UserOperationResult getCurrentCampaign() {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(GetCurrentCampaignTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					GetCurrentCampaignTask task = new GetCurrentCampaignTask();
					runningTasks.put(GetCurrentCampaignTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	public UserOperationResult getSuggestedCampaigns() {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(GetSuggestedCampaignsTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					GetSuggestedCampaignsTask task = new GetSuggestedCampaignsTask();
					runningTasks.put(GetSuggestedCampaignsTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * A second purchase request, even for another productId, is refused with WAITING until a
	 * PurchaseCampaignEvent is posted.
	 */
	public UserOperationResult purchaseCampaign(Long productId) {
		if (!ConnectionManager.getInstance().isOnline()) {
			return UserOperationResult.NO_INTERNET_CONNECTION;
		} else {
			synchronized (runningTasks) {
				if (runningTasks.containsKey(PurchaseCampaignTask.class)) {
					return UserOperationResult.WAITING;
				} else {
					PurchaseCampaignTask task = new PurchaseCampaignTask(
							productId);
					runningTasks.put(PurchaseCampaignTask.class, task);

					executeTask(
							task,
							getExecutor(Config.MAX_CONCURRENT_USER_TASK
									.getIntValue()));

					return UserOperationResult.STARTED;
				}
			}
		}
	}

	/**
	 * The event's contents are ignored; the event only clears the class entry. The containsKey
	 * guard makes a stray event with no running task a no-op.
	 */
	public void onEvent(ChangeEmailEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(ChangeEmailTask.class)) {
				runningTasks.remove(ChangeEmailTask.class);
			}
		}
	}

	public void onEvent(ChangeUserNamesEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(ChangeUserNamesTask.class)) {
				runningTasks.remove(ChangeUserNamesTask.class);
			}
		}
	}

	public void onEvent(ChangePasswordEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(ChangePasswordTask.class)) {
				runningTasks.remove(ChangePasswordTask.class);
			}
		}
	}

	/**
	 * Runs for both the task's own result event and the offline event posted by getUserInfo, so
	 * the entry is removed in either case.
	 */
	public void onEvent(GetUserInfoEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(GetUserInfoTask.class)) {
				runningTasks.remove(GetUserInfoTask.class);
			}
		}
	}

	public void onEvent(GetHistoryEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(GetHistoryTask.class)) {
				runningTasks.remove(GetHistoryTask.class);
			}
		}
	}

	public void onEvent(DeleteHistoryEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(DeleteHistoryTask.class)) {
				runningTasks.remove(DeleteHistoryTask.class);
			}
		}
	}

	public void onEvent(GetCurrentCampaignEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(GetCurrentCampaignTask.class)) {
				runningTasks.remove(GetCurrentCampaignTask.class);
			}
		}
	}

	public void onEvent(GetSuggestedCampaignsEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(GetSuggestedCampaignsTask.class)) {
				runningTasks.remove(GetSuggestedCampaignsTask.class);
			}
		}
	}

	/**
	 * Clearing this entry is the only thing that lets purchaseCampaign return STARTED again.
	 */
	public void onEvent(PurchaseCampaignEvent sender) {
		synchronized (runningTasks) {
			if (runningTasks.containsKey(PurchaseCampaignTask.class)) {
				runningTasks.remove(PurchaseCampaignTask.class);
			}
		}
	}
}
