/*
 * Drives face check-in end to end on the Simple main screen. A device is stored, a config sync
 * registers its faces, and then the network is cut so check rows stay in the local table. Frames
 * are pushed straight into the screen's private camera callback, scaled up from the drawn test
 * pictures, and each test polls the check table, the spoken texts and the views until an expected
 * state appears or a timeout passes. One test covers the five-second repeat guard and an
 * unregistered face; the other covers temperature gating, with a thermometer script feeding a
 * device file.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dorteto.base.camera.CameraConfig;
import com.dorteto.base.camera.ICamera;
import com.dorteto.facedetectsdk.BehindLicence;
import com.dorteto.facedetectsdk.DrawnFaces;
import com.dorteto.facedetectsdk.FaceDetectManager;
import com.edu.attend.Host;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.db.dao.CheckInfoDao;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.domain.LocalSetting;
import com.edu.attend.task.ConfigUpdateTask;
import com.edu.attend.widget.MaskView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J5: face check-in on a main screen started behind the licence, with the faces J10's sync
 * registered from the school server stand-in (its face T1001, the teacher 王老师, is the drawn
 * STRIPES face).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.RealSleep.class)
public class FaceCheckInTest {

    /**
     * Shared by both tests; each starts with a new database from Screens.newProcess, so row counts
     * begin at zero.
     */
    private final CheckInfoDao checks = new CheckInfoDao();
    /**
     * Thermometer scripts started by screenWithThermometer; tearDown destroys every one of them,
     * even when a test fails midway.
     */
    private final List<Process> thermometers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears the cached device and settings and creates a new database, so
        // nothing from an earlier test leaks in.
        Screens.newProcess();
        // Registers camera 0 with Robolectric's camera shadow, so the screen finds a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BehindLicence.start(Host.app());
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        BehindLicence.stop();
        // Kills every thermometer script, including those of a test that failed before reaching
        // its own cleanup.
        thermometers.forEach(Process::destroy);
    }

    /**
     * The device the server knows, after the sync that registers its faces; then off the network,
     * so that check rows stay in the table.
     */
    private static void synced(int tempSupport) throws Exception {
        AttendDevice device = Screens.device(1);
        // Replaces the per-test SCR serial with ATT000001, the serial under which the sync is
        // expected to register the face T1001.
        device.setSerialNo("ATT000001");
        device.setTempSupport(tempSupport);
        // Stored again because the serial and temperature support changed after Screens.device had
        // already saved the device.
        DeviceConfigTool.refreshDeviceInfo(Host.app(), device);
        // Runs the sync on its own thread and waits at most 30 s; if it is still running then, the
        // face assertion below fails instead of the test hanging.
        ConfigUpdateTask sync = new ConfigUpdateTask(Host.app(), null);
        sync.start();
        sync.join(30000);
        assertEquals(1, FaceDetectManager.queryByName("T1001").size());
        // Only after the sync: going offline earlier would point the sync at a closed port.
        Screens.offline();
    }

    /**
     * Feeds the screen's RGB camera callback an empty frame (nobody in front), then frames of the
     * drawn face until the condition holds or the time is up.
     */
    private static boolean faceUntil(MainActivity screen, int pattern, BooleanSupplier condition, long millis) throws Exception {
        // The callback field is private to MainActivity, so it is looked up on that class, the
        // only place getDeclaredField finds it, and then read by reflection.
        Field field = MainActivity.class.getDeclaredField("cameraDataCallBack");
        field.setAccessible(true);
        ICamera.CameraCallBack camera = (ICamera.CameraCallBack) field.get(screen);
        // The preview size is twice the drawn size, matching frame(), which doubles each pixel in
        // both directions.
        CameraConfig rgb = new CameraConfig.Builder().setCameraId(0).setPreviewSize(2 * DrawnFaces.W, 2 * DrawnFaces.H).build();
        camera.cameraData(frame(DrawnFaces.NONE), rgb);
        byte[] frame = frame(pattern);
        // The same frame is delivered again on every poll, so the recognizer keeps seeing the face
        // until the condition holds; the result is false when millis pass first.
        return Host.runUntil(() -> {
            camera.cameraData(frame, rgb);
            return condition.getAsBoolean();
        }, millis);
    }

    /** The drawn picture as a frame of the camera's 640x480 preview: each pixel doubled. */
    private static byte[] frame(int pattern) {
        // NV21 layout: a full-size luma plane followed by an interleaved VU plane at half
        // resolution both ways. A w by h picture therefore takes w*h*3/2 bytes, and the doubled
        // one 2w*2h*3/2 = 6*w*h bytes.
        int w = DrawnFaces.W, h = DrawnFaces.H;
        byte[] small = DrawnFaces.nv21(pattern), big = new byte[w * h * 6];
        // Luma: big pixel (x, y) copies small pixel (x/2, y/2). For example, big (5, 3) reads
        // small (2, 1), at index 1*w + 2.
        for (int y = 0; y < 2 * h; y++) {
            for (int x = 0; x < 2 * w; x++) {
                big[y * 2 * w + x] = small[y / 2 * w + x / 2];
            }
        }
        // The VU plane: h rows of w pairs, from h/2 rows of w/2 pairs.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < 2 * w; x++) {
                // Big VU row y reads small VU row y/2. Byte x is byte x%2 of big pair x/2, and
                // that pair comes from small pair x/4. For example, x = 5 is the second byte of
                // big pair 2, taken from offset 1*2 + 1 = 3 of the small row.
                big[4 * w * h + y * 2 * w + x] = small[w * h + y / 2 * w + x / 4 * 2 + x % 2];
            }
        }
        return big;
    }

    /**
     * All texts spoken through the last TextToSpeech instance Robolectric saw; the list is empty
     * if nothing was spoken.
     */
    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void registeredFaceIsCheckedOnceInFiveSecondsAndAStrangerNever() throws Exception {
        // tempSupport 0: no thermometer takes part in this test.
        synced(0);
        MainActivity screen = Screens.start(SimpleMainActivity.class);

        // Polls for up to 5 s until exactly one row exists; the time taken right after marks the
        // start of the five-second window checked at the end.
        assertTrue(faceUntil(screen, DrawnFaces.STRIPES, () -> checks.query(10).size() == 1, 5000));
        long checked = SystemClock.uptimeMillis();
        CheckInfo check = checks.query(10).get(0);
        assertEquals("T1001", check.getFaceId());
        // Attend type 0 for a face check; the card tests in MainActivityTest expect 1.
        assertEquals(Integer.valueOf(0), check.getAttendType());
        assertEquals("王老师", check.getPersonName());
        assertNotNull(check.getPicture());
        // The greeting for this staff face is the person's name followed by a fixed phrase.
        assertTrue(Host.runUntil(() -> spoken().contains("王老师老师您好"), 3000));
        assertEquals("教职工\t\t王老师", ((TextView) screen.findViewById(R.id.tv_welcome)).getText().toString());
        // The face at 200,80-440,400 of the frame, on the portrait mask: its four corners in blue.
        MaskView mask = screen.findViewById(R.id.mv_face_mask);
        Canvas canvas = new Canvas();
        mask.draw(canvas);
        // Eight lines in all: two for each of the box's four corners.
        assertEquals(8, shadowOf(canvas).getLinePaintHistoryCount());
        ShadowCanvas.LinePaintHistoryEvent corner = shadowOf(canvas).getDrawnLine(0);
        // The frame's portrait coordinates, 480 wide and 640 high, scale linearly onto the mask:
        // on a 960-pixel-wide mask, x 200 becomes 400.
        assertEquals(200 * mask.getWidth() / 480, corner.startX, 0);
        assertEquals(80 * mask.getHeight() / 640, corner.startY, 0);
        assertEquals(0xFF2196F3, corner.paint.getColor());

        // CHECKS is a drawn face that was never registered, so 1.5 s of it must add no row.
        assertFalse(faceUntil(screen, DrawnFaces.CHECKS, () -> checks.query(10).size() > 1, 1500));
        // Back within five seconds, recognised again: no second check; after them, one.
        assertFalse(faceUntil(screen, DrawnFaces.STRIPES, () -> checks.query(10).size() > 1, 1500));
        // Waits until more than 5 s have passed since the first check, measured on
        // SystemClock.uptimeMillis like the recorded check time.
        Host.runUntil(() -> SystemClock.uptimeMillis() - checked > 5000, 5000);
        // Past the window, the same face is checked again, giving exactly two rows.
        assertTrue(faceUntil(screen, DrawnFaces.STRIPES, () -> checks.query(10).size() == 2, 5000));
    }

    @Test
    public void faceAt35Point5IsRejectedAndOneAt35Point8SavedAs36Point4() throws Exception {
        // tempSupport 1: a check now depends on the reading from the thermometer port.
        synced(1);
        MainActivity screen = screenWithThermometer("35.5");
        View notice = screen.findViewById(R.id.tv_invalid_temp_notice);
        // A reading of 35.5 shows the invalid-temperature notice; a further 0.5 s then confirms
        // that no row is written and nothing is spoken.
        assertTrue(faceUntil(screen, DrawnFaces.STRIPES, () -> notice.getVisibility() == View.VISIBLE, 5000));
        Host.run(500);
        assertTrue(checks.query(10).isEmpty());
        assertTrue(spoken().isEmpty());
        // Closes the first screen so the second one starts with its own port setting; the first
        // script keeps running until tearDown.
        Screens.closeAll();

        screen = screenWithThermometer("35.8");
        assertTrue(faceUntil(screen, DrawnFaces.STRIPES, () -> checks.query(10).size() == 1, 5000));
        // The stored value for a reading of 35.8 is expected to be 36.4, and the greeting speaks
        // the same 36.4.
        assertEquals(Double.valueOf(36.4), checks.query(10).get(0).getTemperature());
        assertTrue(Host.runUntil(() -> spoken().contains("王老师老师您好，体温正常36.4"), 3000));
    }

    /** A Simple screen whose thermometer port (the local setting tempPort) is the MLX stand-in sending the reading. */
    private MainActivity screenWithThermometer(String reading) throws Exception {
        // A new temporary directory per call, so two scripts never share one device file.
        File tty = new File(Files.createTempDirectory("mlx").toFile(), "ttyMLX");
        thermometers.add(new ProcessBuilder("bash", "stubs/devices/mlx-thermometer.sh", tty.getPath(), reading, "40").start());
        // The script creates the file itself; waiting for it keeps the screen from being started
        // on a port that does not yet exist.
        assertTrue(Host.runUntil(tty::exists, 5000));
        // Read-modify-write of the stored local setting: its other values are kept and only the
        // port changes.
        LocalSetting setting = LocalSettingTool.getLocalSetting(Host.app());
        setting.setTempPort(tty.getPath());
        LocalSettingTool.refreshLocalSetting(Host.app(), setting);
        MainActivity screen = Screens.start(SimpleMainActivity.class);
        // a reading every half second
        Host.run(1000);
        return screen;
    }
}
