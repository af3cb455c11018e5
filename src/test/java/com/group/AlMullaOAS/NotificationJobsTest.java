/*
 * Exercises MyFirebaseMessagingService and the notification screens. A push is posted as a system
 * notification and also broadcast locally, and a new FCM token is stored and subscribed to a
 * topic. Tapping a push starts a handler activity that restores the login and forwards to
 * NotificationsActivity. That list reads its rows from the server, where the survey row opens
 * FeedbackDialog. Server records are read and changed through server.state collections, which
 * startServer reloads before every test.
 */
package com.group.AlMullaOAS;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.NotificationsActivity;
import com.group.AlMullaOAS.activity.SplashActivity;
import com.group.AlMullaOAS.adapter.NotificationListAdapter;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.utility.fcmnotifications.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, tapping one, and the in-app notification list with its survey rows. */
public class NotificationJobsTest extends JobTest {

    @Test
    public void pushIsShownAndNewTokenSubscribesTheSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // A splash is created first. The listener then records the message of each
        // pushNotification broadcast the service sends.
        Robolectric.buildActivity(SplashActivity.class).setup();
        List<String> heard = new ArrayList<>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("message"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter("pushNotification"));
        // Null payload and url make a plain push that carries only the title and message set by
        // push().
        push(null, null);
        ShadowLooper.idleMainLooper();
        // The listener is removed right after idling, so heard must hold exactly this one message.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        Notification shown = lastNotification();
        assertEquals("Service update", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your call C9001 is complete.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("[Your call C9001 is complete.]", heard.toString());

        // The topic set is cleared so that the contains check below proves onNewToken itself
        // subscribed to global.
        FirebaseMessaging.subscribedTopics.clear();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        ShadowLooper.idleMainLooper();
        // The new token is kept in the ah_firebase preferences under regId.
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertTrue(FirebaseMessaging.subscribedTopics.contains("global"));
    }

    @Test
    public void tappingAnSlaPushRestoresTheLoginOpensTheListAndMarksItRead() throws Exception {
        String token = loginAs(MOBILE).token;
        // The payload carries code SLA and notification number 502, with no url.
        Intent tap = push("{\"notcod\":\"SLA\",\"notifnum\":\"502\"}", null);
        Util.userToken = null;   // the app may have been gone since the push came
        Util.login = null;
        // start() builds whichever activity the notification's intent names. That activity
        // finishes at once and, with the static login cleared, must read the token back from what
        // loginAs stored.
        Activity handler = start(tap);
        assertTrue(handler.isFinishing());
        assertEquals(token, Util.userToken);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        // Only the tapped notification changes on the server: 502 becomes R while 501 stays U.
        waitFor(() -> "R".equals(notification("502").get("status").getAsString()));
        assertEquals("U", notification("501").get("status").getAsString());
    }

    @Test
    public void theListShowsNotificationsAndASurveyRowTakesTheSurvey() throws Exception {
        loginAs(MOBILE);
        // The url here is empty rather than null. The handler still forwards to the list, which is
        // then built from that forwarded intent.
        Activity handler = start(push("{\"notcod\":\"call\",\"notifnum\":\"501\"}", ""));
        Activity list = start(shadowOf(handler).getNextStartedActivity());
        // Waits until the adapter holds the two seeded notifications.
        RecyclerView rows = list(list, R.id.notif_recycler, NotificationListAdapter.class, 2);
        assertEquals("12-01-2025 09:30 AM", text(row(rows, 0), R.id.notif_title));
        assertEquals("Service call completed", text(row(rows, 0), R.id.notif_sub_title));
        assertEquals("Quotation Q7001 is ready for your review.", text(row(rows, 1), R.id.notif_desc));
        // Showing the list alone sends no receive-notification call.
        assertNull(server.lastBody("api/users/receive-notification"));

        // The survey row's click fetches the questions from the server before FeedbackDialog
        // appears, so the test waits for the dialog instead of reading it at once.
        row(rows, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        FeedbackDialog survey = (FeedbackDialog) ShadowDialog.getLatestDialog();
        RecyclerView questions = survey.findViewById(R.id.question_recycler);
        // row() scrolls each question into view before its RatingBar is set. All three questions
        // are rated 4.
        for (int i = 0; i < 3; i++) ((RatingBar) row(questions, i).findViewById(R.id.rating)).setRating(4);
        type(survey, R.id.comment_edit_text, "Quick and tidy");
        survey.findViewById(R.id.tv_submit).performClick();
        // The thanks view turns visible only after the answer is accepted. The stored survey must
        // then hold the call number, the comment, and one answer per question.
        waitFor(() -> survey.findViewById(R.id.thanks_container).getVisibility() == View.VISIBLE);
        JsonObject answered = server.state("surveys").get(0);
        assertEquals("C9001", answered.get("calnum").getAsString());
        assertEquals("Quick and tidy", answered.get("remark").getAsString());
        assertEquals(3, answered.getAsJsonArray("ans").size());
    }

    @Test
    public void otherRowsDoNothingAnAnsweredSurveyIsRefusedAndAnExpiredSessionIsToasted() throws Exception {
        loginAs(MOBILE);
        // Marking the first survey call as done makes the server refuse a second answer.
        server.state("surveyCalls").get(0).addProperty("done", true);
        Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView rows = list(list, R.id.notif_recycler, NotificationListAdapter.class, 2);
        // Row 1 is not a survey row: after idling, no get-survey-qus request may have been sent.
        row(rows, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(server.lastBody("api/get-survey-qus"));
        row(rows, 0).performClick();
        waitFor(() -> "You have already answered the survey for this call.".equals(toast()));

        // The server does not know this token, so a new NotificationsActivity fetching its list
        // with it must toast the expiry.
        Util.userToken = "expired";
        Robolectric.buildActivity(NotificationsActivity.class).setup();
        waitFor(() -> "Your session has expired. Please log in again.".equals(toast()));
    }

    /**
     * Searches the server's notifications by id and returns null when none matches; the callers
     * then call get on it directly.
     */
    private static JsonObject notification(String id) {
        for (JsonObject n : server.state("notifications")) if (id.equals(n.get("id").getAsString())) return n;
        return null;
    }
}
