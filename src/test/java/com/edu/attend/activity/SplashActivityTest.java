package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.edu.attend.Host;
import com.edu.attend.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.RealSleep.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    private static SplashActivity launch() {
        SplashActivity splash = (SplashActivity) Screens.start(
                Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        assertTrue(Screens.grantRequestedPermissions(splash));
        return splash;
    }

    @Test
    public void storedDeviceEndsOnTheLicenceRefusalInRed() {
        Screens.device(0);
        TextView progress = launch().findViewById(R.id.tv_progress);
        assertTrue(Host.runUntil(() -> progress.getCurrentTextColor() == Color.RED, 10000));
        assertEquals("authorization check deviceWrong", progress.getText().toString());
    }

    @Test
    public void firstStartWithoutServerAlertsTheNetwork() throws Exception {
        Screens.offline();
        launch();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("初次使用，请确保网络正常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
