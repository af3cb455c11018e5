/*
 * Exercises the My Contracts flow on the dashboard: listing open contracts, opening one to see its
 * PDF, then accepting it with a signature or declining it with a reason and a comment. Each action
 * is checked in three places: on screen, in the form body the server last received on the matching
 * api path, and in the server's stored contract record that contract() finds by number.
 * openContract is the shared path from Home to a shown contract, and the accept and decline tests
 * rely on it opening row 0, which is contract 5001 at revision 2.
 */
package com.group.AlMullaOAS;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.ContractListAdapter;
import com.group.AlMullaOAS.adapter.DeclineListAdapter;
import com.group.AlMullaOAS.adapter.PastApprovedContractAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** List, review, accept and decline my contracts. */
public class ContractJobsTest extends JobTest {

    @Test
    public void myContractsTileListsTheOpenContracts() throws Exception {
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_myContracts);
        // Two open contracts are expected, in the order 5001 then 5002, with the details checked
        // on the second row.
        RecyclerView rv = list(a, R.id.rv_contractList, ContractListAdapter.class, 2);
        assertEquals("My Contracts", a.tv_header.getText().toString());
        assertEquals(Arrays.asList("5001", "5002"), numbers(rv));
        View row = rv.getChildAt(1);
        assertEquals("Toner supply", text(row, R.id.tv_contractDetails));
        assertEquals("6 months", text(row, R.id.tv_timePeriod));
        assertEquals("2024-12-15", text(row, R.id.tv_revisionDate));
        assertEquals("2025-01-01", text(row, R.id.tv_validFromDate));
        assertEquals("2025-06-30", text(row, R.id.tv_validTillDate));
    }

    @Test
    public void aContractWithoutDatesShowsNoneOfTheRowItReuses() throws Exception {
        // Afterwards the list holds five rows, the last numbered 50022 and without revision, start
        // or end dates; because its row view is reused, dates left over from an earlier contract
        // would show there unless they are cleared.
        copies("contracts", 1, "conref", 3, "revdat", "conbgn", "conend");
        DashboardActivity a = dashboard(MOBILE);
        click(a, R.id.rl_myContracts);
        View row = lastRow(list(a, R.id.rv_contractList, ContractListAdapter.class, 5));
        // The number is trimmed because only its digits are being compared.
        assertEquals("50022", text(row, R.id.tv_contractNumber).trim());
        for (int id : new int[]{R.id.tv_revisionDate, R.id.tv_validFromDate, R.id.tv_validTillDate}) assertEquals("", text(row, id));
    }

    @Test
    public void acceptContractShowsSuccessMovesItToApprovedAndOutOfTheOpenList() throws Exception {
        DashboardActivity a = openContract(MOBILE, 2, 0);
        // The details request names the contract, division and revision, and the PDF name joins
        // the contract and revision: 5001 at revision 2 gives contract_5001_2.pdf.
        assertEquals("conref=5001&divcod=OA&revnum=2", server.lastBody("api/contract/details"));
        assertTrue(server.lastBody("files/contract_5001_2.pdf") != null);
        assertEquals("Review Contract", a.tv_header.getText().toString());
        // The first accept tap opens the signature form, and the second tap submits it.
        click(a, R.id.tv_accept);
        assertEquals("Contract No: 5001", text(a, R.id.tv_contractNumber));
        type(a, R.id.et_signature, "Ahmed Saleh");
        click(a, R.id.tv_accept);

        SuccessActivity s = success(a, "Contract accepted successfully");
        // The signature is sent URL-encoded, so the space becomes %20.
        assertEquals("conref=5001&revnum=2&divcod=OA&signature=Ahmed%20Saleh", server.lastBody("api/contract/accept"));
        JsonObject k = contract("5001");
        assertEquals("accepted", k.get("state").getAsString());
        assertEquals("Ahmed Saleh", k.get("signature").getAsString());
        // The approved list has the newly accepted 5001 ahead of the older 4990.
        assertEquals(Arrays.asList("5001", "4990"), approved(s, R.id.ll_contract, PastApprovedContractAdapter.class, 2));
        // A fresh dashboard reloads the open list, which now holds only 5002.
        DashboardActivity d = dashboard(MOBILE);
        click(d, R.id.rl_myContracts);
        assertEquals(Collections.singletonList("5002"), numbers(list(d, R.id.rv_contractList, ContractListAdapter.class, 1)));
    }

    @Test
    public void declineContractHoldsReasonAndCommentAndLeavesTheOpenList() throws Exception {
        DashboardActivity a = openContract(MOBILE, 2, 0);
        click(a, R.id.tv_decline);
        // Three decline reasons are offered, and the third one is picked.
        RecyclerView rv = list(a, R.id.rv_declineList, DeclineListAdapter.class, 3);
        assertEquals("We chose another offer", label(rv, 2));
        rv.getChildAt(2).performClick();
        type(a, R.id.et_comment, "Renewing with the old terms");
        click(a, R.id.tv_submit);

        // After the decline toast the app returns to the Home fragment on the same activity.
        waitFor(() -> "The contract has been declined.".equals(toast()));
        waitFor(() -> a.getFragmentManager().findFragmentByTag("HomeFragment") != null);
        // The decline body carries the comment and the chosen reason, both URL-encoded, after the
        // contract, revision and division.
        assertEquals("conref=5001&revnum=2&divcod=OA&comment=Renewing%20with%20the%20old%20terms&reason=We%20chose%20another%20offer",
                server.lastBody("api/contract/decline"));
        JsonObject k = contract("5001");
        assertEquals("declined", k.get("state").getAsString());
        assertEquals("We chose another offer", k.get("reason").getAsString());
        assertEquals("Renewing with the old terms", k.get("comment").getAsString());
        click(a, R.id.rl_myContracts);
        assertEquals(Collections.singletonList("5002"), numbers(list(a, R.id.rv_contractList, ContractListAdapter.class, 1)));
    }

    @Test
    public void unverifiedUserIsAskedToVerifyAndNothingIsAccepted() throws Exception {
        // UNVERIFIED has a single open contract, 6001.
        DashboardActivity a = openContract(UNVERIFIED, 1, 0);
        click(a, R.id.tv_accept);
        type(a, R.id.et_signature, "Khalid");
        // The number of shown dialogs is taken before the second tap, so the wait passes only on a
        // newly shown verification dialog and not on an older one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(a, R.id.tv_accept);

        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                && ShadowDialog.getLatestDialog() instanceof EmailMobileOtpVerificationDialog);
        assertEquals("Please verify your mobile number and email address first.", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refusal leaves the contract open, keeps the screen and starts nothing.
        assertEquals("open", contract("6001").get("state").getAsString());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Home → "my contracts" (n rows) → that row → its PDF shown. */
    private static DashboardActivity openContract(String mobile, int n, int row) throws Exception {
        DashboardActivity a = dashboard(mobile);
        click(a, R.id.rl_myContracts);
        // The tap goes to the row's rl_contract view rather than to the row itself.
        list(a, R.id.rv_contractList, ContractListAdapter.class, n).getChildAt(row).findViewById(R.id.rl_contract).performClick();
        assertPdfShown();
        return a;
    }

    private static JsonObject contract(String conref) {
        // A linear search through the server's stored contracts; an unknown number gives null,
        // which the callers' get() calls would then fail on.
        for (JsonObject k : server.state("contracts")) if (conref.equals(k.get("conref").getAsString())) return k;
        return null;
    }
}
