/*
 * Drives the payment area through its screens in Robolectric and checks both what the activities
 * show and what the shared test server recorded. Most tests start from openPayments, which opens
 * the invoice list from the dashboard tile. payThroughGateway then ticks rows, accepts the terms
 * and taps pay. It plays the browser by fetching the gateway page itself and handing the redirect
 * target to the web view's client, which leads on to the result screen. The server's invoices,
 * receipts and batches are read after each step, and some tests change that state mid-flow so the
 * app meets a stale or refused case. The table helpers treat row 0 of every table as the header.
 */
package com.group.AlMullaOAS;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.PaymentActivity;
import com.group.AlMullaOAS.activity.PaymentHistoryActivity;
import com.group.AlMullaOAS.activity.PaymentSuccessActivity;
import com.group.AlMullaOAS.activity.PaymentWebViewActivity;
import com.group.AlMullaOAS.activity.TnCActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the "my payment" area: invoices, terms, paying through the gateway, the result, history and receipt. */
public class PaymentJobsTest extends JobTest {

    @Test
    public void invoiceTabsListTheUnpaidInvoicesAndTheHistory() throws Exception {
        PaymentActivity pay = openPayments();
        assertEquals("Ahmed Saleh", text(pay, R.id.tv_custName));
        // Column 1 of the invoice table holds the document numbers, and the default tab lists all
        // three unpaid invoices.
        assertEquals(Arrays.asList("INV3001", "INV3002", "INV3003"), column(pay, R.id.table_invoice, 1));
        // Row 1 is the first invoice, INV3001, and column 4 holds its amount, so INV3001 is
        // 45.500.
        assertEquals("45.500", cell(pay, R.id.table_invoice, 1, 4));
        // The cash tab narrows the list to INV3001 and the credit tab to the other two; the credit
        // tab's request body asks the server for type 2.
        showTab(pay, R.id.tv_cashInvoice, R.id.table_invoice);
        assertEquals(Arrays.asList("INV3001"), column(pay, R.id.table_invoice, 1));
        showTab(pay, R.id.tv_creditInvoice, R.id.table_invoice);
        assertEquals(Arrays.asList("INV3002", "INV3003"), column(pay, R.id.table_invoice, 1));
        assertEquals("inv_type=2", server.lastBody("api/invoice/list"));
        showTab(pay, R.id.tv_historyInvoice, R.id.table_history);
        // The pay bar is hidden on the history tab.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay).getVisibility());
        // History lists receipts newest first. Its columns are receipt number, date, amount and
        // status.
        assertEquals(Arrays.asList("RCT2001", "RCT2000"), column(pay, R.id.table_history, 0));
        assertEquals("30/11/2024", cell(pay, R.id.table_history, 1, 1));
        assertEquals("60.000", cell(pay, R.id.table_history, 1, 2));
    }

    @Test
    public void termsLinkShowsTheTerms() throws Exception {
        PaymentActivity pay = openPayments();
        click(pay, R.id.tv_tc);
        // The terms screen is built from the very intent the payment screen started, so it gets
        // whatever extras the app put there.
        TnCActivity terms = Robolectric.buildActivity(TnCActivity.class, started(pay, TnCActivity.class)).setup().get();
        // The terms arrive from the server in the background, so the text is polled until it is
        // non-empty before its start and end are checked.
        waitFor(() -> !text(terms, R.id.tnnc).isEmpty());
        assertTrue(text(terms, R.id.tnnc).startsWith("Payments are made in Kuwaiti dinars through the KNET gateway.\n\n"
                + "A receipt is issued for every captured payment"));
        assertTrue(text(terms, R.id.tnnc).endsWith("please contact our office.\n\n"));
    }

    @Test
    public void unpaidPaymentShowsFailedRecordsNothingAndBackGoesHome() throws Exception {
        PaymentActivity pay = openPayments();
        // TestServer.paid is not set in this test, and the gateway's answer here is NOT CAPTURED,
        // as the status field shows.
        PaymentSuccessActivity result = payThroughGateway(pay, 1);
        assertEquals("Payment Failed", text(result, R.id.tv_header));
        assertEquals("NOT CAPTURED", text(result, R.id.status));
        assertEquals("NA", text(result, R.id.recptno));
        assertEquals(View.VISIBLE, result.findViewById(R.id.failed).getVisibility());
        // button1, the receipt download in the captured case, is hidden when nothing was captured.
        assertEquals(View.GONE, result.findViewById(R.id.button1).getVisibility());
        assertEquals("INV3001", cell(result, R.id.table_main, 1, 0));
        // Row 2 is the total line below the single invoice; it reads 0.000 KWD because nothing was
        // captured.
        assertEquals("0.000 KWD", cell(result, R.id.table_main, 2, 3));
        // No completePayment request is sent. The batch is kept with result NOT CAPTURED, the
        // invoice stays unpaid, and the receipts list keeps its two seeded entries.
        assertNull(server.lastBody("pay/completePayment"));
        assertFalse(invoice("INV3001").get("paid").getAsBoolean());
        assertEquals(2, server.state("receipts").size());
        assertEquals("NOT CAPTURED", server.state("batches").get(0).get("result").getAsString());

        click(result, R.id.iv_back);
        Intent home = started(result, DashboardActivity.class);
        // Masking with FLAG_ACTIVITY_CLEAR_TOP tests only that bit, so other flags on the intent
        // don't affect the assertion.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(result.isFinishing());

        // A second payment, whose return address has lost its status parameter, must also end as a
        // failure with no receipt button.
        PaymentSuccessActivity aborted = payThroughGateway(openPayments(), true, 1);
        assertEquals("Payment Failed", text(aborted, R.id.tv_header));
        assertEquals(View.GONE, aborted.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void capturedPaymentIsConfirmedWithReceiptAndShowsInHistory() throws Exception {
        // The flag is set before paying so that the gateway captures this payment.
        TestServer.paid = true;
        PaymentActivity pay = openPayments();
        // Rows 1 and 3 are INV3001 and INV3003. The total of 63.750 is 45.500 plus 18.250, and
        // INV3002 is left out.
        PaymentSuccessActivity result = payThroughGateway(pay, 1, 3);
        assertEquals("Payment Successful", text(result, R.id.tv_header));
        // The transaction details are filled only after the confirmation round trip, so the test
        // waits for them.
        waitFor(() -> !text(result, R.id.transid).isEmpty());
        JsonObject batch = server.state("batches").get(0);
        String batchNo = batch.get("batchNo").getAsString();
        // completePayment must carry the batch number that the gateway step created.
        assertTrue(server.lastBody("pay/completePayment").contains("\"batchNo\":\"" + batchNo + "\""));
        assertEquals("CAPTURED", text(result, R.id.status));
        assertEquals(batch.get("transactionId").getAsString(), text(result, R.id.transid));
        assertEquals(batch.get("approvalNo").getAsString(), text(result, R.id.approid));
        assertEquals(batch.get("paymentId").getAsString(), text(result, R.id.payid));
        // The receipt number is the batch's batchFyr, a slash, then RCT2002, the next receipt
        // after the seeded RCT2001.
        assertEquals(batch.get("batchFyr").getAsString() + "/RCT2002", text(result, R.id.recptno));
        assertEquals("63.750 KWD", text(result, R.id.paymsuccamount));
        // Column 0 of the result table lists both invoices, then an empty cell for the total row,
        // whose column 3 holds the sum.
        assertEquals(Arrays.asList("INV3001", "INV3003", ""), column(result, R.id.table_main, 0));
        assertEquals("63.750 KWD", cell(result, R.id.table_main, 3, 3));
        assertTrue(invoice("INV3001").get("paid").getAsBoolean());
        assertTrue(invoice("INV3003").get("paid").getAsBoolean());
        assertFalse(invoice("INV3002").get("paid").getAsBoolean());

        // button1 opens the receipt as an ACTION_VIEW intent on DOWNLOAD_URL followed by the batch
        // number.
        click(result, R.id.button1);
        Intent receipt = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals(UrlConstant.DOWNLOAD_URL + batchNo, receipt.getDataString());

        // A fresh visit reloads from the server. Only INV3002 is still unpaid, and RCT2002 heads
        // the history with 63.750 and CAPTURED.
        PaymentActivity again = openPayments();
        assertEquals(Arrays.asList("INV3002"), column(again, R.id.table_invoice, 1));
        showTab(again, R.id.tv_historyInvoice, R.id.table_history);
        assertEquals(Arrays.asList("RCT2002", "RCT2001", "RCT2000"), column(again, R.id.table_history, 0));
        assertEquals("63.750", cell(again, R.id.table_history, 1, 2));
        assertEquals("CAPTURED", cell(again, R.id.table_history, 1, 3));
    }

    @Test
    public void historyRowOpensTheReceiptDetailsAndDownload() throws Exception {
        PaymentActivity pay = openPayments();
        showTab(pay, R.id.tv_historyInvoice, R.id.table_history);
        ((TableLayout) pay.findViewById(R.id.table_history)).getChildAt(1).performClick();
        PaymentHistoryActivity detail = Robolectric.buildActivity(PaymentHistoryActivity.class,
                started(pay, PaymentHistoryActivity.class)).setup().get();
        assertEquals("Payment Successful", text(detail, R.id.tv_header));
        assertEquals("Gulf Star Trading Co.", text(detail, R.id.custname));
        assertEquals("RCT2001", text(detail, R.id.transid));
        assertEquals("880012345678901", text(detail, R.id.transid1));
        assertEquals("30/11/2024", text(detail, R.id.date));
        assertEquals("552190", text(detail, R.id.approid));
        assertEquals("990011223344556", text(detail, R.id.payid));
        assertEquals("60.000 KWD", text(detail, R.id.payhistoryamount));
        assertEquals("INV2950", cell(detail, R.id.table_main, 1, 2));
        click(detail, R.id.button1);
        Intent receipt = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals(UrlConstant.DOWNLOAD_URL + "40", receipt.getDataString());

        ((TableLayout) pay.findViewById(R.id.table_history)).getChildAt(2).performClick();
        PaymentHistoryActivity failed = Robolectric.buildActivity(PaymentHistoryActivity.class,
                started(pay, PaymentHistoryActivity.class)).setup().get();
        assertEquals("Payment Failed", text(failed, R.id.tv_header));
        assertEquals(View.GONE, failed.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void payIsRefusedWithoutInvoiceOrTermsAndForAnInvoicePaidMeanwhile() throws Exception {
        PaymentActivity pay = openPayments();
        // The terms are ticked while no invoice is chosen, so the refusal under test is the
        // missing invoice.
        click(pay, R.id.cb_terms);
        click(pay, R.id.tv_pay);
        assertEquals(pay.getString(R.string.paySelectInvoice), toast());
        // Unticking the terms and choosing row 2 (INV3002, 120.000) makes the missing acceptance
        // the reason for refusal. No processPayment request was sent in either case.
        click(pay, R.id.cb_terms);
        check(pay, 2);
        assertEquals("Total: 120.000 KWD", text(pay, R.id.tv_payAmount));
        click(pay, R.id.tv_pay);
        assertEquals(pay.getString(R.string.payAcceptTermsMsg), toast());
        assertNull(server.lastBody("pay/processPayment"));

        // INV3002 is marked paid on the server after the list was loaded. The app still offers it,
        // so only the server can refuse it.
        synchronized (server) {
            invoice("INV3002").addProperty("paid", true);
        }
        click(pay, R.id.cb_terms);
        click(pay, R.id.tv_pay);
        waitFor(() -> "Invoice INV3002 cannot be paid.".equals(toast()));
        // The refusal only toasts the server's message; it starts no gateway screen and creates no
        // batch.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(server.state("batches").isEmpty());
    }

    @Test
    public void expiredSessionSendsTheUserToLogin() throws Exception {
        PaymentActivity pay = openPayments();
        // Every later request carries this token instead of the logged-in one.
        Util.userToken = "expired";
        click(pay, R.id.tv_tc);
        TnCActivity terms = Robolectric.buildActivity(TnCActivity.class, started(pay, TnCActivity.class)).setup().get();
        waitFor(() -> "4".equals(toast()));
        // The terms request fails, so the terms text stays empty.
        assertEquals("", text(terms, R.id.tnnc));
        // A failing list request on the payment screen finishes that screen and starts login, and
        // the stored login info is cleared.
        click(pay, R.id.tv_cashInvoice);
        waitFor(pay::isFinishing);
        started(pay, LoginActivity.class);
        assertNull(Util.getLoginPreference(pay, "LoginInfo", ""));
    }

    // ---- helpers ----

    /** Home's "my payment" tile, the invoice list loaded. */
    private PaymentActivity openPayments() throws Exception {
        DashboardActivity home = dashboard(MOBILE);
        click(home, R.id.rl_myPayment);
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started(home, PaymentActivity.class)).setup().get();
        // The invoice list is fetched in the background, so the helper returns only once the table
        // has rows.
        waitFor(() -> rows(pay, R.id.table_invoice) > 0);
        return pay;
    }

    /** Ticks the invoice rows, accepts the terms, pays, and plays the browser on the gateway's page. */
    private PaymentSuccessActivity payThroughGateway(PaymentActivity pay, int... rows) throws Exception {
        // Delegates with noStatus false, so the gateway's return address is used unchanged.
        return payThroughGateway(pay, false, rows);
    }

    /** As above; with noStatus the gateway's return address comes back without its status. */
    private PaymentSuccessActivity payThroughGateway(PaymentActivity pay, boolean noStatus, int... rows) throws Exception {
        // Each index is a table row, 1 being the first invoice below the header. The rows are
        // ticked before the terms are accepted and pay is tapped.
        for (int row : rows) check(pay, row);
        click(pay, R.id.cb_terms);
        click(pay, R.id.tv_pay);
        PaymentWebViewActivity web = Robolectric.buildActivity(PaymentWebViewActivity.class,
                started(pay, PaymentWebViewActivity.class)).setup().get();
        WebView view = web.findViewById(R.id.paywebView);
        // Under Robolectric the web view only records the URL it was asked to load and renders
        // nothing, so the page is fetched here by hand.
        String page = shadowOf(view).getLastLoadedUrl();
        // The page URL is passed as the failure message so that a wrong address shows in the
        // report.
        assertTrue(page, page.startsWith(UrlConstant.PAYBASE_URL + "makeKNETPay?trackId="));
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the gateway's return
        // address, stay readable.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String target = c.getHeaderField("Location");
        // For example, "return?trackId=7&status=CAPTURED" becomes "return?trackId=7".
        if (noStatus) target = target.replaceAll("[?&]status=[^&]*", "");
        // Reporting the return address as finished is what the app's client acts on. It must
        // finish the web screen and start the result screen, which is then built from that intent.
        shadowOf(view).getWebViewClient().onPageFinished(view, target);
        assertTrue(web.isFinishing());
        return Robolectric.buildActivity(PaymentSuccessActivity.class, started(web, PaymentSuccessActivity.class)).setup().get();
    }

    private static void check(PaymentActivity pay, int row) {
        // Child 0 of an invoice row is its checkbox; performClick toggles it, so a second call
        // unticks the row.
        TableRow r = (TableRow) ((TableLayout) pay.findViewById(R.id.table_invoice)).getChildAt(row);
        ((CompoundButton) r.getChildAt(0)).performClick();
    }

    private static void showTab(PaymentActivity pay, int tab, int table) throws Exception {
        click(pay, tab);
        // A tab's table is filled only after its request returns, so the helper waits until the
        // table has rows.
        waitFor(() -> rows(pay, table) > 0);
    }

    private static JsonObject invoice(String docno) {
        // A linear search of the server's invoices by inv_docno; it returns null when none
        // matches.
        for (JsonObject i : server.state("invoices")) if (docno.equals(i.get("inv_docno").getAsString())) return i;
        return null;
    }

    private static int rows(Activity a, int table) {
        return ((TableLayout) a.findViewById(table)).getChildCount();
    }

    private static String cell(Activity a, int table, int row, int col) {
        // Every cell is cast to TextView. Checkbox cells pass too, since CompoundButton extends
        // TextView.
        return ((TextView) ((TableRow) ((TableLayout) a.findViewById(table)).getChildAt(row)).getChildAt(col)).getText().toString();
    }

    /** A column's cells below the header row. */
    private static List<String> column(Activity a, int table, int col) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header, so a table holding only its header gives an empty list.
        for (int r = 1; r < rows(a, table); r++) out.add(cell(a, table, r, col));
        return out;
    }
}
