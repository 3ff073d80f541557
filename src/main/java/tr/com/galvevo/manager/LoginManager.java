/*
 * Starts login, re-login, password reminder, logout and update-check tasks, each through an
 * executor requested with a limit of 1, and keeps the most recently started task in runningTask.
 * The login, re-login, reminder and update-check methods return NO_INTERNET_CONNECTION without
 * creating a task when offline. Offline, logout still clears local data and posts its own result.
 * autoLogin reads the stored username, login time and password from SharedPreferencesUtility and
 * decides whether stored credentials may be reused. It then either starts a login or posts an
 * AutoLoginEvent.
 */
package tr.com.galvevo.manager;

import android.app.Activity;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.AutoLoginEvent;
import tr.com.galvevo.events.LogoutResultEvent;
import tr.com.galvevo.model.User;
import tr.com.galvevo.tasks.AveaLoginAgainTask;
import tr.com.galvevo.tasks.AveaLoginTask;
import tr.com.galvevo.tasks.BaseTask;
import tr.com.galvevo.tasks.CheckForUpdateTask;
import tr.com.galvevo.tasks.ForgotPaswordTask;
import tr.com.galvevo.tasks.LoginTask;
import tr.com.galvevo.tasks.LogoutTask;
import tr.com.galvevo.tasks.TTLoginAgainTask;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.util.SystemUtil;

/**
 * Üyelik işlemleri yapan sınıftır
 *
 */
public class LoginManager extends BaseManager {
    /**
     * Each start replaces this field without checking whether the previous task has finished.
     */
    private BaseTask runningTask;

    /**
     * Age limit, in days, for reusing a stored login on accounts whose type contains "avea";
     * autoLogin subtracts it from the current date.
     */
    private static final int LOGIN_EXPIRE_DAY_COUNT = 15;

    public static final LoginManager INSTANCE = new LoginManager();

    public BaseTask getRunningTask() {
        return runningTask;
    }

    public void setRunningTask(BaseTask runningTask) {
        this.runningTask = runningTask;
    }

    private LoginManager() {

    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    public enum LoginOperationResult {
        QUERIED, STARTED, WAITING, NO_INTERNET_CONNECTION
    }

    /**
     * Sunucuya kullanıcı adı ve şifre gönderir girişi tamamlar.
     *
     * @param username
     * @param password
     * @return İnternet durumu uygunsa, giriş başlatılırsa veya kuyruğa alınırsa <b>LoginOperationResult.STARTED</b> döner, yoksa <b>LoginOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public LoginOperationResult login(String username, String password, String ticket) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new LoginTask(username, password, ticket);
            // No in-flight check is made, so repeated calls each create and execute a new
            // LoginTask through the limit-1 executor.
            executeTask(runningTask, getExecutor(1));
        }

        return LoginOperationResult.STARTED;
    }

    /**
     * Same pattern as login, with an AveaLoginTask; autoLogin calls it for account types
     * containing "avea".
     */
    public LoginOperationResult aveaLogin(String username, String password, String ticket){
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new AveaLoginTask(username, password, ticket);
            executeTask(runningTask, getExecutor(1));
        }
        return LoginOperationResult.STARTED;
    }

    /**
     * The Activity is handed to the task; offline, the method returns before any task exists.
     */
    public LoginOperationResult aveaLoginAgain(Activity context) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new AveaLoginAgainTask(context);
            executeTask(runningTask, getExecutor(1));
        }
        return LoginOperationResult.STARTED;
    }

    public LoginOperationResult ttLoginAgain(Activity context) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new TTLoginAgainTask(context);
            executeTask(runningTask, getExecutor(1));
        }
        return LoginOperationResult.STARTED;
    }

    /**
     * Sunucuya hatırlatıcı e-mail gönderilmesi için ilgili istek gönderir.
     *
     * @param mail
     * @return İnternet durumu uygunsa, istek başlatılır veya kuyruğa alınırsa <b>LoginOperationResult.STARTED</b> döner, yoksa <b>LoginOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public LoginOperationResult forgotPassword(String mail) {
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new ForgotPaswordTask(mail);
            executeTask(runningTask, getExecutor(1));
        }

        return LoginOperationResult.STARTED;
    }

    /**
     * Yerel kullanıcı ve dosya kayıtlarını siler, internet bağlantısı varsa sunucuda çıkış işlemini başlatır.
     *
     * @param user
     * @return Her zaman true döner.
     */
    public boolean logout(User user) {
        // Local users and files are deleted before the connectivity check, so they are gone even
        // when the server logout cannot run.
        DatabaseManager.INSTANCE.deleteAllUsers();
        DatabaseManager.INSTANCE.deleteAllNimbusFile();

        if (!ConnectionManager.getInstance().isOnline()) {
            // Offline, a successful LogoutResultEvent with null data is posted at once, so
            // listeners get a result without a server call.
            LogoutResultEvent logoutResultEvent = new LogoutResultEvent(new Result(true, null));
            EventBus.getDefault().post(logoutResultEvent);
        } else {
            runningTask = new LogoutTask();
            executeTask(runningTask, getExecutor(1));
        }

        return true;
    }

    /**
     * Sunucu üzerindeki uygulama versiyonunu, uygulamaya güncelleme için ilgili istek gönderir.
     *
     * @return İnternet durumu uygunsa, istek başlatılır veya kuyruğa alınırsa <b>LoginOperationResult.STARTED</b> döner, yoksa <b>LoginOperationResult.NO_INTERNET_CONNECTION</b> döner.
     */
    public LoginOperationResult checkForUpdate() {
        if (!ConnectionManager.getInstance().isOnline()) {
            return LoginOperationResult.NO_INTERNET_CONNECTION;
        } else {
            runningTask = new CheckForUpdateTask();
            executeTask(runningTask, getExecutor(1));
        }

        return LoginOperationResult.STARTED;
    }

    public void autoLogin(String accountType) {
        boolean autoLogin = false;
        Activity context = ApplicationUtil.getActivity();
        // The account type is written to the static field before any preference below is read.
        SharedPreferencesUtility.ACCOUNT_TYPE = accountType;
        SystemUtil.getClient();
        String username = SharedPreferencesUtility.getString(context, "username");
        // This reads the stored login time in epoch milliseconds.
        String storedLoginDate = SharedPreferencesUtility.getString(context, "login_date");
        Date loginDate = null;
        try {
            loginDate = new Date(Long.parseLong(storedLoginDate));
            Log.d("login_date", "LoginDate: " + loginDate.toString());
        } catch (Exception e) {
            // kayıtlı giriş zamanı yoksa ya da okunamazsa loginDate null kalır
        }

        boolean isAvea = false;

        // Any account type containing "avea" counts, such as "x_avea"; the test is case-sensitive.
        if (accountType.contains("avea"))
            isAvea = true;

        int expireDayCount = LOGIN_EXPIRE_DAY_COUNT;

        // Avea hesaplarında son girişin üzerinden expireDayCount günden fazla geçtiyse otomatik giriş yapılmaz
        Calendar calendar = Calendar.getInstance();
        // The calendar now holds the cutoff: the current time minus expireDayCount days.
        calendar.add(Calendar.DAY_OF_MONTH, -expireDayCount);
        // Other account types may log in automatically whatever their login date. For "avea"
        // types, the stored login must not be before the cutoff. With 15 days, a login 10 days ago
        // qualifies and one 20 days ago does not. A missing or unreadable date never qualifies.
        if (!isAvea) {
            autoLogin = true;
        } else {
            if (expireDayCount == 0)
                autoLogin = true;
            else if (loginDate != null && !loginDate.before(calendar.getTime()))
                autoLogin = true;
            else
                autoLogin = false;
        }

        // Online, the stored value from getPassword is required. It is passed as the ticket with a
        // null password, and when it is missing the method posts AutoLoginEvent(false).
        if (ConnectionManager.getInstance().isOnline()) {
            if (autoLogin) {
                String ticket = SharedPreferencesUtility.getPassword(context);
                if (ticket != null) {
                    if (!isAvea)
                        INSTANCE.login(username, null, ticket);
                    else
                        INSTANCE.aveaLogin(username, null, ticket);
                } else {
                    EventBus.getDefault().post(new AutoLoginEvent(false));
                }
            } else {
                EventBus.getDefault().post(new AutoLoginEvent(false));
            }
        } else {
            // Offline, no task runs. AutoLoginEvent(true) is posted only when automatic login is
            // allowed and a non-empty username is stored.
            if (autoLogin) {
                if (username != null && !username.equals(""))
                    EventBus.getDefault().post(new AutoLoginEvent(true));
                else
                    EventBus.getDefault().post(new AutoLoginEvent(false));
            } else {
                EventBus.getDefault().post(new AutoLoginEvent(false));
            }

        }
    }
}
