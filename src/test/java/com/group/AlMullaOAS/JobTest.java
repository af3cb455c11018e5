package com.group.AlMullaOAS;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.stubserver.StubServer;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.utility.fcmnotifications.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in server (one per Robolectric sandbox, on a free loopback port that the
 * app's oas.server setting points at, its seed data loaded afresh for every test), the wait for answers,
 * a logged-in user, the scanner's answer, a push, and the reading and tapping of screens, lists and dialogs.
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
        Util.keepLogin(RuntimeEnvironment.getApplication(), login);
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

    /** Delivers a push as the system would and returns the intent a tap on its notification starts. */
    protected static Intent push(String payload, String url) {
        Bundle data = new Bundle();
        data.putString("title", "Service update");
        data.putString("message", "Your call C9001 is complete.");
        data.putString("payload", payload);
        data.putString("url", url);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(lastNotification().contentIntent).getSavedIntent();
    }

    protected static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started of that class (the dashboard may start others first). */
    protected static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** SuccessActivity started with that text and the host finished. */
    protected static SuccessActivity success(Activity a, String text) throws Exception {
        Intent intent = started(a, SuccessActivity.class);
        assertTrue(a.isFinishing());
        SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        assertEquals(text, text(s, R.id.tv_success));
        return s;
    }

    /** After its 5 s the success screen opens the dashboard: Past activity → that tab's numbers. */
    protected static List<String> approved(SuccessActivity success, int tab, Class<?> adapter, int n) throws Exception {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, shadowOf(success).getNextStartedActivity()).setup().get();
        click(d, R.id.rl_pastActivity);
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.rv_pastList)).getAdapter() != null);   // the first tab's answer
        click(d, tab);
        return numbers(list(d, R.id.rv_pastList, adapter, n));
    }

    /** PDFs that FileLoader downloaded for the viewer (its cache folder "PDFFiles"). */
    protected static File[] pdfFiles() {
        File[] f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "PDFFiles").listFiles((d, n) -> n.endsWith(".pdf"));
        return f == null ? new File[0] : f;
    }

    /** The download ended (its progress dialog gone) with the server's PDF, which the viewer took without a page error. */
    protected static void assertPdfShown() throws Exception {
        waitFor(() -> pdfFiles().length == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/document.pdf")), Files.readAllBytes(pdfFiles()[0].toPath()));
        assertFalse("Something went wrong".equalsIgnoreCase(toast()));
    }

    /** What the server keeps under that key for the user with that mobile. */
    protected static String stored(String mobile, String key) {
        synchronized (server) {
            return server.user(mobile).get(key).getAsString();
        }
    }

    /** Appends to a collection of the stand-in server n copies of its record at index from, key suffixed 0..n-1 and the
     *  dropped keys left out: its seed holds too few records for a list that scrolls, and no call of it adds them. */
    protected static void copies(String collection, int from, String key, int n, String... dropped) throws Exception {
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        synchronized (server) {
            JsonArray all = ((JsonObject) db.get(server)).getAsJsonArray(collection);
            for (int i = 0; i < n; i++) {
                JsonObject c = all.get(from).getAsJsonObject().deepCopy();
                c.addProperty(key, c.get(key).getAsString() + i);
                for (String d : dropped) c.remove(d);
                all.add(c);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the view and waits for the server's answer, shown as that toast. */
    protected static void tapFor(View view, String answer) throws Exception {
        ShadowToast.reset();
        view.performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> answer.equals(toast()));
    }

    /** Types the OTPs in the verification dialog, taps Verify and waits for the server's answer. */
    protected static void verify(Dialog dialog, String mobileOtp, String emailOtp, String answer) throws Exception {
        type(dialog, R.id.et_mobileOtp, mobileOtp);
        type(dialog, R.id.et_emailOtp, emailOtp);
        tapFor(dialog.findViewById(R.id.tv_verify), answer);
    }

    /** Drags the screen's slider to that position and lets go. */
    protected static void swipe(Activity activity, int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    /** The error under a text field, or null. */
    protected static String error(Activity activity, int id) {
        CharSequence e = ((TextInputLayout) activity.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Whether a text view in the tree shows that text. */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The list once the adapter of that type has n rows (n < 0: any), laid out so its rows exist. */
    protected static RecyclerView list(Activity activity, int id, Class<?> adapter, int n) throws Exception {
        waitFor(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && adapter.isInstance(rv.getAdapter()) && (n < 0 ? rv.getAdapter().getItemCount() > 0 : rv.getAdapter().getItemCount() == n);
        });
        return layout(activity.findViewById(id));
    }

    protected static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Lays the list out one row high, as a small screen would, and scrolls it to its end as a finger would, so the rows
     *  that leave the screen are bound again to those that come in; returns the last row. */
    protected static View lastRow(RecyclerView rv) {
        int h = rv.getChildAt(0).getHeight();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, h);
        while (rv.canScrollVertically(1)) rv.scrollBy(0, h / 2);
        return rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1);
    }

    /** The list's row at that position, scrolled into view. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** The text of a list row that is itself a text view (a reason's checkbox). */
    protected static String label(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row)).getText().toString();
    }

    /** The contract or quotation numbers of a list's rows. */
    protected static List<String> numbers(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.tv_contractNumber).trim());
        return out;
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
