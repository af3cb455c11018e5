/*
 * Drives the engineer-call screens and the web-page screen under Robolectric against the test
 * server from JobTest, checking what each screen shows, which activity it starts next and what
 * body the server last received. The call tests go from the dashboard's map icon to the call list
 * and then to MapsActivity, passing the call number as the "callnum" extra; the map's markers come
 * from the api/gps/getlatlong answer. The web tests open WebViewActivity from a push or from the
 * dashboard's graph icon, hand its WebViewClient a PDF link, and then inspect the share chooser or
 * its absence. Setting Util.userToken to "expired" is how each test reaches the session-expired
 * path.
 */
package com.group.AlMullaOAS;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.group.AlMullaOAS.activity.CallsActivity;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.MapsActivity;
import com.group.AlMullaOAS.activity.SplashActivity;
import com.group.AlMullaOAS.activity.WebViewActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Engineer calls and their map, and web pages whose PDF links are shared. */
public class CallsWebJobsTest extends JobTest {
    @Test
    public void theMapIconListsTheCallsAndOnlyATravellingEngineerOpensTheMap() throws Exception {
        DashboardActivity home = dashboard(MOBILE);
        click(home, R.id.iv_map);
        Activity calls = start(started(home, CallsActivity.class));
        RecyclerView rows = calls.findViewById(R.id.rv_callList);
        // The list fills asynchronously, so the rows are read only once both have arrived; the
        // first call's number is read from tv_modelNo and the second's from tv_modelNo1.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("C9101", text(row(rows, 0), R.id.tv_modelNo));
        assertEquals("U1002-C3520", text(row(rows, 1), R.id.tv_modelNo1));

        // Row 1's engineer has not begun travelling, so tapping it shows an information dialog and
        // starts no activity.
        row(rows, 1).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains("not yet started the travel"));
        assertNull(shadowOf(calls).getNextStartedActivity());

        // Row 0's engineer is travelling, so the tap goes straight to MapsActivity carrying that
        // row's call number.
        row(rows, 0).performClick();
        Intent map = shadowOf(calls).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("C9101", map.getStringExtra("callnum"));
    }

    @Test
    public void noCallsShowsTheNoRecordViewAndAnExpiredSessionIsToasted() throws Exception {
        // The UNVERIFIED account has no calls, so the empty view is shown and the list is hidden.
        loginAs(UNVERIFIED);
        Activity calls = Robolectric.buildActivity(CallsActivity.class).setup().get();
        waitFor(() -> calls.findViewById(R.id.norecfound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, calls.findViewById(R.id.rv_callList).getVisibility());

        // The token is shared state, so changing it makes the next call-list request take the
        // expired-session path, which here ends in a toast.
        Util.userToken = "expired";
        Robolectric.buildActivity(CallsActivity.class).setup();
        waitFor(() -> "Your session has expired. Please log in again.".equals(toast()));
    }

    @Test
    public void theMapShowsWhereTheEngineerIs() throws Exception {
        loginAs(MOBILE);
        // mapOf hands back the map at once, but markers appear only after the location request
        // answers, hence the wait.
        GoogleMap map = mapOf(openMap("C9101"));
        waitFor(() -> !map.getMarkers().isEmpty());
        Marker engineer = map.getMarkers().get(0);
        // The 1e-9 tolerance means the coordinates must come through from the server answer
        // unchanged.
        assertEquals(29.3759, engineer.getPosition().latitude, 1e-9);
        assertEquals(47.9774, engineer.getPosition().longitude, 1e-9);
        assertEquals("Engineer", engineer.getTitle());
        // The location request sends only the call number, form-encoded.
        assertEquals("call_no=C9101", server.lastBody("api/gps/getlatlong"));
    }

    @Test
    public void theMapToastsANotYetTravellingEngineerAndLogsOutAnExpiredSession() throws Exception {
        loginAs(MOBILE);
        // C9102's engineer has not started, so the map gets no marker and a toast explains why.
        GoogleMap waiting = mapOf(openMap("C9102"));
        waitFor(() -> "The engineer has not started travelling yet.".equals(toast()));
        assertTrue(waiting.getMarkers().isEmpty());

        // With an expired token the map screen finishes itself, drops the saved login and starts
        // LoginActivity.
        Util.userToken = "expired";
        Activity maps = openMap("C9101");
        waitFor(maps::isFinishing);
        assertEquals("Your session has expired. Please log in again.", toast());
        assertNull(Util.getLoginPreference(app(), "LoginInfo", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedPageSharesItsPdfAndBackRestartsTheApp() throws Exception {
        dashboard(MOBILE);   // Home keeps the customer's cusref, which a pushed url may ask for
        // The pushed url's {{cusref}} placeholder can be filled only after cusref is saved, so the
        // push waits for it; ".../{{cusref}}" then loads as ".../10045".
        waitFor(() -> "10045".equals(app().getSharedPreferences("OASPrefs", 0).getString("cusref", "")));
        Activity handler = start(push("{\"notcod\":\"report\",\"notifnum\":\"502\"}",
                UrlConstant.SERVER + "dashboard/2025-01-01/2025-12-31/{{cusref}}"));
        Activity web = start(started(handler, WebViewActivity.class));
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(UrlConstant.SERVER + "dashboard/2025-01-01/2025-12-31/10045", shadowOf(webView).getLastLoadedUrl());

        // Calling the client's shouldOverrideUrlLoading directly stands for tapping a PDF link;
        // the download runs in the background, so the test waits until some activity has been
        // started.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlConstant.SERVER + "files/report_10045.pdf");
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the file name varies, so removing it leaves the provider authority and the test4
        // folder to compare; the file saved under filesDir/test4 must match the served document
        // byte for byte.
        assertEquals("content://com.group.AlMullaOAS.provider/test4/", pdf.toString().replace(pdf.getLastPathSegment(), ""));
        File saved = new File(new File(web.getFilesDir(), "test4"), pdf.getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/document.pdf")), Files.readAllBytes(saved.toPath()));

        // Back on a page opened from a push finishes it and starts SplashActivity.
        click(web, R.id.iv_back);
        assertTrue(web.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDashboardPageClosesOnBackAndAFailedDownloadSharesNothing() throws Exception {
        DashboardActivity home = dashboard(MOBILE);
        waitFor(() -> !app().getSharedPreferences("OASPrefs", 0).getString("cusref", "").isEmpty());
        click(home, R.id.iv_notiFication);
        Intent page = started(home, WebViewActivity.class);
        assertTrue(page.getBooleanExtra("isDashboard", false));
        Activity web = start(page);
        WebView webView = web.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/10045"));

        // report_99999.pdf is expected to fail to download, so the only outcome is that the loader
        // closes with no share chooser.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlConstant.SERVER + "files/report_99999.pdf");
        // Taken straight after the link is handled, the latest dialog is the download's progress
        // dialog, and its closing marks the end of the attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(web).getNextStartedActivity());

        // A page opened as the dashboard page only finishes on back and starts nothing, unlike the
        // pushed page above.
        click(web, R.id.iv_back);
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Activity openMap(String callnum) {
        // setup() runs the create, start and resume steps, so the map request is already under way
        // when the activity is returned.
        return Robolectric.buildActivity(MapsActivity.class, new Intent(app(), MapsActivity.class).putExtra("callnum", callnum)).setup().get();
    }

    /** The map the (stand-in) map view shows. */
    private static GoogleMap mapOf(Activity maps) {
        // A one-slot array lets the lambda hand the map out; the result is non-null only because
        // the callback runs before getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) maps.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
