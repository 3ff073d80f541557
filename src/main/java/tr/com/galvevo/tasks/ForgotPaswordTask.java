/*
 * Asks the service to start password recovery for an email address and posts a ForgotPaswordEvent
 * with the service Result. The call carries the current session token from SessionManager. A
 * NimbusException is logged and yields a null Result, so subscribers must treat null as failure.
 * The task itself is posted after the event.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ForgotPaswordEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class ForgotPaswordTask extends BaseTask {
    private String email;

    public ForgotPaswordTask(String email) {
        this.setEmail(email);
    }

    protected void onPreExecute() {

    }

    protected Result doInBackground(Void... params) {
        try {
            return ServiceUtil.call(NimbusService.FORGOT_PASWORD, getEmail(), SessionManager.INSTANCE.getSessionToken());
        } catch (NimbusException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new ForgotPaswordEvent((Result) result));
        EventBus.getDefault().post(this);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
