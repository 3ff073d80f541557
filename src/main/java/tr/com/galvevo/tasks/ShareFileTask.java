/*
 * Shares a file through the FILE_SHARE service. It sends the file id, password, description, end
 * date, email and session token, in that order. The constructor sets these values once, and
 * doInBackground reads them back through the getters. onPostExecute posts a ShareFileEvent with
 * the Result and the shared file, then the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import java.util.Date;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ShareFileEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.util.ServiceUtil;

public class ShareFileTask extends BaseTask {
	/**
	 * Only its id goes to the service; the object itself is passed back unchanged in the event.
	 */
	private NimbusFile fileToShare;
	private String password;
	private String description;
	private Date endDate;
	private String email;

	public ShareFileTask(NimbusFile fileToShare, String password, String description, Date endDate, String email) {
		setFileToShare(fileToShare);
		setPassword(password);
		setDescription(description);
		setEndDate(endDate);
		setEmail(email);
	}

	public NimbusFile getFileToShare() {
		return fileToShare;
	}

	public void setFileToShare(NimbusFile fileToShare) {
		this.fileToShare = fileToShare;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	protected void onPreExecute() { 

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			// A NimbusException is printed and leaves the Result null, which the event passes on.
			result = ServiceUtil.call(NimbusService.FILE_SHARE, fileToShare.getId(), getPassword(), getDescription(), getEndDate(),
					getEmail(), SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		EventBus.getDefault().post(new ShareFileEvent((Result) result, fileToShare));
		EventBus.getDefault().post(this);
	}
}
