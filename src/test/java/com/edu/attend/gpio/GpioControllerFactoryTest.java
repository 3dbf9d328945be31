/*
 * Starts the app as a first start on a board whose model reports "rk3568_r" and checks the
 * board-specific effects. The splash must move on to the register screen. The vendor manager must
 * name the splash activity as its default launcher, and its AIDL service must be bound.
 */
package com.edu.attend.gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.edu.attend.Host;
import com.edu.attend.activity.RegisterActivity;
import com.edu.attend.activity.Screens;
import com.ys.rkapi.MyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.RealSleep.class)
public class GpioControllerFactoryTest {

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** A first start the school server does not know (test.sh runs it) on an RK3568 board. */
    @Test
    public void boardOf3568GetsTheSplashAsLauncherAndTheVendorServiceBound() throws Exception {
        Screens.newProcess();
        // The model is set before the launch, so the start already sees it.
        ShadowBuild.setModel("rk3568_r");
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertTrue(Screens.grantRequestedPermissions(Screens.start(launch)));

        Intent[] next = new Intent[1];
        // The one-element array carries the started intent out of the lambda. Once an intent is
        // found, later polls keep it and do not overwrite it with null.
        assertTrue(Host.runUntil(() -> next[0] != null || (next[0] = Screens.nextStarted()) != null, 10000));
        assertEquals(RegisterActivity.class.getName(), next[0].getComponent().getClassName());
        MyManager board = MyManager.getInstance(Host.app());
        // The launcher is reported as a "package/class" component name.
        assertEquals("com.edu.attend/com.edu.attend.activity.SplashActivity", board.getDefaultLauncher());
        assertTrue(board.isAIDLServiceBound());
    }
}
