/*
 * Checks the app's start-up and session paths with Robolectric. The splash hands over to the
 * language picker, whose slider sets Util.languageCode and opens the login/signup chooser. A
 * session ends either by logging out or when the server no longer accepts the stored token. Each
 * test builds its activities directly and reads what they started from their shadows.
 */
package com.group.AlMullaOAS;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.LoginSignupActivity;
import com.group.AlMullaOAS.activity.SelectLanguageActivity;
import com.group.AlMullaOAS.activity.SplashActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.LogOutDialog;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends JobTest {

    @Test
    public void freshStartOpensTheLanguagePicker() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by 3 s runs any delayed step the splash posted; without it no
        // started activity would be recorded yet.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftSwipePicksArabicForTheNextScreens() {
        SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        SeekBar seekbar = picker.findViewById(R.id.seekbar);
        swipe(picker, 60);                          // the middle: snaps back, picks nothing
        // A release in the middle leaves the slider at 50, starts nothing, and keeps the default
        // en that startServer set.
        assertEquals(50, seekbar.getProgress());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("en", Util.languageCode);

        // Progress 10 counts as a left swipe. Util.languageCode must already be ar when the
        // chooser is built from the started intent, because its login text is expected in Arabic.
        swipe(picker, 10);
        assertEquals("ar", Util.languageCode);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        LoginSignupActivity chooser = Robolectric.buildActivity(LoginSignupActivity.class, next).setup().get();
        assertEquals("تسجيل الدخول", ((TextView) chooser.findViewById(R.id.tv_login)).getText().toString());
    }

    @Test
    public void logOutForgetsTheLoginUntilTheNextLaunch() throws Exception {
        DashboardActivity home = dashboard(MOBILE);
        // The server's token is read before logging out so it can be compared afterwards.
        String token = server.token(MOBILE);
        click(home, R.id.rl_logOut);
        LogOutDialog dialog = (LogOutDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The stored LoginInfo preference must read back as null once the dialog is confirmed.
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", ""));
        assertEquals(token, server.token(MOBILE));  // logging out is local
        // Rerunning the first test here checks that a new splash still goes to the language picker
        // once the login is forgotten.
        freshStartOpensTheLanguagePicker();
    }

    @Test
    public void tokenTheServerNoLongerKnowsEndsTheSession() throws Exception {
        loginAs(MOBILE);
        server.login(MOBILE);                       // logged in elsewhere: the stored token is replaced
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard's first calls carry the replaced token. The server's refusal finishes the
        // activity, opens the login screen, shows the expiry toast and clears LoginInfo.
        waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your session has expired. Please log in again.", toast());
        assertNull(Util.getLoginPreference(RuntimeEnvironment.getApplication(), "LoginInfo", ""));
    }
}
