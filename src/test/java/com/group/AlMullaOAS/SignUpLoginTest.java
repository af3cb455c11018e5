/*
 * Drives the sign-up, login and password-reset screens through Robolectric against the server held
 * in the inherited server field, and checks both what each screen shows and what reached the
 * server or the stored login. Each test builds its activities from the intent the previous screen
 * started, so the helpers at the end chain chooser, scanner, registration form, login screen and
 * reset dialog in the order a user meets them. Server replies are not read at once: each is
 * awaited with waitFor on a toast, a finishing activity or a closed dialog. Util's static fields
 * and the LoginInfo preference carry login state from one screen to the next.
 */
package com.group.AlMullaOAS;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.group.AlMullaOAS.activity.ForgetPasswordActivity;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.LoginSignupActivity;
import com.group.AlMullaOAS.activity.RegistrationActivity;
import com.group.AlMullaOAS.activity.ScanToRegisterActivity;
import com.group.AlMullaOAS.activity.SplashActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.ForgetPwdDialog;
import com.group.AlMullaOAS.model.Login;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up by scanning a machine, log in, reset a forgotten password. */
public class SignUpLoginTest extends JobTest {
    /**
     * An eight-digit mobile that the server only knows once the registration test has used it;
     * tests that expect refusals use the inherited MOBILE instead.
     */
    private static final String NEW_MOBILE = "55598765";

    /**
     * An unknown code must leave the scanner open with a toast; a known code, scanned on a fresh
     * scanner, must prefill the form from the server's record of that machine's customer.
     */
    @Test
    public void scanningAKnownMachineOpensThePrefilledForm() throws Exception {
        ScanToRegisterActivity scanner = scanner();
        click(scanner, R.id.tv_tapToScan);
        scan(scanner, "SRN9999");
        // The lookup is asynchronous, so the test waits for the toast text before checking that
        // the scanner did not finish.
        waitFor(() -> "No machine was found for this code.".equals(toast()));
        assertFalse(scanner.isFinishing());

        RegistrationActivity form = registration();
        // registration() scanned the JSON form {"name":"SRN1003"}, so this checks that the serial
        // is taken from its name field and sent as machinesrno.
        assertTrue(server.lastBody("api/scan-machine").contains("machinesrno=SRN1003"));
        assertEquals("Gulf Star Trading Co.", text(form, R.id.et_businessName));
        assertEquals("Ahmed Saleh", text(form, R.id.et_yourName));
        assertEquals("office@gulfstar.example", text(form, R.id.et_email));
    }

    /**
     * Without camera permission a tap only asks for it; with permission a cancelled scan must send
     * no lookup.
     */
    @Test
    public void scanningNeedsTheCameraAndSendsNothingWhenCancelled() throws Exception {
        LoginSignupActivity chooser = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        click(chooser, R.id.tv_signUp);
        ScanToRegisterActivity scanner = Robolectric.buildActivity(ScanToRegisterActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        click(scanner, R.id.iv_scan);
        // Robolectric records the permission request and also an ACTION_REQUEST_PERMISSIONS
        // activity-for-result, which the next line consumes so it cannot be mistaken for the
        // scanner later.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(scanner).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(scanner, R.id.iv_scan);
        // After the grant the tap starts the real scan activity for a result; cancelling it with
        // an empty intent is the path under test.
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        // Idling for a second lets any work posted by the cancel run before asserting that no
        // scan-machine body was recorded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(server.lastBody("api/scan-machine"));
    }

    @Test
    public void registeringOpensTheDashboardAndIsRemembered() throws Exception {
        RegistrationActivity form = registration();
        // Tapping tv_notYou must clear the contact's name and email but keep the business name,
        // which belongs to the scanned machine's customer.
        click(form, R.id.tv_notYou);                // a colleague of the prefilled contact
        assertEquals("", text(form, R.id.et_yourName));
        assertEquals("", text(form, R.id.et_email));
        assertEquals("Gulf Star Trading Co.", text(form, R.id.et_businessName));
        fill(form, "Omar Khalid", "omar@gulfstar.example", NEW_MOBILE, "Omar1234", "Omar1234");
        click(form, R.id.tv_register);
        // Registration is awaited through the form finishing; only then is the dashboard intent
        // there to read.
        waitFor(form::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The server record must carry the typed name, the scanned machine's customer reference
        // 10045, and SRN1003 as its first machine.
        assertEquals("Omar Khalid", server.user(NEW_MOBILE).get("name").getAsString());
        assertEquals("10045", server.user(NEW_MOBILE).get("cusref").getAsString());
        assertEquals("SRN1003", server.user(NEW_MOBILE).getAsJsonArray("machines").get(0).getAsString());
        // The token saved in the LoginInfo preference must equal the one the server issued, since
        // the splash relies on it at the next launch.
        assertEquals(server.token(NEW_MOBILE), storedLogin().token);

        Util.userToken = null;                      // the next launch goes straight to the dashboard
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds covers the splash delay, after which the splash opens the dashboard and
        // loads the stored token into Util.userToken.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.token(NEW_MOBILE), Util.userToken);
    }

    /**
     * Three rounds: all fields empty, then each field filled but malformed, then valid fields that
     * the server refuses because MOBILE is already taken.
     */
    @Test
    public void registrationRefusesBadFieldsAndShowsTheServersRefusal() throws Exception {
        RegistrationActivity form = registration();
        click(form, R.id.tv_notYou);
        click(form, R.id.tv_register);
        assertEquals(form.getString(R.string.enterNameValidation), error(form, R.id.il_yourName));
        assertEquals(form.getString(R.string.enterEmailValidation), error(form, R.id.il_email));
        assertEquals(form.getString(R.string.enterMobileNoValidation), error(form, R.id.il_mobile));
        assertEquals(form.getString(R.string.enterPwdValidation), error(form, R.id.il_newPwd));
        assertEquals(form.getString(R.string.enterConfirmPwdValidation), error(form, R.id.il_confirmPwd));

        // The email has no dot after the @, the mobile has seven digits instead of eight, and the
        // two passwords differ; each must raise its own field error.
        fill(form, "Omar Khalid", "omar@gulfstar", "5559876", "Omar1234", "Omar4321");
        click(form, R.id.tv_register);
        assertEquals(form.getString(R.string.validEmailValidation), error(form, R.id.il_email));
        assertEquals(form.getString(R.string.validMobilenoValidation), error(form, R.id.il_mobile));
        assertEquals(form.getString(R.string.pwd_mismatch), error(form, R.id.il_confirmPwd));
        // Client-side errors must stop the request, so no register body may have reached the
        // server.
        assertNull(server.lastBody("api/auth/register"));

        // Valid in every field, but MOBILE already belongs to an existing user, so only the server
        // can refuse it.
        fill(form, "Omar Khalid", "omar@gulfstar.example", MOBILE, "Omar1234", "Omar1234");
        click(form, R.id.tv_register);
        waitFor(() -> "The mobile number has already been taken.".equals(toast()));
        assertFalse(form.isFinishing());
        // The user count stays at 2, so the refused registration added nobody, and nothing was
        // saved as a login.
        assertEquals(2, server.state("users").size());
        assertNull(storedLogin());
    }

    @Test
    public void loggingInOpensTheDashboard() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, MOBILE, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server.token(MOBILE), storedLogin().token);
        assertEquals("Ahmed Saleh", Util.userName);
        // The server must rewrite the user's last_login_date on a successful login, so it no
        // longer starts with the value the assertion names.
        assertFalse(stored(MOBILE, "last_login_date").startsWith("2025-01-10"));
    }

    @Test
    public void loginRefusesEmptyShortAndWrongEntries() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "", "");
        assertEquals(login.getString(R.string.enterMobileNoValidation), error(login, R.id.il_mobile));
        assertEquals(login.getString(R.string.enterPwdValidation), error(login, R.id.il_password));
        // A seven-digit mobile fails the length check before any request, as the null login body
        // after it shows.
        logIn(login, "5551234", PASSWORD);
        assertEquals(login.getString(R.string.validMobilenoValidation), error(login, R.id.il_mobile));
        assertNull(server.lastBody("api/auth/login"));

        // A well-formed but wrong password goes to the server, whose refusal comes back only as a
        // toast, with the screen kept and no login stored.
        logIn(login, MOBILE, "Wrong999");
        waitFor(() -> "Invalid mobile number or password.".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(storedLogin());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtp() throws Exception {
        LoginActivity login = loginScreen();
        ForgetPasswordActivity reset = resetScreen(login, MOBILE);
        // The OTP is read from the server for MOBILE under the "reset" purpose, so the test needs
        // no SMS to know it.
        fillReset(reset, server.otp(MOBILE, "reset"), "NewPass77", "NewPass77");
        waitFor(reset::isFinishing);
        assertEquals("Your password has been reset. Please log in.", toast());
        // The server must now hold the new password for MOBILE.
        assertEquals("NewPass77", stored(MOBILE, "password"));

        // The login screen is still alive under the finished reset screen, so the same activity is
        // reused for both attempts.
        logIn(login, MOBILE, PASSWORD);             // back at login: the old password no longer works
        waitFor(() -> "Invalid mobile number or password.".equals(toast()));
        logIn(login, MOBILE, "NewPass77");
        waitFor(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks the dialog's own validation and the server's refusal of an unknown number first, then
     * the reset form's validation and the server's refusal of a wrong OTP.
     */
    @Test
    public void passwordResetRefusesBadEntries() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forgotPwd);
        ForgetPwdDialog dialog = (ForgetPwdDialog) ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.et_phNumber);
        TextInputLayout phoneLayout = dialog.findViewById(R.id.il_phNo);
        dialog.findViewById(R.id.tv_ok).performClick();
        // getError returns a CharSequence, so String.valueOf turns it into text that can be
        // compared with the string resource.
        assertEquals(login.getString(R.string.enterPhNoValidation), String.valueOf(phoneLayout.getError()));
        phone.setText("5551");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(login.getString(R.string.validPhnoValidation), String.valueOf(phoneLayout.getError()));
        assertNull(server.lastBody("api/reset-password-otp"));
        // Eight digits pass the dialog's checks, so this number reaches the server, which answers
        // that it is not registered while the dialog stays open.
        phone.setText("99998888");
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "This mobile number is not registered.".equals(toast()));
        assertTrue(dialog.isShowing());
        // Dismissing is needed because resetScreen opens a new dialog and reads the latest one
        // shown.
        dialog.dismiss();

        ForgetPasswordActivity reset = resetScreen(login, MOBILE);
        fillReset(reset, "", "", "");
        assertEquals(reset.getString(R.string.enterOtpValidation), error(reset, R.id.il_otp));
        assertEquals(reset.getString(R.string.enterPwdValidation), error(reset, R.id.il_newPwd));
        assertEquals(reset.getString(R.string.enterConfirmPwdValidation), error(reset, R.id.il_confirmPwd));
        // A two-digit OTP is refused as not valid, and the passwords differ, so no reset request
        // may be sent.
        fillReset(reset, "12", "NewPass77", "NewPass78");
        assertEquals(reset.getString(R.string.enterValidOtp), error(reset, R.id.il_otp));
        assertEquals(reset.getString(R.string.pwd_mismatch), error(reset, R.id.il_confirmPwd));
        assertNull(server.lastBody("api/reset-password"));

        // Picks an OTP that is sure to differ from the real one: if the real one is "0000" it uses
        // "1111", otherwise "0000".
        String wrong = "0000".equals(server.otp(MOBILE, "reset")) ? "1111" : "0000";
        fillReset(reset, wrong, "NewPass77", "NewPass77");
        waitFor(() -> "The OTP is not valid.".equals(toast()));
        assertFalse(reset.isFinishing());
        // A refused OTP must leave the stored password at its original PASSWORD.
        assertEquals(PASSWORD, stored(MOBILE, "password"));
    }

    /** Sign up on the login/sign-up chooser, camera allowed. */
    private static ScanToRegisterActivity scanner() {
        // The camera is granted before the scanner is built so that tapping scan starts the scan
        // at once instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginSignupActivity chooser = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        click(chooser, R.id.tv_signUp);
        // The scanner is built from the intent the chooser started, so it receives whatever extras
        // the chooser adds.
        return Robolectric.buildActivity(ScanToRegisterActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /** The registration form after scanning SRN1003 (as JSON with "name"), a machine of customer 10045. */
    private static RegistrationActivity registration() throws Exception {
        ScanToRegisterActivity scanner = scanner();
        click(scanner, R.id.iv_scan);
        scan(scanner, "{\"name\":\"SRN1003\"}");
        // A found machine finishes the scanner, and the registration intent it started is checked
        // before the form is built from it.
        waitFor(scanner::isFinishing);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
    }

    /**
     * Opens the login screen the way a user reaches it, through the chooser's login button.
     */
    private static LoginActivity loginScreen() {
        LoginSignupActivity chooser = Robolectric.buildActivity(LoginSignupActivity.class).setup().get();
        click(chooser, R.id.tv_login);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    /** Forgot password on the login screen, an OTP asked for that mobile: the reset screen it opens. */
    private static ForgetPasswordActivity resetScreen(LoginActivity login, String mobile) throws Exception {
        click(login, R.id.tv_forgotPwd);
        ForgetPwdDialog dialog = (ForgetPwdDialog) ShadowDialog.getLatestDialog();
        // The dialog asks the server for a reset OTP, and the test waits for the dialog to close
        // before reading the started intent.
        type(dialog, R.id.et_phNumber, mobile);
        dialog.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> !dialog.isShowing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // The reset screen gets the mobile as the mobileNo extra; the server keys the OTP to it.
        assertEquals(mobile, next.getStringExtra("mobileNo"));
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    /**
     * Types both fields and taps login, which sends a request only when the client checks pass.
     */
    private static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
    }

    /**
     * Only fills the five fields; the caller taps register itself, so a test can inspect the
     * errors first.
     */
    private static void fill(RegistrationActivity form, String name, String email, String mobile, String pwd, String confirm) {
        type(form, R.id.et_yourName, name);
        type(form, R.id.et_email, email);
        type(form, R.id.et_mobile, mobile);
        type(form, R.id.et_newPwd, pwd);
        type(form, R.id.et_confirmPwd, confirm);
    }

    /**
     * Unlike fill, this also taps submit, so each call is one complete submission of the reset
     * form.
     */
    private static void fillReset(ForgetPasswordActivity reset, String otp, String pwd, String confirm) {
        type(reset, R.id.et_otp, otp);
        type(reset, R.id.et_newPwd, pwd);
        type(reset, R.id.et_confirmPwd, confirm);
        click(reset, R.id.tv_submit);
    }

    /**
     * Reads the saved login from the LoginInfo preference; the tests expect null when no login has
     * been saved.
     */
    private static Login storedLogin() {
        return Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", "");
    }
}
