/*
 * Runs the quotation flow from the dashboard's review tile: picking a machine, viewing its PDF,
 * then accepting with a typed signature or declining with one reason and a comment. Tests check
 * the request bodies the app sent and the server's quotation records. Several change a quotation
 * on the server mid-flow, so the app meets a quotation already accepted, declined or renumbered.
 * openQuotation opens the quotation for a given list row, and quotation looks a record up by its
 * number.
 */
package com.group.AlMullaOAS;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.DeclineListAdapter;
import com.group.AlMullaOAS.adapter.PastApprovedQuotationAdapter;
import com.group.AlMullaOAS.adapter.QuotationListAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review, accept and decline a quotation. */
public class QuotationJobsTest extends JobTest {

    @Test
    public void acceptQuotationWithSignatureShowsSuccessAndListsItAsApproved() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        // The machine list opened by the tile, expected to hold two rows.
        RecyclerView rv = list(a, R.id.rv_productList, QuotationListAdapter.class, 2);
        assertEquals("Choose Quotation", a.tv_header.getText().toString());
        assertEquals("SRN1001", text(rv.getChildAt(0), R.id.tv_serialNo));
        assertEquals("SRN1002", text(rv.getChildAt(1), R.id.tv_serialNo));

        // Tapping row 0 asks for the details of its serial and downloads the PDF of Q7001, which
        // must be shown before the header turns to review.
        rv.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertPdfShown();
        assertEquals("machinesrno=SRN1001", server.lastBody("api/quotation/details"));
        assertTrue(server.lastBody("files/quotation_Q7001.pdf") != null);
        assertEquals("Review Quotation", a.tv_header.getText().toString());
        // The first tap on accept opens the signature form; the second, after typing, sends it.
        click(a, R.id.tv_accept);
        assertEquals("Accept", a.tv_header.getText().toString());
        assertEquals("Machine No: SRN1001", text(a, R.id.tv_contractNumber));
        type(a, R.id.et_signature, "Ahmed Saleh");
        click(a, R.id.tv_accept);

        SuccessActivity success = success(a, "Quotation accepted successfully");
        // The space in the signature is sent percent-encoded as %20.
        assertEquals("machinesrno=SRN1001&signature=Ahmed%20Saleh", server.lastBody("api/quotation/accept"));
        JsonObject q = quotation("Q7001");
        assertEquals("accepted", q.get("state").getAsString());
        assertEquals("Ahmed Saleh", q.get("signature").getAsString());
        // The success screen lists approved quotations with the new Q7001 ahead of Q6900.
        assertEquals(Arrays.asList("Q7001", "Q6900"), approved(success, R.id.ll_quotation, PastApprovedQuotationAdapter.class, 2));
    }

    @Test
    public void declineQuotationSendsTheOneChosenReasonAndComment() throws Exception {
        // Row 1 is SRN1002, whose quotation is Q7002.
        DashboardActivity a = openQuotation(1);
        click(a, R.id.tv_decline);
        RecyclerView rv = list(a, R.id.rv_declineList, DeclineListAdapter.class, 3);
        assertEquals("Decline", a.tv_header.getText().toString());
        assertEquals("The price is too high", label(rv, 0));
        assertEquals("We chose another offer", label(rv, 2));
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();                       // one choice: the second replaces the first
        assertFalse(((CheckBox) rv.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) rv.getChildAt(1)).isChecked());
        lastRow(rv);                                           // rows scrolled away and back keep the choice
        assertTrue(((CheckBox) row(rv, 1)).isChecked());
        type(a, R.id.et_comment, "Not this year");
        click(a, R.id.tv_submit);

        waitFor(() -> "The quotation has been declined.".equals(toast()));
        waitFor(() -> a.getFragmentManager().findFragmentByTag("HomeFragment") != null);
        // The reason sent is row 1's label, the only one still ticked, along with the encoded
        // comment.
        assertEquals("machinesrno=SRN1002&comment=Not%20this%20year&reason=We%20no%20longer%20need%20it", server.lastBody("api/quotation/decline"));
        JsonObject q = quotation("Q7002");
        assertEquals("declined", q.get("state").getAsString());
        assertEquals("We no longer need it", q.get("reason").getAsString());
        assertEquals("Not this year", q.get("comment").getAsString());
    }

    @Test
    public void declineWithoutReasonAndAcceptWithoutSignatureSendNothingAndAStaleAcceptOnlyToasts() throws Exception {
        DashboardActivity a = openQuotation(0);
        click(a, R.id.tv_decline);
        list(a, R.id.rv_declineList, DeclineListAdapter.class, 3);
        type(a, R.id.et_comment, "Too expensive");
        click(a, R.id.tv_submit);
        // A comment without a reason is refused, and no decline request is sent.
        assertEquals("Please select a reason", toast());
        assertNull(server.lastBody("api/quotation/decline"));

        // Back returns to the quotation; idling the main looper lets the fragment change finish
        // before accept is tapped.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(a, R.id.tv_accept);
        type(a, R.id.et_signature, "   ");                       // spaces are no signature
        click(a, R.id.tv_accept);
        assertEquals("Please enter your signature", ((TextInputLayout) a.findViewById(R.id.il_signature)).getError().toString());
        assertNull(server.lastBody("api/quotation/accept"));

        // Q7001 is marked accepted on the server while the app still shows it open, so a valid
        // signature is sent and refused.
        synchronized (server) {
            quotation("Q7001").addProperty("state", "accepted");   // accepted meanwhile on another device
        }
        type(a, R.id.et_signature, "Ahmed Saleh");
        click(a, R.id.tv_accept);
        waitFor(() -> "There is no open quotation to accept.".equals(toast()));
        // The refusal only toasts: no success screen starts and the dashboard stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsItsMessage() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        RecyclerView rv = list(a, R.id.rv_productList, QuotationListAdapter.class, 2);
        // Earlier toasts are cleared, so toast() below sees only the download's error.
        ShadowToast.reset();
        rv.getChildAt(0).findViewById(R.id.ll_item).performClick();
        // the main looper is not run here, so the app gets the link only after the quotation is renumbered
        for (long end = System.currentTimeMillis() + 10_000; server.lastBody("api/quotation/details") == null; Thread.sleep(5))
            assertTrue("no details request", System.currentTimeMillis() < end);
        synchronized (server) {
            quotation("Q7001").addProperty("quotationNo", "Q7001-R1");
        }
        waitFor(() -> toast() != null);                        // the loader's error message, as the app toasts it
        // The error path leaves no progress dialog showing and no saved PDF, and the review screen
        // stays visible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pdfFiles().length);
        assertTrue(a.getFragmentManager().findFragmentByTag("ReviewQuotationFragment").isVisible());
    }

    @Test
    public void machineWithoutOpenQuotationToastsAndAnExpiredSessionLogsOut() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        RecyclerView rv = list(a, R.id.rv_productList, QuotationListAdapter.class, 2);
        synchronized (server) {
            // With Q7002 declined, SRN1002 has no open quotation, so tapping it only toasts and
            // never opens the review fragment.
            quotation("Q7002").addProperty("state", "declined");
        }
        rv.getChildAt(1).findViewById(R.id.ll_item).performClick();
        waitFor(() -> "There is no quotation for this machine.".equals(toast()));
        assertNull(a.getFragmentManager().findFragmentByTag("ReviewQuotationFragment"));

        server.login(MOBILE);                                  // a new login elsewhere ends this session
        rv.getChildAt(0).findViewById(R.id.ll_item).performClick();
        // peekNextStartedActivity waits without taking the intent, which getNextStartedActivity
        // then takes.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The ended session clears the stored login info as the dashboard finishes.
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null));
        assertNull(a.getFragmentManager().findFragmentByTag("ReviewQuotationFragment"));
    }

    // ---- helpers ----

    /** Home → "review quotation" → the machine in that row → its quotation shown. */
    private static DashboardActivity openQuotation(int row) throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        // Row 0 leads to SRN1001 and Q7001, and row 1 to SRN1002 and Q7002, as the tests that use
        // it show.
        list(a, R.id.rv_productList, QuotationListAdapter.class, 2).getChildAt(row).findViewById(R.id.ll_item).performClick();
        assertPdfShown();
        return a;
    }

    private static JsonObject quotation(String no) {
        // A linear search of the server's quotations by quotationNo; it returns null when none
        // matches.
        for (JsonObject q : server.state("quotations")) if (no.equals(q.get("quotationNo").getAsString())) return q;
        return null;
    }
}
