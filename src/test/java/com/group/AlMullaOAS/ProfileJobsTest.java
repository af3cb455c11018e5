/*
 * Checks the dashboard's profile screen against the shared test server: editing name and e-mail,
 * refusing bad fields, changing the password, and not piling up lifecycle observers on resume.
 * openProfile opens the tile and waits for the loaded name, keeping the activity in a field the
 * tests then use. Results are checked on screen and in the server's stored user. serverLogin posts
 * a login straight to the server to see which password it now accepts.
 */
package com.group.AlMullaOAS;

import android.arch.lifecycle.LifecycleRegistry;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My profile: view and edit name, e-mail and mobile; change the password. */
public class ProfileJobsTest extends JobTest {

    /**
     * Set by openProfile, or directly by a test. JUnit makes a new instance for each test, so
     * nothing carries over between tests.
     */
    private DashboardActivity activity;

    /** The "my profile" tile on Home, its details loaded. */
    private void openProfile() throws Exception {
        activity = dashboard(MOBILE);
        click(activity, R.id.rl_myProfile);
        // The details arrive in the background, and the seeded name appearing in the field marks
        // them as loaded.
        waitFor(() -> "Ahmed Saleh".equals(text(activity, R.id.et_profileName)));
    }

    /** The status of a login on the server, as the login screen would send it. */
    private static String serverLogin(String mobile, String password) throws Exception {
        // The request bypasses the app, so its answer shows what the server itself now accepts.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/auth/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only the password is URL-encoded; the mobile is sent as it is, and lang is fixed to
            // en.
            out.write(("mobile_number=" + mobile + "&password=" + URLEncoder.encode(password, "UTF-8") + "&lang=en")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Parses the JSON reply and returns its status field as a string, which the tests
            // compare with "0" and "1".
            return new Gson().fromJson(in, JsonObject.class).get("status").getAsString();
        }
    }

    @Test
    public void editedNameIsKeptAndAChangedEmailAsksForVerification() throws Exception {
        openProfile();
        assertEquals("ahmed@gulfstar.example", text(activity, R.id.et_email));
        assertEquals(MOBILE, text(activity, R.id.et_mobile));

        type(activity, R.id.et_profileName, "Ahmed S. Saleh");
        type(activity, R.id.et_email, "ahmed.saleh@gulfstar.example");
        tapFor(activity.findViewById(R.id.tv_update), "Your profile has been updated. Please verify your new details.");
        assertEquals("Ahmed S. Saleh", stored(MOBILE, "name"));
        assertEquals("ahmed.saleh@gulfstar.example", stored(MOBILE, "email"));
        // Changing the e-mail resets its verification flag to "0" on the server, while the
        // untouched mobile stays "1".
        assertEquals("0", stored(MOBILE, "email_validate"));
        assertEquals("1", stored(MOBILE, "phone_validate"));
        // The new name also reaches the in-memory Util.userName and the saved login preference.
        assertEquals("Ahmed S. Saleh", Util.userName);
        assertEquals("Ahmed S. Saleh", Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", null).user.name);

        EmailMobileOtpVerificationDialog dialog = shown(EmailMobileOtpVerificationDialog.class);
        // Only the e-mail changed, so the verification dialog shows only its e-mail part.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_mobile).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_email).getVisibility());
        assertTrue(text(dialog, R.id.tv_emailId).startsWith("ahmed.saleh@gulfstar.example"));
        // the OTP sent to the new address verifies it
        verify(dialog, "", server.otp(MOBILE, "email"), "Verified successfully.");
        assertEquals("1", stored(MOBILE, "email_validate"));
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void profileResumedLeavesNoObserverOnTheActivity() throws Exception {
        loginAs(MOBILE);
        // Built directly rather than through dashboard, so the test keeps the controller and can
        // drive pause and resume.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        activity = c.get();
        click(activity, R.id.rl_myProfile);
        settle();
        // The cast to LifecycleRegistry gives getObserverCount. The count after the first load is
        // the baseline.
        int observers = ((LifecycleRegistry) activity.getLifecycle()).getObserverCount();
        c.pause().resume();                            // the user leaves the app and comes back: details asked again
        settle();
        // An equal count means the repeated details request registered no extra observer.
        assertEquals(observers, ((LifecycleRegistry) activity.getLifecycle()).getObserverCount());
    }

    @Test
    public void profileFieldErrorsSendNothingAndTheServersRefusalIsShown() throws Exception {
        openProfile();
        type(activity, R.id.et_profileName, "");
        type(activity, R.id.et_email, "");
        type(activity, R.id.et_mobile, "");
        click(activity, R.id.tv_update);
        // With all three fields empty, each input layout shows its own "enter" message.
        assertEquals(activity.getString(R.string.enterNameValidation), error(activity, R.id.il_yourName));
        assertEquals(activity.getString(R.string.enterEmailValidation), error(activity, R.id.il_email));
        assertEquals(activity.getString(R.string.enterMobileNoValidation), error(activity, R.id.il_mobile));

        type(activity, R.id.et_profileName, "Ahmed");
        type(activity, R.id.et_email, "ahmed@");
        type(activity, R.id.et_mobile, "5551234");
        click(activity, R.id.tv_update);
        // In the second round the name passes, but the malformed e-mail and the seven-digit mobile
        // are refused locally. No edit-profile request was sent in either round.
        assertNull(error(activity, R.id.il_yourName));
        assertEquals(activity.getString(R.string.validEmailValidation), error(activity, R.id.il_email));
        assertEquals(activity.getString(R.string.validMobilenoValidation), error(activity, R.id.il_mobile));
        assertNull(server.lastBody("api/users/edit-profile"));

        // another user's mobile: the server refuses, nothing changes
        type(activity, R.id.et_email, "ahmed@gulfstar.example");
        type(activity, R.id.et_mobile, UNVERIFIED);
        tapFor(activity.findViewById(R.id.tv_update), "The mobile number has already been taken.");
        // The server's refusal leaves the stored mobile and name as they were and opens no
        // verification dialog.
        assertEquals(MOBILE, stored(MOBILE, "mobile_number"));
        assertEquals("Ahmed Saleh", stored(MOBILE, "name"));
        assertNull(shown(EmailMobileOtpVerificationDialog.class));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        openProfile();
        type(activity, R.id.et_newPwd, "Fresh2025");
        type(activity, R.id.et_confirmPwd, "Fresh2025");
        tapFor(activity.findViewById(R.id.tv_save), "Your password has been changed.");
        // After the change, a login with the old password gives status "0" and one with the new
        // password gives "1".
        assertEquals("0", serverLogin(MOBILE, PASSWORD));
        assertEquals("1", serverLogin(MOBILE, "Fresh2025"));
    }

    @Test
    public void passwordErrorsSendNothingAndTheServersRuleIsShown() throws Exception {
        openProfile();
        click(activity, R.id.tv_save);
        // Empty fields each get their own message.
        assertEquals(activity.getString(R.string.enterPwdValidation), error(activity, R.id.il_newPwd));
        assertEquals(activity.getString(R.string.enterConfirmPwdValidation), error(activity, R.id.il_confirmPwd));

        type(activity, R.id.et_newPwd, "Fresh2025");
        type(activity, R.id.et_confirmPwd, "Fresh2026");
        click(activity, R.id.tv_save);
        // A mismatch is reported on the confirm field, and no change-password request is sent.
        assertEquals(activity.getString(R.string.pwd_mismatch), error(activity, R.id.il_confirmPwd));
        assertNull(server.lastBody("api/users/change-password"));

        type(activity, R.id.et_newPwd, "abc12");
        type(activity, R.id.et_confirmPwd, "abc12");
        // "abc12" passes the app's own checks, present and matching, but the server rejects its
        // five characters; the stored password is unchanged.
        tapFor(activity.findViewById(R.id.tv_save), "The password must be at least 6 characters.");
        assertEquals(PASSWORD, stored(MOBILE, "password"));
    }
}
