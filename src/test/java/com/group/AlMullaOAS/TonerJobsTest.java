/*
 * Drives the dashboard's machine and toner screens against the inherited server, from the
 * scanned-machines and toner lists through the order form to the success screen and past activity.
 * The order form is an OrderTonerFragment that appears once the machine's details come back from
 * the server, so the tests wait for it by tag before touching quantities. Quantities are chosen
 * through SelectTonerQtyDialog as a user would, and the totals are checked after each choice
 * against the prices that later show in the recorded order. Some tests edit the server's user
 * record while the screen is open, which is how refusals and an ended session are produced.
 */
package com.group.AlMullaOAS;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.adapter.PastTonerOrderedAdapter;
import com.group.AlMullaOAS.adapter.ScannedMachineListAdapter;
import com.group.AlMullaOAS.adapter.TonerListAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.dialog.SelectTonerQtyDialog;
import com.group.AlMullaOAS.fragment.OrderTonerFragment;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanned machines, the toner list and the toner order. */
public class TonerJobsTest extends JobTest {

    /**
     * The scanned-machines tile lists the user's two machines read-only, so tapping a row must not
     * ask for toner details.
     */
    @Test
    public void scannedMachinesTileListsMyMachines() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_scannedMachines);
        RecyclerView rv = list(activity, R.id.rv_productList, ScannedMachineListAdapter.class, 2);
        assertEquals("All Scanned Machines", activity.tv_header.getText().toString());
        assertRow(rv.getChildAt(0), "IR2520", "SRN1001", "U1001", " Under contract ", "Mono copier A3");
        assertRow(rv.getChildAt(1), "C3520", "SRN1002", "U1002", " Under contract ", "Colour MFP A3");
        // a row leads nowhere
        rv.getChildAt(0).performClick();
        // Idling runs anything the click posted before checking that no details request was made.
        ShadowLooper.idleMainLooper();
        assertNull(server.lastBody("api/toner/details"));
    }

    @Test
    public void orderTonerPlacesTheOrderAndItShowsInPastActivity() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_toner);
        // The toner tile reuses rv_productList but with TonerListAdapter, and there a tap opens
        // the order form.
        RecyclerView machines = list(activity, R.id.rv_productList, TonerListAdapter.class, 2);
        assertEquals("Tap a machine to order toner", text(activity, R.id.tv_registeredProductGuide));
        assertRow(machines.getChildAt(1), "C3520", "SRN1002", "U1002", " Under contract ", "Colour MFP A3");

        machines.getChildAt(1).performClick();
        waitForOrderScreen(activity);
        // The details request identifies the machine by its unit number, not by its serial.
        assertEquals("unitnumber=U1002", server.lastBody("api/toner/details"));
        assertEquals("Order Toner", activity.tv_header.getText().toString());
        assertEquals("C3520", text(activity, R.id.tv_modelNumber));
        assertEquals("SRN1002", text(activity, R.id.tv_serialNumber));
        assertEquals("U1002", text(activity, R.id.tv_machineNumber));
        for (int row : new int[]{R.id.ll_blue, R.id.ll_megenda, R.id.ll_yellow, R.id.ll_black})
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        assertEquals("10% discount on toner orders", text(activity, R.id.tv_discountCharge));
        assertEquals("Grand Total KWD 00.000", text(activity, R.id.tv_grandTotal));
        // At 18.750 for each cyan and 15.000 for black, two cyan and one black give 37.500 +
        // 15.000 = 52.500, and 10% off that is 47.250.
        pick(activity, R.id.tv_blueQty, 2);
        pick(activity, R.id.tv_blackQty, 1);
        assertEquals("Total KWD 52.500", text(activity, R.id.tv_totalPrice));
        assertEquals("Grand Total KWD 47.250", text(activity, R.id.tv_grandTotal));
        pick(activity, R.id.tv_blueQty, 3);            // picking again replaces that colour's quantity
        assertEquals("3", text(activity, R.id.tv_blueQty));
        assertEquals("Qty 3", text(activity, R.id.tv_blueQuantity));
        // With three cyan the total becomes 3 × 18.750 + 15.000 = 71.250, and the 10% discount
        // brings the grand total to 64.125.
        assertEquals("Total KWD 71.250", text(activity, R.id.tv_totalPrice));
        assertEquals("Grand Total KWD 64.125", text(activity, R.id.tv_grandTotal));
        click(activity, R.id.tv_blueQty);              // a cancelled choice keeps the colour in later totals
        shown(SelectTonerQtyDialog.class).cancel();
        pick(activity, R.id.tv_blackQty, 1);
        // Blue stays at 3 after the cancelled dialog and black is picked again as 1, so the total
        // is still 71.250.
        assertEquals("Total KWD 71.250", text(activity, R.id.tv_totalPrice));

        click(activity, R.id.tv_cash);
        SuccessActivity success = success(activity, "Your order has been placed successfully");
        JsonObject order = server.state("orders").get(0);
        // The recorded total is the discounted grand total, and the lines list only the colours
        // with a quantity, each with its part number, class, unit price and quantity.
        assertEquals("64.125", order.get("total").getAsString());
        assertEquals("U1002", order.getAsJsonObject("machineDetails").get("unitnumber").getAsString());
        assertEquals("[{\"partno\":\"EXV49-C\",\"clscod\":\"TN\",\"price\":\"18.750\",\"qty\":\"3\"},"
                + "{\"partno\":\"EXV49-K\",\"clscod\":\"TN\",\"price\":\"15.000\",\"qty\":\"1\"}]", order.get("lines").toString());

        // after its 5 s the success screen returns to the dashboard, where past activity lists the order
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The success screen finishes itself and opens the dashboard again; a fresh dashboard is
        // built from that intent to read past activity.
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(success.isFinishing());
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        click(again, R.id.rl_pastActivity);
        RecyclerView rv = list(again, R.id.rv_pastList, PastTonerOrderedAdapter.class, 1);
        View row = rv.getChildAt(0);
        assertEquals("KWD 64.125", text(row, R.id.tv_totalKwd));
        assertEquals(order.get("orderDate").getAsString() + " | " + order.get("orderTime").getAsString(), text(row, R.id.tv_dateTime));
        assertEquals("SRN1002", text(row, R.id.tv_SerialNumber));
        assertEquals("U1002", text(row, R.id.tv_machineNumber));
        assertEquals("C3520", text(row, R.id.tv_modelNumber));
        // The row's inner list holds one chip per ordered colour, in the order of the order's
        // lines.
        RecyclerView chips = layout(row.findViewById(R.id.rv_toner));
        assertEquals(2, chips.getChildCount());
        assertEquals("C", text(chips.getChildAt(0), R.id.tv_blue));
        // The cyan chip's text colour must equal this fixed ARGB value.
        assertEquals(0xFF00AEEF, ((TextView) chips.getChildAt(0).findViewById(R.id.tv_blue)).getCurrentTextColor());
        assertEquals("Quantity 3", text(chips.getChildAt(0), R.id.tv_qty));
        assertEquals("K", text(chips.getChildAt(1), R.id.tv_blue));
        assertEquals("Quantity 1", text(chips.getChildAt(1), R.id.tv_qty));
    }

    /**
     * An unverified user's order is held back until both OTPs are entered, and then it goes
     * through without a second tap.
     */
    @Test
    public void unverifiedUserVerifiesAndTheOrderIsSentAgain() throws Exception {
        DashboardActivity activity = dashboard(UNVERIFIED);
        // The dashboard shows its own verification prompt on opening; it is cancelled so that the
        // order flow's prompt can be told apart.
        waitFor(() -> shown(EmailMobileOtpVerificationDialog.class) != null);
        shown(EmailMobileOtpVerificationDialog.class).findViewById(R.id.tv_cancel).performClick();  // Home's own prompt
        openOrderScreen(activity, 0);
        // This user's machine gets no discount, so the grand total for three yellow, 56.250, is
        // three times 18.750 with nothing taken off.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_discountCharge).getVisibility());
        pick(activity, R.id.tv_yellowQty, 3);
        assertEquals("Grand Total KWD 56.250", text(activity, R.id.tv_grandTotal));

        click(activity, R.id.tv_cash);
        waitFor(() -> shown(EmailMobileOtpVerificationDialog.class) != null);
        assertEquals("Please verify your mobile number and email address first.", toast());
        // Besides the toast and the prompt, the server must have recorded no order yet.
        assertTrue(server.state("orders").isEmpty());
        Dialog otp = shown(EmailMobileOtpVerificationDialog.class);
        // Both OTPs come from the server for this user, one for the mobile purpose and one for the
        // email purpose.
        type(otp, R.id.et_mobileOtp, server.otp(UNVERIFIED, "mobile"));
        type(otp, R.id.et_emailOtp, server.otp(UNVERIFIED, "email"));
        otp.findViewById(R.id.tv_verify).performClick();

        // No second tap on cash follows, so the successful order shows that verifying resends it
        // by itself.
        success(activity, "Your order has been placed successfully");
        assertFalse(otp.isShowing());
        // After verifying, the server marks both the phone and the email as validated.
        assertEquals("1", stored(UNVERIFIED, "phone_validate"));
        assertEquals("1", stored(UNVERIFIED, "email_validate"));
        assertEquals("56.250", server.state("orders").get(0).get("total").getAsString());
    }

    /**
     * A mono machine shows only the black row, and ordering nothing is refused on the device
     * without a request.
     */
    @Test
    public void monoMachineShowsOnlyBlackAndAnEmptyOrderIsRefusedUnsent() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        openOrderScreen(activity, 0);
        assertEquals("IR2520", text(activity, R.id.tv_modelNumber));
        for (int row : new int[]{R.id.ll_blue, R.id.ll_megenda, R.id.ll_yellow})
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_black).getVisibility());

        click(activity, R.id.tv_cash);
        // The empty-order message is looked for in the window's views, not among the toasts.
        assertTrue(shows(activity.getWindow().getDecorView(), "Please select a product quantity"));
        assertNull(server.lastBody("api/toner/order"));
    }

    /**
     * The server refuses the details request and then the order for machines the user no longer
     * owns; each refusal is only a toast, and a new login elsewhere makes the next tap log the
     * user out.
     */
    @Test
    public void serverRefusalsOnlyToastAndExpiredSessionLogsOut() throws Exception {
        DashboardActivity activity = dashboard(MOBILE);
        click(activity, R.id.rl_toner);
        RecyclerView rv = list(activity, R.id.rv_productList, TonerListAdapter.class, 2);
        JsonObject user = server.user(MOBILE);
        // The user record is edited while holding the server's monitor, so the edit does not
        // interleave with a request being handled.
        synchronized (server) {
            user.getAsJsonArray("machines").remove(new JsonPrimitive("SRN1001"));
        }
        rv.getChildAt(0).performClick();                 // details "0": a toast, the list stays
        waitFor(() -> "Machine not found in your list.".equals(toast()));
        assertNull(activity.getFragmentManager().findFragmentByTag("OrderTonerFragment"));

        rv.getChildAt(1).performClick();
        waitForOrderScreen(activity);
        pick(activity, R.id.tv_blackQty, 1);
        synchronized (server) {
            user.getAsJsonArray("machines").remove(new JsonPrimitive("SRN1002"));
        }
        // Clearing earlier toasts keeps the wait below from matching the identical message from
        // the details refusal.
        ShadowToast.reset();
        click(activity, R.id.tv_cash);                   // order "0": a toast, nothing recorded
        waitFor(() -> "Machine not found in your list.".equals(toast()));
        // A refused order must start no success screen and record nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.state("orders").isEmpty());

        // Logging in again issues a new token, so the token this dashboard holds is no longer
        // accepted.
        server.login(MOBILE);                            // a new login elsewhere ends this session
        click(activity, R.id.tv_cash);
        // peek leaves the intent in place so the next line can read and check it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Logging out must remove the saved login, so reading LoginInfo with a null default gives
        // null.
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null));
    }

    // ---- helpers ----

    private static void openOrderScreen(DashboardActivity activity, int row) throws Exception {
        click(activity, R.id.rl_toner);
        RecyclerView rv = list(activity, R.id.rv_productList, TonerListAdapter.class, -1);
        rv.getChildAt(row).performClick();
        waitForOrderScreen(activity);
    }

    /**
     * The fragment is added only after the details reply arrives, so the wait lasts until it is
     * both found by tag and resumed.
     */
    private static void waitForOrderScreen(Activity activity) throws Exception {
        waitFor(() -> {
            OrderTonerFragment f = (OrderTonerFragment) activity.getFragmentManager().findFragmentByTag("OrderTonerFragment");
            return f != null && f.isResumed();
        });
    }

    /** Taps a colour's quantity and chooses qty in the dialog, as the user would. */
    private static void pick(Activity activity, int qtyView, int qty) {
        // Row 0 of the dialog's list is quantity 1, so quantity qty is clicked at position qty - 1
        // with the view the adapter builds for it.
        click(activity, qtyView);
        ListView lv = shown(SelectTonerQtyDialog.class).findViewById(R.id.lv_qtyList);
        lv.performItemClick(lv.getAdapter().getView(qty - 1, null, lv), qty - 1, qty - 1);
        // Idling lets the click's handler close the dialog and update the quantity and totals
        // before the caller reads them.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks one machine row's model, serial, unit number, status and description; the status text
     * carries spaces on both sides.
     */
    private static void assertRow(View row, String model, String serial, String unit, String status, String desc) {
        assertEquals(model, text(row, R.id.tv_modelNo));
        assertEquals(serial, text(row, R.id.tv_serialNo));
        assertEquals(unit, text(row, R.id.tv_mashineNo));
        assertEquals(status, text(row, R.id.tv_statusButton));
        assertEquals(desc, text(row, R.id.tv_descDetails));
    }
}
