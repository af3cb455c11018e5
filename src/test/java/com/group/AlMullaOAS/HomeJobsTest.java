/*
 * Checks the Home dashboard of DashboardActivity against the test server: the greeting and
 * bottom-sheet height, the service-status tile, the saved cusref and topic subscriptions, barcode
 * scans started by dragging the seek bar, each tile's screen, the map icon's choices and the
 * survey prompt with its daily limit. Server state is changed inside synchronized(server) before
 * Home reads it, and answers are awaited with waitFor, or with waitLater where Home opens its next
 * screen on a delay. Screens are found through fragment tags and the activities each click starts,
 * and results are read back from the server's stored state and the "OASPrefs" preferences.
 */
package com.group.AlMullaOAS;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.group.AlMullaOAS.activity.CallsActivity;
import com.group.AlMullaOAS.activity.MapsActivity;
import com.group.AlMullaOAS.activity.NotificationsActivity;
import com.group.AlMullaOAS.activity.PaymentActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.dialog.LogOutDialog;
import com.group.AlMullaOAS.utility.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home dashboard: greeting, details and topics, scans, tiles, survey prompt. */
public class HomeJobsTest extends JobTest {

    @Test
    public void homeGreetsByServerTimeAndShowsThePendingReviewTile() throws Exception {
        // The hour is read before and after Home loads, so the greeting matches even if the hour
        // changes in between.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        DashboardActivity a = dashboard(MOBILE);
        // The version text appearing marks the point at which Home has loaded.
        waitFor(() -> "1.0".equals(text(a, R.id.tv_version)));
        String header = a.tv_header.getText().toString();
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(header, header.equals(greeting(a, hour) + ", Ahmed") || header.equals(greeting(a, now) + ", Ahmed"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_serviceStatus).getVisibility());  // survey call C9001 awaits review
        // With the status tile shown the sheet peeks at 45% of the screen height, against 50%
        // without it; on a 1920 px screen that is 864 px against 960 px, and multiplying before
        // dividing keeps the integer result exact.
        assertEquals(screenHeight(a) * 45 / 100, peek(a));
        // the update check's address can't be reached: its failure leaves no loader behind
        waitFor(() -> shown(ProgressDialog.class) == null);
    }

    @Test
    public void statusTileOnlyWhileARequestIsOpenOrAReviewPending() throws Exception {
        // Marking the survey call done removes the pending review, so with no open request the
        // status tile is hidden.
        synchronized (server) {
            server.state("surveyCalls").get(0).addProperty("done", true);
        }
        DashboardActivity a = dashboard(MOBILE);
        waitFor(() -> "1.0".equals(text(a, R.id.tv_version)));
        assertEquals(View.GONE, a.findViewById(R.id.rl_serviceStatus).getVisibility());
        assertEquals(screenHeight(a) * 50 / 100, peek(a));

        synchronized (server) {
            // Setting the first request's status to "P" opens it again, which brings back the tile
            // and the 45% peek.
            server.state("requests").get(0).addProperty("db_status", "P");
        }
        DashboardActivity b = dashboard(MOBILE);
        waitFor(() -> b.findViewById(R.id.rl_serviceStatus).getVisibility() == View.VISIBLE);
        assertEquals(screenHeight(b) * 45 / 100, peek(b));
        click(b, R.id.rl_serviceStatus);
        Fragment status = visible(b, "ServiceStatusFragment");
        // The status screen receives the open request's id and its division code as arguments.
        assertEquals("9001", status.getArguments().getString("svrId"));
        assertEquals("OA", status.getArguments().getString("divCode"));
    }

    @Test
    public void userDetailsKeepCusrefAndSubscribeNewTopicsOnlyOnce() throws Exception {
        // The recorded subscriptions are cleared first, so only this test's subscriptions are
        // counted.
        FirebaseMessaging.subscribedTopics.clear();
        ActivityController<DashboardActivity> c = open(MOBILE);
        SharedPreferences prefs = prefs();
        // The server lists two topics, and the app subscribes to each one and to its "_and" form,
        // four in all, while saving the two base names.
        waitFor(() -> prefs.getStringSet("topicsSubscribed", new HashSet<>()).size() == 2);
        assertEquals("10045", prefs.getString("cusref", null));
        assertEquals(Arrays.asList("oas_all", "oas_10045"), server.topics(MOBILE));
        assertEquals(new HashSet<>(Arrays.asList("oas_all", "oas_all_and", "oas_10045", "oas_10045_and")),
                new HashSet<>(FirebaseMessaging.subscribedTopics));

        FirebaseMessaging.subscribedTopics.clear();
        // Removing cusref and resuming makes Home fetch the details again; because both topics are
        // already saved, nothing is subscribed a second time.
        prefs.edit().remove("cusref").commit();
        c.pause().resume();
        waitFor(() -> prefs.getString("cusref", null) != null);
        assertTrue(FirebaseMessaging.subscribedTopics.isEmpty());
    }

    @Test
    public void resumedOrLeftHomeLeavesNoObserverOnTheActivity() throws Exception {
        ActivityController<DashboardActivity> c = open(MOBILE);
        DashboardActivity a = c.get();
        settle();
        // The observer count after the first load is the baseline, and a resume that asks again
        // must not add to it.
        int observers = ((LifecycleRegistry) a.getLifecycle()).getObserverCount();
        c.pause().resume();                            // Home asks again for the status, details and surveys
        settle();
        assertEquals(observers, ((LifecycleRegistry) a.getLifecycle()).getObserverCount());
        synchronized (server) {                        // and the FAQ opens before those answers come
            c.pause().resume();
            // Holding the server lock keeps those answers waiting while the FAQ tile is tapped.
            click(a, R.id.rl_faq);
        }
        settle();
        assertEquals("FAQ", a.tv_header.getText().toString());
    }

    @Test
    public void swipeLeftScansAMachineIntoMyList() throws Exception {
        grantCamera();
        DashboardActivity a = dashboard(MOBILE);
        // Dragging to 10, the left end, scans into My Machines, 90 opens a service request, and
        // releasing at 40 snaps back to 50.
        swipe(a, 10);
        scan(a, "SRN1003");
        // Home opens the next screen a while after the answer, so the looper's clock has to move
        // on.
        waitLater(() -> visible(a, "ScannedMachinesFragment") != null);
        RecyclerView list = a.findViewById(R.id.rv_productList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The third machine may lie below the visible rows, so the list is scrolled to it before
        // the check.
        list.scrollToPosition(2);
        waitLater(() -> shows(list, "SRN1003"));
        assertEquals("machinesrno=SRN1003", server.lastBody("api/users/register-device"));
        assertTrue(server.user(MOBILE).getAsJsonArray("machines").contains(new JsonPrimitive("SRN1003")));
    }

    @Test
    public void swipeRightOpensTheServiceRequestForTheScannedMachine() throws Exception {
        grantCamera();
        DashboardActivity a = dashboard(MOBILE);
        swipe(a, 90);
        scan(a, "{\"name\":\"SRN1001\"}");   // a code holding JSON sends its name
        waitLater(() -> visible(a, "RequestServiceListFragment") != null);
        assertEquals("machinesrno=SRN1001", server.lastBody("api/service-request/allow-for-new-request"));
        assertEquals("SRN1001", visible(a, "RequestServiceListFragment").getArguments().getString("machineNo"));
    }

    @Test
    public void scansThatStartNothingOrAreRefused() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        ShadowActivity sa = shadowOf(a);
        SeekBar bar = a.findViewById(R.id.seekbar);
        swipe(a, 10);                                  // no camera permission: asked for, no scan
        assertEquals(Manifest.permission.CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as an activity started for a result, and
        // nothing is left after it, so no scanner was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivityForResult().intent.getAction());
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals(50, bar.getProgress());

        grantCamera();
        swipe(a, 40);                                  // released in the middle: snaps back, no scan
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals(50, bar.getProgress());

        swipe(a, 10);
        // Each refusal comes back as a toast, and the machine list keeps its two entries.
        scan(a, "SRN2001");                            // another company's machine
        waitFor(() -> "This machine is not registered to your company.".equals(toast()));
        click(a, R.id.scanBtn);
        scan(a, "SRN1001");                            // already on the list
        waitFor(() -> "This machine is already in your list.".equals(toast()));
        assertEquals(2, server.user(MOBILE).getAsJsonArray("machines").size());

        synchronized (server) {
            server.state("requests").get(0).addProperty("db_status", "P");
        }
        // Once a request is open for SRN1002, the service scan is refused.
        click(a, R.id.serviceBtn);
        scan(a, "SRN1002");
        waitFor(() -> "A service request is already open for this machine.".equals(toast()));
        // Letting one second pass checks that no delayed screen replaces Home after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(visible(a, "HomeFragment"));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        // with a review pending and no open request, the status tile starts the survey
        waitFor(() -> shown(FeedbackDialog.class) != null);      // Home's own prompt on open
        FeedbackDialog prompt = shown(FeedbackDialog.class);
        click(a, R.id.rl_serviceStatus);
        // The wait ends only when a second FeedbackDialog, distinct from the first prompt, is the
        // one shown.
        waitFor(() -> shown(FeedbackDialog.class) != prompt);
        assertTrue(prompt.isShowing());                           // a second one over it
        assertNotNull(server.lastBody("api/service-request/review-text"));

        // tiles and tags are parallel arrays, so each tile's index picks the tag of the fragment
        // it must open.
        int[] tiles = {R.id.rl_toner, R.id.rl_reviewQuatation, R.id.rl_scannedMachines, R.id.rl_myProfile,
                R.id.rl_myContracts, R.id.rl_faq, R.id.rl_pastActivity};
        String[] tags = {"TonerListFragment", "QuoatationListFragment", "ScannedMachinesFragment", "MyProfileFragment",
                "ContractListFragment", "FaqFragment", "PastActivityFragment"};
        for (int i = 0; i < tiles.length; i++) {
            click(a, tiles[i]);
            assertNotNull(tags[i], visible(a, tags[i]));
            // Each screen's loader must close before going back, so that a late answer doesn't
            // land on the next tile's screen.
            waitFor(() -> shown(ProgressDialog.class) == null);
            a.getFragmentManager().popBackStackImmediate();
            ShadowLooper.idleMainLooper();
        }
        // Payment opens as its own activity rather than as a fragment, and log out shows a dialog.
        click(a, R.id.rl_myPayment);
        assertEquals(PaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.rl_logOut);
        assertNotNull(shown(LogOutDialog.class));
    }

    @Test
    public void graphIconOpensTheDashboardPageOfTheUsersPeriod() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        waitFor(() -> prefs().getString("cusref", null) != null);
        click(a, R.id.iv_notiFication);
        Calendar now = Calendar.getInstance();
        // The url covers the first of January of the current year through today, with %tF printing
        // today as year-month-day.
        String url = String.format("%sdashboard/%d-01-01/%tF/10045", UrlConstant.SERVER, now.get(Calendar.YEAR), now);
        assertEquals(url, shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void mapIconOpensTheCallsOrTheMapOrSaysWhyNot() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        assertEquals(CallsActivity.class.getName(), tapMap(a).getComponent().getClassName());   // two calls
        // Setting a call's cusref to "0" takes it away from customer 10045, so only C9101 remains
        // and the icon goes straight to the map.
        moveCall("C9102", "0");
        Intent map = tapMap(a);                                        // one, its engineer travelling
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("C9101", map.getStringExtra("callnum"));

        moveCall("C9101", "0");
        // With only C9102 left, whose engineer isn't travelling, the icon shows an information
        // dialog in place of the map.
        moveCall("C9102", "10045");
        click(a, R.id.iv_map);                                         // one, not travelling yet
        waitFor(() -> info("has not yet started the travel"));
        moveCall("C9102", "0");
        click(a, R.id.iv_map);                                         // none
        waitFor(() -> info("do not have any service requests in progress"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void notificationsMenuItemOpensTheList() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        shadowOf(a).clickMenuItem(R.id.notification_list);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void surveyPromptRatesEveryQuestionAndThanks() throws Exception {
        dashboard(MOBILE);
        waitFor(() -> shown(FeedbackDialog.class) != null);
        Dialog d = shown(FeedbackDialog.class);
        // Submitting with no ratings shows the rating message; once every question is rated, the
        // missing comment is reported; neither reaches the server.
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rating_validation_msg), toast());
        RecyclerView questions = d.findViewById(R.id.question_recycler);
        // Only the laid-out rows are rated, which covers every question here.
        for (int i = 0; i < questions.getChildCount(); i++) ((RatingBar) questions.getChildAt(i).findViewById(R.id.rating)).setRating(4);
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_validation_msg), toast());
        assertNull(server.lastBody("api/add-survey"));

        type(d, R.id.comment_edit_text, "Quick and tidy.");
        d.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> d.findViewById(R.id.thanks_container).getVisibility() == View.VISIBLE);
        // The stored survey names the call, holds the remark and one answer per question, three in
        // all, each rated 4, and marks the survey call done.
        JsonObject survey = server.state("surveys").get(0);
        assertEquals("C9001", survey.get("calnum").getAsString());
        assertEquals("Quick and tidy.", survey.get("remark").getAsString());
        assertEquals(3, survey.getAsJsonArray("ans").size());
        assertEquals("4", survey.getAsJsonArray("ans").get(2).getAsJsonObject().get("rated_point").getAsString());
        assertTrue(server.state("surveyCalls").get(0).get("done").getAsBoolean());
    }

    @Test
    public void aRatedQuestionScrolledAwayLendsNoStarsToTheQuestionThatReusesItsRow() throws Exception {
        // Extra copies of the first question make the list long enough for a row to be reused, and
        // the reusing row must show zero stars.
        copies("surveyQuestions", 0, "lno", 2);
        dashboard(MOBILE);
        waitFor(() -> shown(FeedbackDialog.class) != null);
        RecyclerView questions = shown(FeedbackDialog.class).findViewById(R.id.question_recycler);
        ((RatingBar) questions.getChildAt(0).findViewById(R.id.rating)).setRating(5);
        assertEquals(0, ((RatingBar) lastRow(questions).findViewById(R.id.rating)).getRating(), 0);
    }

    @Test
    public void closingTheSurveyCountsTowardTwoPromptsADay() throws Exception {
        ActivityController<DashboardActivity> c = open(MOBILE);
        SharedPreferences prefs = prefs();
        // Each close raises surveyCount, to 1 and then to 2, and each resume asks for the prompt
        // again.
        for (int n = 1; n <= 2; n++) {
            // An effectively final copy of n, which the lambda needs.
            int count = n;
            waitFor(() -> shown(FeedbackDialog.class) != null);
            shown(FeedbackDialog.class).findViewById(R.id.close_button).performClick();
            assertEquals(count, prefs.getInt("surveyCount", 0));
            c.pause().resume();
        }
        ShadowLooper.idleMainLooper();
        // The test waits half a second of real time so that any late answer would have had time to
        // show a third prompt.
        long until = System.currentTimeMillis() + 500;  // no answer can show a third prompt today
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shown(FeedbackDialog.class));

        // A past surveyDate counts as a new day, so the next resume shows the prompt and the count
        // starts again from 0.
        prefs.edit().putString("surveyDate", "2000-01-01").commit();   // a new day starts the count again
        c.pause().resume();
        waitFor(() -> shown(FeedbackDialog.class) != null);
        assertEquals(0, prefs.getInt("surveyCount", -1));
    }

    // ---- helpers ----

    private static ActivityController<DashboardActivity> open(String mobile) throws Exception {
        loginAs(mobile);
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Waiting for the review-service request means Home has started its checks before the test
        // goes on.
        waitFor(() -> server.lastBody("api/is-active-review-service") != null);
        return c;
    }

    private static Intent tapMap(DashboardActivity a) throws Exception {
        click(a, R.id.iv_map);
        // peek leaves the intent in place until it is ready; get then consumes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Gives an engineer call to another customer (or back). */
    private static void moveCall(String calnum, String cusref) {
        synchronized (server) {
            // Reassigning cusref moves the call between customers; "0" is the value these tests
            // use to take it away.
            for (JsonObject c : server.state("calls")) if (calnum.equals(c.get("calnum").getAsString())) c.addProperty("cusref", cusref);
        }
    }

    /** Whether the newest dialog's message holds that text. */
    private static boolean info(String text) {
        Dialog d = shown(Dialog.class);
        // The newest dialog may not exist or may have no message view, and either case counts as
        // no match.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m != null && m.getText().toString().contains(text);
    }

    private static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** waitFor, letting the main looper's clock run on (Home opens screens 700 ms after an answer). */
    private static void waitLater(Callable<Boolean> done) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed screens open while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }

    private static Fragment visible(DashboardActivity a, String tag) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        // A fragment that has been found but isn't visible, such as Home under another screen,
        // counts as absent.
        return f != null && f.isVisible() ? f : null;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("OASPrefs", 0);
    }

    private static String greeting(DashboardActivity a, int hour) {
        // Hours below 12 give the morning greeting, 12 to 16 the afternoon one and 17 upward the
        // evening one; for example 16 gives afternoon and 17 gives evening.
        return a.getString(hour < 12 ? R.string.goodMorning : hour < 17 ? R.string.goodAfternoon : R.string.goodEvening);
    }

    private static int screenHeight(DashboardActivity a) {
        DisplayMetrics m = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(m);
        return m.heightPixels;
    }

    private static int peek(DashboardActivity a) {
        // The peek height is read from the bottom sheet's behaviour, the value that Home sets from
        // the screen height.
        return BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet)).getPeekHeight();
    }
}
