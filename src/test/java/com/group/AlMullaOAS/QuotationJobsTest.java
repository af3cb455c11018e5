package com.group.AlMullaOAS;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.PastApprovedQuotationAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of §6: review, accept and decline a quotation (helpers shared with ContractJobsTest). */
public class QuotationJobsTest extends JobTest {

    @Test
    public void reviewQuotationTileListsMachinesAndShowsTheQuotationPdf() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        RecyclerView rv = rows(a, R.id.rv_productList, 2);
        assertEquals("Choose Quotation", a.tv_header.getText().toString());
        assertEquals("SRN1001", text(rv.getChildAt(0), R.id.tv_serialNo));
        assertEquals("SRN1002", text(rv.getChildAt(1), R.id.tv_serialNo));

        rv.getChildAt(0).findViewById(R.id.ll_item).performClick();
        assertPdfShown();
        assertEquals("machinesrno=SRN1001", server.lastBody("api/quotation/details"));
        assertTrue(server.lastBody("files/quotation_Q7001.pdf") != null);
        assertEquals("Review Quotation", a.tv_header.getText().toString());
    }

    @Test
    public void acceptQuotationWithSignatureShowsSuccessAndListsItAsApproved() throws Exception {
        DashboardActivity a = openQuotation(0);
        click(a, R.id.tv_accept);
        assertEquals("Accept", a.tv_header.getText().toString());
        assertEquals("Machine No: SRN1001", text(a, R.id.tv_contractNumber));
        ((TextView) a.findViewById(R.id.et_signature)).setText("Ahmed Saleh");
        click(a, R.id.tv_accept);

        SuccessActivity success = success(a, "Quotation accepted successfully");
        assertEquals("machinesrno=SRN1001&signature=Ahmed%20Saleh", server.lastBody("api/quotation/accept"));
        JsonObject q = quotation("Q7001");
        assertEquals("accepted", q.get("state").getAsString());
        assertEquals("Ahmed Saleh", q.get("signature").getAsString());
        assertEquals(Arrays.asList("Q7001", "Q6900"), approved(success, R.id.ll_quotation, PastApprovedQuotationAdapter.class, 2));
    }

    @Test
    public void declineQuotationSendsTheOneChosenReasonAndComment() throws Exception {
        DashboardActivity a = openQuotation(1);
        click(a, R.id.tv_decline);
        RecyclerView rv = rows(a, R.id.rv_declineList, 3);
        assertEquals("Decline", a.tv_header.getText().toString());
        assertEquals("The price is too high", label(rv, 0));
        assertEquals("We chose another offer", label(rv, 2));
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();                       // one choice: the second replaces the first
        assertFalse(((CheckBox) rv.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) rv.getChildAt(1)).isChecked());
        ((TextView) a.findViewById(R.id.et_comment)).setText("Not this year");
        click(a, R.id.tv_submit);

        waitFor(() -> "The quotation has been declined.".equals(toast()));
        waitFor(() -> a.getFragmentManager().findFragmentByTag("HomeFragment") != null);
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
        rows(a, R.id.rv_declineList, 3);
        ((TextView) a.findViewById(R.id.et_comment)).setText("Too expensive");
        click(a, R.id.tv_submit);
        assertEquals("Please select a reason", toast());
        assertNull(server.lastBody("api/quotation/decline"));

        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(a, R.id.tv_accept);
        click(a, R.id.tv_accept);
        assertEquals("Please enter your signature", ((TextInputLayout) a.findViewById(R.id.il_signature)).getError().toString());
        assertNull(server.lastBody("api/quotation/accept"));

        synchronized (server) {
            quotation("Q7001").addProperty("state", "accepted");   // accepted meanwhile on another device
        }
        ((TextView) a.findViewById(R.id.et_signature)).setText("Ahmed Saleh");
        click(a, R.id.tv_accept);
        waitFor(() -> "There is no open quotation to accept.".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsItsMessage() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        rows(a, R.id.rv_productList, 2).getChildAt(0).findViewById(R.id.ll_item).performClick();
        // the main looper is not run here, so the app gets the link only after the quotation is renumbered
        for (long end = System.currentTimeMillis() + 10_000; server.lastBody("api/quotation/details") == null; Thread.sleep(5))
            assertTrue("no details request", System.currentTimeMillis() < end);
        synchronized (server) {
            quotation("Q7001").addProperty("quotationNo", "Q7001-R1");
        }
        waitFor(() -> String.valueOf(toast()).startsWith("HTTP"));
        assertEquals("HTTP 404 for " + UrlConstant.SERVER + "files/quotation_Q7001.pdf", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pdfFiles().length);
    }

    @Test
    public void machineWithoutOpenQuotationToastsAndAnExpiredSessionLogsOut() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        RecyclerView rv = rows(a, R.id.rv_productList, 2);
        synchronized (server) {
            quotation("Q7002").addProperty("state", "declined");
        }
        rv.getChildAt(1).findViewById(R.id.ll_item).performClick();
        waitFor(() -> "There is no quotation for this machine.".equals(toast()));
        assertNull(a.getFragmentManager().findFragmentByTag("ReviewQuotationFragment"));

        server.login(MOBILE);                                  // a new login elsewhere ends this session
        rv.getChildAt(0).findViewById(R.id.ll_item).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null));
        assertNull(a.getFragmentManager().findFragmentByTag("ReviewQuotationFragment"));
    }

    // ---- helpers (ContractJobsTest uses them too) ----

    /** Home → "review quotation" → the machine in that row → its quotation shown. */
    private static DashboardActivity openQuotation(int row) throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_reviewQuatation);
        rows(a, R.id.rv_productList, 2).getChildAt(row).findViewById(R.id.ll_item).performClick();
        assertPdfShown();
        return a;
    }

    private static JsonObject quotation(String no) {
        for (JsonObject q : server.state("quotations")) if (no.equals(q.get("quotationNo").getAsString())) return q;
        return null;
    }

    /** The list once its adapter has n rows, laid out so the rows exist. */
    static RecyclerView rows(Activity a, int id, int n) throws Exception {
        waitFor(() -> {
            RecyclerView rv = a.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
        });
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static String label(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row)).getText().toString();
    }

    /** PDFs that FileLoader downloaded for the viewer (its cache folder "PDFFiles"). */
    static File[] pdfFiles() {
        File[] f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "PDFFiles").listFiles((d, n) -> n.endsWith(".pdf"));
        return f == null ? new File[0] : f;
    }

    /** The download ended (its progress dialog gone) with the server's PDF, which the viewer took without a page error. */
    static void assertPdfShown() throws Exception {
        waitFor(() -> pdfFiles().length == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/document.pdf")), Files.readAllBytes(pdfFiles()[0].toPath()));
        assertFalse("Something went wrong".equalsIgnoreCase(toast()));
    }

    /** SuccessActivity started with that text and the host finished. */
    static SuccessActivity success(Activity a, String text) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
        SuccessActivity s = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
        assertEquals(text, text(s, R.id.tv_success));
        return s;
    }

    /** After its 5 s the success screen opens the dashboard: Past activity → that tab's numbers. */
    static List<String> approved(SuccessActivity success, int tab, Class<?> adapter, int n) throws Exception {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, shadowOf(success).getNextStartedActivity()).setup().get();
        click(d, R.id.rl_pastActivity);
        waitFor(() -> ((RecyclerView) d.findViewById(R.id.rv_pastList)).getAdapter() != null);   // the first tab's answer
        click(d, tab);
        waitFor(() -> adapter.isInstance(((RecyclerView) d.findViewById(R.id.rv_pastList)).getAdapter()));
        return numbers(rows(d, R.id.rv_pastList, n));
    }

    static List<String> numbers(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.tv_contractNumber).trim());
        return out;
    }
}
