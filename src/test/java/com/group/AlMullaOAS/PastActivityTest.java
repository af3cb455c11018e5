/*
 * Drives the dashboard's Past activity and FAQ screens against the seeded server. A tile click
 * shows that screen inside the dashboard and sets its header. Each of the four tabs (toner,
 * service, quotation, contract) must load its own adapter type, highlight only its label and set
 * its list title, which assertTab checks. Other tests cover rows rebound while scrolling, the
 * service status fragment and the back step from it, a session ended by a login elsewhere, and the
 * FAQ accordion checked by assertOpen.
 */
package com.group.AlMullaOAS;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.adapter.FaqAdapter;
import com.group.AlMullaOAS.adapter.PastApprovedContractAdapter;
import com.group.AlMullaOAS.adapter.PastApprovedQuotationAdapter;
import com.group.AlMullaOAS.adapter.PastServiceRequestAdapter;
import com.group.AlMullaOAS.adapter.PastTonerOrderedAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Past activity with its four tabs, FAQ. */
public class PastActivityTest extends JobTest {

    @Test
    public void pastActivityOpensOnTonerAndEachTabLoadsItsList() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_pastActivity);
        // no toner order yet: the tab shows its title over an empty list
        RecyclerView rv = list(activity, R.id.rv_pastList, PastTonerOrderedAdapter.class, 0);
        // With n = 0, list() passes as soon as a PastTonerOrderedAdapter with no items is set, so
        // an empty toner tab still counts as loaded.
        assertEquals("Past Activity", activity.tv_header.getText().toString());
        assertTab(activity, R.id.tv_toner, "Your Toner Orders");
        assertEquals(0, rv.getChildCount());

        click(activity, R.id.ll_service);
        View row = list(activity, R.id.rv_pastList, PastServiceRequestAdapter.class, 1).getChildAt(0);
        assertTab(activity, R.id.tv_service, "Your Service Requests");
        assertEquals("C3520", text(row, R.id.tv_modelNo));
        assertEquals("SRN1002", text(row, R.id.tv_serialNo));
        assertEquals("U1002", text(row, R.id.tv_mashineNo));
        assertEquals("Print quality problem-Streaks on copies", text(row, R.id.tv_descDetails));
        // The status label is padded with one space on each side, and the assertion keeps those
        // spaces.
        assertEquals(" Completed ", text(row, R.id.tv_statusButton));

        click(activity, R.id.ll_quotation);
        // Quotation rows use views named for periods and dates, but here tv_timePeriod,
        // tv_validFromDate and tv_validTillDate hold the machine number, model and another code.
        // The quotation number is padded with two spaces on each side.
        row = list(activity, R.id.rv_pastList, PastApprovedQuotationAdapter.class, 1).getChildAt(0);
        assertTab(activity, R.id.tv_quotation, "Your Approved Quotations");
        assertEquals("  Q6900  ", text(row, R.id.tv_contractNumber));
        assertEquals("Spare parts", text(row, R.id.tv_contractDetails));
        assertEquals("U1002", text(row, R.id.tv_timePeriod));
        assertEquals("C3520", text(row, R.id.tv_validFromDate));
        assertEquals("C8800", text(row, R.id.tv_validTillDate));
        assertEquals("Colour MFP A3", text(row, R.id.tv_descDetails));
        assertEquals("2024-06-01", text(row, R.id.tv_revisionDate));

        click(activity, R.id.ll_contract);
        row = list(activity, R.id.rv_pastList, PastApprovedContractAdapter.class, 1).getChildAt(0);
        assertTab(activity, R.id.tv_contract, "Your Approved Contracts");
        // The contract number is padded with four spaces on each side; numbers() in JobTest trims
        // this padding.
        assertEquals("    4990    ", text(row, R.id.tv_contractNumber));
        assertEquals("Full maintenance", text(row, R.id.tv_contractDetails));
        assertEquals("12 months", text(row, R.id.tv_timePeriod));
        assertEquals("2023-12-01", text(row, R.id.tv_revisionDate));
        assertEquals("2024-01-01", text(row, R.id.tv_validFromDate));
        assertEquals("2024-12-31", text(row, R.id.tv_validTillDate));
    }

    @Test
    public void approvedRowsWithoutDatesShowNoneOfTheRowsTheyReuse() throws Exception {
        // Adds four copies of the record at index 2 to each collection, with keys suffixed 0 to 3
        // and all date fields dropped, so each tab's list holds five rows.
        copies("quotations", 2, "quotationNo", 4, "docdat");
        copies("contracts", 2, "conref", 4, "revdat", "conbgn", "conend");
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_pastActivity);
        list(activity, R.id.rv_pastList, PastTonerOrderedAdapter.class, 0);
        click(activity, R.id.ll_quotation);
        // lastRow shrinks the list to one row high and scrolls to its end, so the last row is a
        // recycled view rebound to a record without docdat. An empty revision date shows the
        // earlier row's text was not carried over.
        assertEquals("", text(lastRow(list(activity, R.id.rv_pastList, PastApprovedQuotationAdapter.class, 5)), R.id.tv_revisionDate));
        click(activity, R.id.ll_contract);
        View row = lastRow(list(activity, R.id.rv_pastList, PastApprovedContractAdapter.class, 5));
        // The contract copies lack revdat, conbgn and conend, so all three date views of the
        // rebound row must be empty.
        for (int id : new int[]{R.id.tv_revisionDate, R.id.tv_validFromDate, R.id.tv_validTillDate}) assertEquals("", text(row, id));
    }

    @Test
    public void serviceRowOpensItsStatusAndBackReturnsToTheServiceTab() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_pastActivity);
        click(activity, R.id.ll_service);
        // Pending fragment transactions are run right after the click so that
        // ServiceStatusFragment can be found by its tag at once.
        list(activity, R.id.rv_pastList, PastServiceRequestAdapter.class, 1).getChildAt(0).performClick();
        activity.getFragmentManager().executePendingTransactions();
        Fragment status = activity.getFragmentManager().findFragmentByTag("ServiceStatusFragment");
        // The fragment gets the row's request id and division code as arguments.
        assertEquals("9001", status.getArguments().getString("svrId"));
        assertEquals("OA", status.getArguments().getString("divCode"));

        activity.onBackPressed();                        // while the status loads: past activity comes back on the service tab
        activity.getFragmentManager().executePendingTransactions();
        // The status request still reaches the server with the row's id, even though the user has
        // already gone back.
        waitFor(() -> server.lastBody("api/service-request/status") != null);
        assertTrue(server.lastBody("api/service-request/status").contains("svr_id=9001"));
        list(activity, R.id.rv_pastList, PastServiceRequestAdapter.class, 1);
        assertTab(activity, R.id.tv_service, "Your Service Requests");
        settle();                                        // each answer closed its own loading dialog
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void expiredSessionOnATabLogsOut() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_pastActivity);
        list(activity, R.id.rv_pastList, PastTonerOrderedAdapter.class, 0);
        server.login(MOBILE);                            // a new login elsewhere ends this session
        click(activity, R.id.ll_quotation);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below can
        // still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null));
        assertEquals("Your session has expired. Please log in again.", toast());
    }

    @Test
    public void faqTileOpensAnAccordion() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_faq);
        // list() lays the list out 4000 px high, so all five seeded questions exist as children
        // and can be reached by index.
        RecyclerView rv = list(activity, R.id.rv_faqList, FaqAdapter.class, 5);
        assertEquals("FAQ", activity.tv_header.getText().toString());
        // -1 matches no row, so every answer starts closed.
        assertOpen(rv, -1);
        rv.getChildAt(1).findViewById(R.id.rv_question).performClick();
        assertOpen(rv, 1);
        // Opening row 3 closes row 1, so at most one answer is open at a time.
        rv.getChildAt(3).findViewById(R.id.rv_question).performClick();
        assertOpen(rv, 3);
        rv.getChildAt(3).findViewById(R.id.rv_question).performClick();   // an open one stays open
        assertOpen(rv, 3);
    }

    /** Only row `open` shows its answer and an up arrow. */
    private static void assertOpen(RecyclerView rv, int open) {
        // Arrows are compared by drawable constant state rather than by object. A freshly loaded
        // ic_arrow_up shares that state with any ImageView showing the up arrow.
        Object up = rv.getResources().getDrawable(R.drawable.ic_arrow_up).getConstantState();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            assertEquals("row " + i, i == open ? View.VISIBLE : View.GONE, row.findViewById(R.id.rv_answer).getVisibility());
            assertEquals("arrow " + i, i == open, ((ImageView) row.findViewById(R.id.iv_qstn)).getDrawable().getConstantState() == up);
        }
    }

    /** The tab is highlighted and the list title is its own. */
    private static void assertTab(DashboardActivity activity, int tab, String title) {
        // The highlighted tab's text uses common_color_2. Each of the four tab labels must have
        // that color exactly when it is the given tab.
        int green = activity.getResources().getColor(R.color.common_color_2);
        for (int t : new int[]{R.id.tv_service, R.id.tv_toner, R.id.tv_quotation, R.id.tv_contract})
            assertEquals(t == tab, ((TextView) activity.findViewById(t)).getCurrentTextColor() == green);
        assertEquals(title, text(activity, R.id.tv_pastTitle));
    }
}
