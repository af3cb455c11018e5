/*
 * Drives the dashboard, logged in as UNVERIFIED, against the JobTest server and checks the OTP
 * dialog it opens: which rows it shows, what wrong, right and resent codes do, how a changed
 * mobile or email reaches the dialog and the stored user, and that a session replaced on the
 * server sends the app to login. Each test starts with homeDialog, which waits for Home's start-up
 * calls to finish so later checks do not race them. Edits to the server's user data are made while
 * holding the server's lock.
 */
package com.group.AlMullaOAS;

import android.view.View;

import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.ChangeEmailMobileDialog;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The e-mail / mobile verification dialog, as Home's first status call opens it for the unverified user. */
public class VerificationTest extends JobTest {

    /**
     * Set by homeDialog; later read for the header, the version text and the activity started
     * next.
     */
    private DashboardActivity activity;

    private EmailMobileOtpVerificationDialog homeDialog() throws Exception {
        // Waiting only for the dialog is not enough, since Home's other start-up calls could still
        // be running during the checks.
        activity = dashboard(UNVERIFIED);
        // Home's other start-up calls answered too (the last is the topic subscription)
        waitFor(() -> shown(EmailMobileOtpVerificationDialog.class) != null && !server.topics(UNVERIFIED).isEmpty());
        return shown(EmailMobileOtpVerificationDialog.class);
    }

    @Test
    public void onlyTheRowAskedForIsVerifiedAndHomeRepeatsItsCall() throws Exception {
        // Marked before the dashboard opens, so the dialog shows only the mobile row.
        synchronized (server) {
            server.user(UNVERIFIED).addProperty("email_validate", "1");
        }
        EmailMobileOtpVerificationDialog dialog = homeDialog();
        assertEquals("Please verify your mobile number and email address first.", toast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_mobile).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_email).getVisibility());

        // A wrong code keeps the dialog open and leaves the stored flag at "0".
        verify(dialog, "0000", "", "The mobile OTP is not valid.");   // no code sent is 0000
        assertTrue(dialog.isShowing());
        assertEquals("0", stored(UNVERIFIED, "phone_validate"));

        verify(dialog, server.otp(UNVERIFIED, "mobile"), "", "Verified successfully.");
        assertFalse(dialog.isShowing());
        // A mobile-only verification is expected to send type=1 in the request body.
        assertTrue(server.lastBody("api/validate-mobile-email").contains("type=1"));
        assertEquals("1", stored(UNVERIFIED, "phone_validate"));
        // After verification Home makes its call again; the version text being filled shows that
        // call has come back.
        waitFor(() -> "1.0".equals(text(activity, R.id.tv_version)));
        assertTrue(activity.tv_header.getText().toString().endsWith(", Sara"));
    }

    @Test
    public void resentOtpsAreTheOnesThatVerify() throws Exception {
        EmailMobileOtpVerificationDialog dialog = homeDialog();
        // The stored codes are replaced before resending, so the assertions below prove that each
        // resend issued a new code.
        synchronized (server) {   // codes no resend can give
            server.user(UNVERIFIED).getAsJsonObject("otp").addProperty("mobile", "0001");
            server.user(UNVERIFIED).getAsJsonObject("otp").addProperty("email", "0002");
        }
        // Each resend link must give its own success toast.
        for (int id : new int[]{R.id.tv_mobileResend, R.id.tv_emailResend}) {
            tapFor(dialog.findViewById(id), "A new OTP has been sent.");
        }
        assertTrue(dialog.isShowing());
        String mobileOtp = server.otp(UNVERIFIED, "mobile"), emailOtp = server.otp(UNVERIFIED, "email");
        assertNotEquals("0001", mobileOtp);
        assertNotEquals("0002", emailOtp);

        // Both codes in one submit set both flags to "1".
        verify(dialog, mobileOtp, emailOtp, "Verified successfully.");
        assertFalse(dialog.isShowing());
        assertEquals("1", stored(UNVERIFIED, "phone_validate"));
        assertEquals("1", stored(UNVERIFIED, "email_validate"));
    }

    @Test
    public void changedMobileShowsInTheDialogAndItsOtpVerifies() throws Exception {
        EmailMobileOtpVerificationDialog dialog = homeDialog();
        // The mobile number doubles as the server key, so the change dialog should come up holding
        // UNVERIFIED, with its email field hidden.
        click(dialog, R.id.tv_phNo);
        ChangeEmailMobileDialog change = shown(ChangeEmailMobileDialog.class);
        assertEquals(UNVERIFIED, text(change, R.id.et_phNumber));
        assertEquals(View.GONE, change.findViewById(R.id.il_email).getVisibility());

        type(change, R.id.et_phNumber, "66600000");
        tapFor(change.findViewById(R.id.tv_ok), "An OTP has been sent to 66600000.");
        assertFalse(change.isShowing());
        assertTrue(text(dialog, R.id.tv_phNo).startsWith("66600000"));
        assertTrue(text(dialog, R.id.tv_emailId).startsWith("sara@bayandental.example"));
        // The user is expected to move to the new number's key, so the OTPs below are read under
        // "66600000".
        assertNull(server.user(UNVERIFIED));

        verify(dialog, server.otp("66600000", "mobile"), server.otp("66600000", "email"), "Verified successfully.");
        assertFalse(dialog.isShowing());
        assertEquals("1", stored("66600000", "phone_validate"));
        assertEquals("1", stored("66600000", "email_validate"));
    }

    @Test
    public void badEmailIsRefusedByTheServerThenAGoodOneIsKept() throws Exception {
        EmailMobileOtpVerificationDialog dialog = homeDialog();
        click(dialog, R.id.tv_emailId);
        ChangeEmailMobileDialog change = shown(ChangeEmailMobileDialog.class);
        assertEquals("sara@bayandental.example", text(change, R.id.et_emailId));
        assertEquals(View.GONE, change.findViewById(R.id.il_phNo).getVisibility());

        // "sara@" passes to the server, which refuses it; the dialog stays open and the stored
        // email is unchanged.
        type(change, R.id.et_emailId, "sara@");
        tapFor(change.findViewById(R.id.tv_ok), "Please enter a valid email address.");
        assertTrue(change.isShowing());
        assertEquals("sara@bayandental.example", stored(UNVERIFIED, "email"));

        type(change, R.id.et_emailId, "sara@newclinic.example");
        tapFor(change.findViewById(R.id.tv_ok), "An OTP has been sent to sara@newclinic.example.");
        assertFalse(change.isShowing());
        assertTrue(text(dialog, R.id.tv_emailId).startsWith("sara@newclinic.example"));
        assertTrue(text(dialog, R.id.tv_phNo).startsWith(UNVERIFIED));
        assertEquals("sara@newclinic.example", stored(UNVERIFIED, "email"));
        // A new email is expected to reset the email flag to "0".
        assertEquals("0", stored(UNVERIFIED, "email_validate"));
    }

    @Test
    public void expiredSessionInTheDialogGoesToLogin() throws Exception {
        EmailMobileOtpVerificationDialog dialog = homeDialog();
        synchronized (server) {   // logged in elsewhere since
            // The app's token no longer matches the one the server holds.
            server.user(UNVERIFIED).addProperty("token", "another-device");
        }
        // The server refuses the session, so the verification does not go through and the app is
        // expected to finish Home, start LoginActivity and clear the saved login; phone_validate
        // stays "0".
        verify(dialog, server.otp(UNVERIFIED, "mobile"), server.otp(UNVERIFIED, "email"), "Your session has expired. Please log in again.");
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null));
        assertEquals("0", stored(UNVERIFIED, "phone_validate"));
    }
}
