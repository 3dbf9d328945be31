/*
 * Drives the settings screen under Robolectric. It opens the temperature-port picker and checks
 * its items against the ttyS entries in the host's /dev. It then picks a voice box, a 270-degree
 * camera data angle and the video mirror, and presses back. Finally it checks the JSON written to
 * local_setting.json and that the screen finishes and starts the splash screen. Screens.newProcess
 * runs first and Screens.closeAll runs after every test.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.edu.attend.Host;
import com.edu.attend.R;
import com.edu.attend.domain.LocalSetting;
import com.edu.attend.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so activities started here never leak
        // into the next test.
        Screens.closeAll();
    }

    @Test
    public void choicesAreSavedOnBackAndThePortPickerListsTheSerialDevices() throws Exception {
        Screens.newProcess();
        SettingActivity setting = Screens.start(SettingActivity.class);

        setting.findViewById(R.id.txt_temp_port).performClick();
        // Linux names its serial driver's devices /dev/ttyS<n> in /proc/tty/drivers.
        String[] serial = new File("/dev").list((dir, name) -> name.startsWith("ttyS"));
        // The dialog items are full paths, so "/dev/" is stripped before comparing; for example,
        // "/dev/ttyS3" becomes "ttyS3". Both sides are sorted, so listing order does not matter.
        String[] listed = Arrays.stream(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
                .map(item -> item.toString().substring("/dev/".length())).sorted().toArray(String[]::new);
        Arrays.sort(serial);
        // The picker reads the host's real /dev, so the expected set comes from the same
        // filesystem rather than from a fixed list.
        assertArrayEquals(serial, listed);
        // The dialog is dismissed so the back key below is not consumed by the open dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        setting.findViewById(R.id.rb_voice_box_1).performClick();
        setting.findViewById(R.id.rb_rgb_data_angle_270).performClick();
        setting.findViewById(R.id.switch_video_mirror).performClick();
        // Back is the only step that can trigger the write, and the file is read right after it.
        Screens.key(setting, KeyEvent.KEYCODE_BACK);

        File file = new File(Host.app().getExternalFilesDir(null), "local_setting.json");
        LocalSetting saved = JsonUtils.readForObject(Files.readAllLines(file.toPath()).get(0), LocalSetting.class);
        assertEquals(Integer.valueOf(1), saved.getVoiceBox());
        assertEquals(Integer.valueOf(270), saved.getRgbCameraDataDegree());
        assertTrue(saved.isVideoMirror());
        Intent next = Screens.nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}
