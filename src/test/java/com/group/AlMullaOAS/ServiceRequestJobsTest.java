/*
 * Covers the dashboard's service-request flow: placing a request after Home's scan, the form's
 * checks, verification for an unverified user, the status screen, cancelling, and rating a
 * finished call. Setup helpers run before Home opens. surveyAnswered marks the seeded survey calls
 * done, withoutSurveyPrompt stores preferences that keep the survey prompt away, and
 * withPendingRequest places a request for SRN1001 straight on the server. Screens are reached by
 * helpers that tap and then wait, and laidOut advances the main looper 100 ms per call so that
 * delayed work and layout passes run. Results are checked on screen and in the server's requests
 * and surveys lists.
 */
package com.group.AlMullaOAS;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.PastServiceRequestAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.CancelReqDialog;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.fragment.HomeFragment;
import com.group.AlMullaOAS.fragment.ServiceStatusFragment;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service requests: place one after Home's service scan, see its status, cancel it, rate a finished one. */
public class ServiceRequestJobsTest extends JobTest {

    @Test
    public void placeServiceRequestAfterHomeScan() throws Exception {
        // The survey is marked answered first, so Home shows no prompt over the scan.
        surveyAnswered();
        DashboardActivity a = dashboard(MOBILE);
        RecyclerView options = requestScreen(a, "SRN1001");
        assertEquals("Request Service", a.tv_header.getText().toString());
        choose(options, "Print quality problem");
        type(a, R.id.et_describe, "Streaks on copies");
        click(a, R.id.tv_submit);
        // A successful submit finishes the dashboard and starts the success screen.
        waitFor(a::isFinishing);

        JsonObject q = last(server.state("requests"));
        assertEquals("SRN1001", q.get("machinesrno").getAsString());
        // problem_desc joins the option and the description with a hyphen, and db_status starts as
        // P.
        assertEquals("Print quality problem-Streaks on copies", q.get("problem_desc").getAsString());
        assertEquals("P", q.get("db_status").getAsString());
        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Your service request has been submitted successfully", text(done, R.id.tv_success));
    }

    @Test
    public void requestFormRefusesWhatIsMissingAndSendsTheAddress() throws Exception {
        surveyAnswered();
        DashboardActivity a = dashboard(MOBILE);
        RecyclerView options = requestScreen(a, "SRN1001");
        // Each submit below is refused for the first missing item: first the option, then the
        // description.
        click(a, R.id.tv_submit);
        assertTrue(snackbar(a, "Please select an option"));
        choose(options, "Print quality problem");
        click(a, R.id.tv_submit);
        assertTrue(snackbar(a, "Please enter a description"));

        choose(options, "Move the machine");
        // "Move the machine" reveals address fields. With street and phone empty, all fields are
        // demanded, and then a seven-digit phone is refused; no place-request is sent.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_address).getVisibility());
        type(a, R.id.et_describe, "To the second floor");
        type(a, R.id.et_block, "3");
        type(a, R.id.et_area, "Salmiya");
        click(a, R.id.tv_submit);
        assertTrue(snackbar(a, "All fields are required"));
        type(a, R.id.et_street, "12");
        type(a, R.id.et_phone, "5551234");
        click(a, R.id.tv_submit);
        assertTrue(snackbar(a, "Please enter a valid mobile number"));
        assertNull(server.lastBody("api/service-request/place-request"));

        // Eight digits are accepted. problem_desc becomes the option, a hyphen, then block, area,
        // street, mobile and description, each labelled and comma-joined.
        type(a, R.id.et_phone, "55512345");
        click(a, R.id.tv_submit);
        waitFor(a::isFinishing);
        assertEquals("Move the machine-Block: 3,Area: Salmiya,Street: 12,Mobile No: 55512345,Description: To the second floor",
                last(server.state("requests")).get("problem_desc").getAsString());
    }

    @Test
    public void unverifiedUserVerifiesThenTheRequestIsPlaced() throws Exception {
        DashboardActivity a = dashboard(UNVERIFIED);
        RecyclerView options = requestScreen(a, "SRN2001");
        // Home already shows a verification dialog for this user. The submit must open a different
        // one, which the wait checks by identity.
        Dialog homeOtp = shown(EmailMobileOtpVerificationDialog.class);
        choose(options, "Paper jam");
        click(a, R.id.tv_submit);
        waitFor(() -> shown(EmailMobileOtpVerificationDialog.class) != homeOtp);
        // The requests list still holds only the one entry it had, because the unverified user's
        // submit placed nothing yet.
        assertEquals(1, server.state("requests").size());

        Dialog otp = shown(EmailMobileOtpVerificationDialog.class);
        // Both OTPs are read from the server and typed in. Verifying finishes the dashboard and
        // places the request with an empty description, hence "Paper jam-".
        type(otp, R.id.et_mobileOtp, server.otp(UNVERIFIED, "mobile"));
        type(otp, R.id.et_emailOtp, server.otp(UNVERIFIED, "email"));
        otp.findViewById(R.id.tv_verify).performClick();
        waitFor(a::isFinishing);
        assertEquals("1", stored(UNVERIFIED, "phone_validate"));
        JsonObject q = last(server.state("requests"));
        assertEquals("SRN2001", q.get("machinesrno").getAsString());
        assertEquals("Paper jam-", q.get("problem_desc").getAsString());
    }

    @Test
    public void serviceStatusFromHomeTile() throws Exception {
        DashboardActivity a = withPendingRequest();
        statusFromTile(a);
        assertEquals("Service Status", a.tv_header.getText().toString());
        // The values are shown padded with a space on each side.
        assertEquals(" IR2520 ", text(a, R.id.tv_modelNo));
        assertEquals(" U1001 ", text(a, R.id.tv_machineNo));
        assertEquals(" SRN1001 ", text(a, R.id.tv_serialNo));
        assertEquals("Paper jam-", text(a, R.id.tv_descDetails));
        assertEquals("Pending", text(a, R.id.tv_sttsDetails));
        assertEquals("Cancel Request", text(a, R.id.tv_cancelReq));
        RecyclerView steps = a.findViewById(R.id.rv_statusList);
        // Four steps are listed: the first completed and the second pending.
        assertEquals(4, steps.getAdapter().getItemCount());
        assertEquals("Registered", text(row(steps, 0), R.id.tv_reqSubmit));
        assertEquals("Completed", text(row(steps, 0), R.id.tv_one));
        assertEquals("Engineer assigned", text(row(steps, 1), R.id.tv_reqSubmit));
        assertEquals("Pending", text(row(steps, 1), R.id.tv_one));
        ImageView done = row(steps, 0).findViewById(R.id.iv_reqSubmit);
        // The step icon loads later, so its drawable is polled.
        waitFor(() -> done.getDrawable() != null);
    }

    @Test
    public void cancelPendingRequest() throws Exception {
        DashboardActivity a = withPendingRequest();
        statusFromTile(a);
        click(a, R.id.tv_cancelReq);
        // The current Home fragment is kept, so the wait can require a new instance, showing that
        // Home was shown afresh rather than left in place.
        Object firstHome = a.getFragmentManager().findFragmentByTag("HomeFragment");
        shown(CancelReqDialog.class).findViewById(R.id.tv_ok).performClick();
        waitFor(() -> a.getFragmentManager().findFragmentByTag("HomeFragment") instanceof HomeFragment
                && a.getFragmentManager().findFragmentByTag("HomeFragment") != firstHome);
        // After the cancel, the server holds db_status X for the request.
        assertEquals("X", last(server.state("requests")).get("db_status").getAsString());

        // Home's version text being filled marks Home as loaded before its tile is checked.
        waitFor(() -> text(a, R.id.tv_version).length() > 0);
        // With no open request the status tile is hidden. The history shows the request as
        // Cancelled, and its status screen hides the cancel button.
        assertEquals(View.GONE, a.findViewById(R.id.rl_serviceStatus).getVisibility());
        View row = row(pastServiceRows(a), 0);
        assertEquals("SRN1001", text(row, R.id.tv_serialNo));
        assertEquals(" Cancelled ", text(row, R.id.tv_statusButton));
        statusOf(a, row);
        assertEquals("Cancelled", text(a, R.id.tv_sttsDetails));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_cancelReq).getVisibility());
    }

    @Test
    public void cancelDeclinedOrTooLateSendsOrChangesNothing() throws Exception {
        DashboardActivity a = withPendingRequest();
        statusFromTile(a);
        click(a, R.id.tv_cancelReq);
        // tv_cancel closes the dialog without sending any request.
        shown(CancelReqDialog.class).findViewById(R.id.tv_cancel).performClick();
        assertNull(shown(CancelReqDialog.class));
        assertNull(server.lastBody("api/service-request/cancel-request"));

        synchronized (server) {
            // The server moves the request to A while the app still shows it pending and offers
            // cancel. The server refuses, the status screen stays, and the state remains A.
            last(server.state("requests")).addProperty("db_status", "A");
        }
        click(a, R.id.tv_cancelReq);
        shown(CancelReqDialog.class).findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "This request can no longer be cancelled.".equals(toast()));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.fl_container) instanceof ServiceStatusFragment);
        assertEquals("A", last(server.state("requests")).get("db_status").getAsString());
    }

    @Test
    public void rateFinishedService() throws Exception {
        // With the survey prompt kept away, the completed call's review stays on the status tile.
        DashboardActivity a = withoutSurveyPrompt();
        waitFor(() -> a.findViewById(R.id.rl_serviceStatus).getVisibility() == View.VISIBLE);
        completedRequestStatus(a);
        assertEquals("Completed", text(a, R.id.tv_sttsDetails));
        // For a completed call the cancel button reads Rate Us and opens the survey.
        assertEquals("Rate Us", text(a, R.id.tv_cancelReq));

        click(a, R.id.tv_cancelReq);
        waitFor(() -> shown(FeedbackDialog.class) != null);
        FeedbackDialog survey = shown(FeedbackDialog.class);
        assertTrue(text(survey, R.id.call_machine_no).contains("C9001"));
        RecyclerView questions = survey.findViewById(R.id.question_recycler);
        waitFor(() -> laidOut(questions) > 0);
        assertEquals(3, questions.getAdapter().getItemCount());
        // Row i gets 5 - i stars, that is 5, 4 and 3, so the answers sent hold "5" first and "3"
        // last.
        for (int i = 0; i < 3; i++) ((RatingBar) row(questions, i).findViewById(R.id.rating)).setRating(5 - i);
        type(survey, R.id.comment_edit_text, "Quick and tidy");
        survey.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> survey.findViewById(R.id.thanks_container).getVisibility() == View.VISIBLE);

        JsonObject sent = last(server.state("surveys"));
        assertEquals("C9001", sent.get("calnum").getAsString());
        assertEquals("Quick and tidy", sent.get("remark").getAsString());
        JsonArray ans = sent.getAsJsonArray("ans");
        assertEquals("5", ans.get(0).getAsJsonObject().get("rated_point").getAsString());
        assertEquals("3", ans.get(2).getAsJsonObject().get("rated_point").getAsString());
        // The server marks the call's survey as done.
        assertTrue(server.state("surveyCalls").get(0).get("done").getAsBoolean());

        survey.findViewById(R.id.tv_ok).performClick();
        assertFalse(survey.isShowing());
        // Two backs return to Home, where the status tile is now hidden because the review is
        // done.
        a.onBackPressed();
        a.onBackPressed();
        waitFor(() -> text(a, R.id.tv_version).length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.rl_serviceStatus).getVisibility());
    }

    @Test
    public void rateUsAfterTheSurveyWasAnsweredElsewhereShowsTheAlert() throws Exception {
        DashboardActivity a = withoutSurveyPrompt();
        completedRequestStatus(a);
        // The survey is marked answered on the server after the status screen has loaded, so the
        // app still offers Rate Us. The server's reply is only toasted: no survey dialog opens and
        // no survey is stored.
        surveyAnswered();
        click(a, R.id.tv_cancelReq);
        waitFor(() -> "You have already answered the survey for this call.".equals(toast()));
        assertNull(shown(FeedbackDialog.class));
        assertEquals(0, server.state("surveys").size());
    }

    // ---- the way there ----

    /** The seeded survey is answered already, so Home does not prompt for it and its tile shows only open requests. */
    private static void surveyAnswered() {
        synchronized (server) {
            // Each seeded survey call is marked done while holding the server's lock.
            for (JsonObject c : server.state("surveyCalls")) c.addProperty("done", true);
        }
    }

    /** Home as for a user who closed today's two survey prompts: the pending review stays on its tile. */
    private static DashboardActivity withoutSurveyPrompt() throws Exception {
        // commit writes synchronously, so the count and today's date in yyyy-MM-dd form are stored
        // before the dashboard opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("OASPrefs", Context.MODE_PRIVATE).edit().putInt("surveyCount", 2)
                .putString("surveyDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
        return dashboard(MOBILE);
    }

    /** Home for the seeded user with an open request for SRN1001 ("Paper jam-"), placed on the server beforehand. */
    private static DashboardActivity withPendingRequest() throws Exception {
        surveyAnswered();
        loginAs(MOBILE);
        // Posted with the token loginAs left in Util.userToken, bypassing the app's form.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/service-request/place-request").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + Util.userToken);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // In form encoding + is a space, so the server stores "Paper jam-", the same text a
            // form submit with no description produces.
            out.write("machinesrno=SRN1001&problem=Paper+jam-".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        assertEquals("P", last(server.state("requests")).get("db_status").getAsString());
        // A fresh dashboard is opened after the request, so Home loads it.
        return dashboard(MOBILE);
    }

    /** Home's service button, the scanner's answer, and the request screen with its options loaded. */
    private static RecyclerView requestScreen(DashboardActivity a, String serial) throws Exception {
        // The camera permission is granted up front so that the service button can open the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a, R.id.serviceBtn);
        scan(a, serial);
        // The four options are expected to be laid out before the list is returned.
        waitFor(() -> laidOut(a.findViewById(R.id.rv_reqServiceList)) == 4);
        return a.findViewById(R.id.rv_reqServiceList);
    }

    private static void statusFromTile(DashboardActivity a) throws Exception {
        waitFor(() -> a.findViewById(R.id.rl_serviceStatus).getVisibility() == View.VISIBLE);
        click(a, R.id.rl_serviceStatus);
        // The status steps are loaded after the tap, so the helper waits until rows are on screen.
        waitFor(() -> laidOut(a.findViewById(R.id.rv_statusList)) > 0);
    }

    /** Past activity → service requests → the seeded completed request 9001 → its status. */
    private static void completedRequestStatus(DashboardActivity a) throws Exception {
        View row = row(pastServiceRows(a), 0);
        assertEquals(" Completed ", text(row, R.id.tv_statusButton));
        statusOf(a, row);
    }

    /** A tap on a row of the service-request history, and its status loaded. */
    private static void statusOf(DashboardActivity a, View row) throws Exception {
        row.findViewById(R.id.ll_item).performClick();
        waitFor(() -> laidOut(a.findViewById(R.id.rv_statusList)) > 0);
    }

    /** Home's past-activity tile, then its service tab once the toner tab it opens on has loaded. */
    private static RecyclerView pastServiceRows(DashboardActivity a) throws Exception {
        click(a, R.id.rl_pastActivity);
        // Past activity first sets the adapter of another tab. The service tab is chosen only
        // after that, and the wait below requires the service adapter in particular.
        waitFor(() -> a.findViewById(R.id.rv_pastList) != null && ((RecyclerView) a.findViewById(R.id.rv_pastList)).getAdapter() != null);
        click(a, R.id.ll_service);
        RecyclerView rv = a.findViewById(R.id.rv_pastList);
        waitFor(() -> rv.getAdapter() instanceof PastServiceRequestAdapter && laidOut(rv) > 0);
        return rv;
    }

    /** Lets the clock run a little (delayed pushes, layout passes) and counts the list's rows on screen. */
    private static int laidOut(RecyclerView rv) {
        // Each call advances the main looper by 100 ms, so waitFor conditions built on it move
        // time forward. A null list gives -1, so checks such as "> 0" or "== 4" stay false.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv == null ? -1 : rv.getChildCount();
    }

    private static void choose(RecyclerView options, String value) {
        // Every row whose checkbox label equals value is clicked, and no match clicks nothing. The
        // looper is then idled so that the effects of the choice, such as the address fields, take
        // hold.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView box = options.getChildAt(i).findViewById(R.id.cb_decline);
            if (value.equals(box.getText().toString())) box.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether the screen shows that text (the form's snackbar). */
    private static boolean snackbar(Activity a, String message) {
        // Idling first lets a just-posted snackbar reach the view tree before the search.
        ShadowLooper.idleMainLooper();
        return shows(a.getWindow().getDecorView(), message);
    }

    private static JsonObject last(List<JsonObject> list) {
        // An empty list makes get throw IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
