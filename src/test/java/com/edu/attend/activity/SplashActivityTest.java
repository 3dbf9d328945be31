/*
 * Launches the app's launcher activity and follows how the splash screen ends in three starting
 * states: a stored device, a first start with a built-in id the server knows, and a first start
 * with no network. Each test begins in a new process through Screens and grants the permissions
 * the splash requests. It then polls with Host.runUntil for up to ten seconds, because the outcome
 * arrives asynchronously. The Screens.RealSleep shadow is installed for the whole class.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.edu.attend.Host;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /**
     * Starts from the package's launch intent, so the manifest's launcher entry is what gets
     * tested. It fails at once if any requested permission could not be granted.
     */
    private static SplashActivity launch() {
        SplashActivity splash = (SplashActivity) Screens.start(
                Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        assertTrue(Screens.grantRequestedPermissions(splash));
        return splash;
    }

    @Test
    public void storedDeviceEndsOnTheLicenceRefusalInRed() {
        // The stored-device case is prepared through Screens before the launch. Unlike the
        // first-start tests, no id file is written.
        Screens.device(0);
        TextView progress = launch().findViewById(R.id.tv_progress);
        // Red text marks the end state, so the poll waits for the colour and the text is checked
        // once afterwards.
        assertTrue(Host.runUntil(() -> progress.getCurrentTextColor() == Color.RED, 10000));
        assertEquals("authorization check deviceWrong", progress.getText().toString());
    }

    /** The school server (test.sh starts it) knows this terminal's built-in id. */
    @Test
    public void firstStartRegistersStoresTheDeviceAndGoesOnToTheSdk() throws Exception {
        // the built-in id IdStorage keeps, as in the server's devices.json
        Files.write(new File(Host.app().getFilesDir(), "comeduattend").toPath(),
                "A1B2C3D4-0000-4000-8000-000000000001".getBytes(StandardCharsets.UTF_8));
        // The id file is already in place when the splash starts, so the first start finds it.
        TextView progress = launch().findViewById(R.id.tv_progress);
        assertTrue(Host.runUntil(() -> progress.getCurrentTextColor() == Color.RED, 10000));
        assertEquals("authorization check deviceWrong", progress.getText().toString());
        // read back from device.cache
        Screens.clear(DeviceConfigTool.class, "device");
        assertEquals("ATT000001", DeviceConfigTool.getDevice(Host.app()).getSerialNo());
    }

    @Test
    public void firstStartWithoutServerAlertsTheNetwork() throws Exception {
        // The server is cut off before launch. The expected result is a dialog whose message is
        // the first-use network warning, not a red progress text.
        Screens.offline();
        launch();
        assertTrue(Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("初次使用，请确保网络正常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
