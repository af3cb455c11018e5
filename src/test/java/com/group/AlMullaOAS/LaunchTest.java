package com.group.AlMullaOAS;

import com.group.AlMullaOAS.activity.SelectLanguageActivity;
import com.group.AlMullaOAS.activity.SplashActivity;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.utility.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends JobTest {

    @Test
    public void freshStartOpensTheLanguagePicker() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginOpensTheDashboard() {
        String token = loginAs(MOBILE).token;
        Util.userToken = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, Util.userToken);
    }
}
