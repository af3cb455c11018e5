package com.group.AlMullaOAS;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in server (one per Robolectric sandbox, on a free loopback port that the
 * app's oas.server setting points at, its seed data loaded afresh for every test), the wait for answers,
 * a logged-in user, and the scanner's answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** The seeded, verified user; UNVERIFIED has neither mobile nor e-mail verified. */
    protected static final String MOBILE = "55512345", PASSWORD = "Secret123", UNVERIFIED = "66654321";
    protected static TestServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new TestServer();
            server.start(0);
            System.setProperty("oas.server", "http://127.0.0.1:" + server.port() + "/");
        }
        server.reset();
        TestServer.paid = false;
        Util.languageCode = "en";
        Util.userToken = null;
        Util.login = null;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("not within 10 s");
            Thread.sleep(10);
        }
    }

    /** Logs the user in on the server and keeps the login as the app does after auth/login. */
    protected static Login loginAs(String mobile) {
        Login login = new Gson().fromJson(server.login(mobile), Login.class);
        login.selectLanguagePreference = "en";
        Util.setLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", login);
        Util.userToken = login.token;
        Util.userName = login.user.name;
        Util.login = login;
        return login;
    }

    /** The dashboard of a logged-in user, its Home loaded. */
    protected static DashboardActivity dashboard(String mobile) throws Exception {
        loginAs(mobile);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> server.lastBody("api/is-active-review-service") != null);
        settle();
        return activity;
    }

    /** Waits until no call is on its way (OkHttp names its thread after the URL while one runs) and the main looper is idle. */
    protected static void settle() throws Exception {
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 10_000;
        while (quiet < 5) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) busy |= t.getName().startsWith("OkHttp http");
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("calls still running after 10 s");
            Thread.sleep(20);
        }
    }

    /** Answers the scan that the activity (or a fragment in it) started, as the device's scanner would. */
    protected static void scan(Activity activity, String code) {
        ShadowActivity sa = shadowOf(activity);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        sa.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The newest dialog of that type still on screen, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
