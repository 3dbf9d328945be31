/*
 * Drives device registration against the school server: a serial is typed into the register screen
 * and the button clicked. The test then waits for a toast, an alert or the next started activity.
 * A short serial is refused locally. A serial the server knows is stored and the app restarts
 * through the splash; one it does not know brings up the server's message and nothing is stored.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.edu.attend.Host;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J2 against the school server stand-in that test.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with no cached device and a new database.
        Screens.newProcess();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The serial typed into the field, then the register button. */
    private static void register(String serial) {
        // Screens.type sends the serial and ENTER to the focused field before the click.
        RegisterActivity register = Screens.start(RegisterActivity.class);
        Screens.type(register, serial);
        register.findViewById(R.id.btn_reg).performClick();
    }

    @Test
    public void shortSerialIsRefused() {
        register("ATT0001");
        // Gives the screen time to react before the toast is read.
        Host.run(500);
        assertEquals("请输入正确的9位数设备序列号", ShadowToast.getTextOfLatestToast());
        // No activity was started.
        assertNull(Screens.nextStarted());
    }

    @Test
    public void knownSerialIsRegisteredStoredAndTheAppRestarted() throws Exception {
        register("ATT000002");
        Intent[] next = new Intent[1];
        // A one-element array, because the lambda can only assign through a final reference. The
        // short-circuit keeps a found intent from being replaced by another call to nextStarted,
        // which consumes intents.
        assertTrue(Host.runUntil(() -> next[0] != null || (next[0] = Screens.nextStarted()) != null, 10000));
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        // Registration ends by killing its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // read back from device.cache
        Screens.clear(DeviceConfigTool.class, "device");
        assertEquals("ATT000002", DeviceConfigTool.getDevice(Host.app()).getSerialNo());
    }

    @Test
    public void unknownSerialGetsTheServersRefusalAlerted() {
        register("ATT999999");
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("设备未登记", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored for a refused serial.
        assertNull(DeviceConfigTool.getDevice(Host.app()));
    }
}
