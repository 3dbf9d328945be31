/*
 * Exercises the three main screen styles offline, with the tables filled directly as a sync would
 * fill them. Each test stores a device, and optionally local settings and synced rows, then starts
 * a screen through Screens.start. It drives the screen with typed card numbers, key presses or
 * camera frames, and polls the check table, spoken texts, broadcasts, views and private fields
 * until the expected state appears. Reflection reaches private fields such as the serial port, its
 * USB connection, the light task and the camera callback. Teardown closes every screen and
 * service, so no thread outlives its test.
 */
package com.edu.attend.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.Camera;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteto.base.camera.CameraConfig;
import com.dorteto.base.camera.ICamera;
import com.dorteto.facedetectsdk.BehindLicence;
import com.dorteto.facedetectsdk.DrawnFaces;
import com.edu.attend.Host;
import com.edu.attend.R;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.db.DbUtils;
import com.edu.attend.db.dao.BannerDao;
import com.edu.attend.db.dao.CheckInfoDao;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.Banner;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.LocalSetting;
import com.edu.attend.task.LightControlTask;
import com.edu.attend.utils.DateUtils;
import com.edu.attend.utils.StringUtils;
import com.edu.attend.vbox.CmdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.RealSleep.class)
public class MainActivityTest {

    /**
     * Class 101 with channel 1; Screens.classInfo gives every class the serial ATT000001.
     */
    private final ClassInfo class1 = Screens.classInfo(101, "一年级1班", 1);

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        // No test here reaches a server, so check rows remain in the table to be asserted on.
        Screens.offline();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Only for TextView ids; any other view type throws ClassCastException.
     */
    private static String text(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenShowsClockWeekdayAndSchoolAndAsksBeforeExit() {
        // uiStyle 0, 1 and 2 pick these; the splash gets there only past the licence.
        List<Class<? extends MainActivity>> screens = Arrays.asList(LargeMainActivity.class, SimpleMainActivity.class, MobileMainActivity.class);
        // The loop index is also the uiStyle and the list index: 0 Large, 1 Simple, 2 Mobile.
        for (int uiStyle = 0; uiStyle < 3; uiStyle++) {
            // Each pass stores a fresh device with its own serial, then turns temperature support
            // on and stores the device again.
            AttendDevice device = Screens.device(uiStyle);
            device.setTempSupport(1);
            DeviceConfigTool.refreshDeviceInfo(Host.app(), device);
            // no thermometer attached: its port is a file that does not exist
            LocalSetting setting = LocalSettingTool.getLocalSetting(Host.app());
            setting.setTempPort(new File(Host.app().getFilesDir(), "ttyNone").getPath());
            LocalSettingTool.refreshLocalSetting(Host.app(), setting);
            MainActivity screen = Screens.start(screens.get(uiStyle));
            // The clock text is filled in later, so it is awaited rather than read at once.
            assertTrue(Host.runUntil(() -> !text(screen, R.id.tv_time).isEmpty(), 5000));
            // connected: the Wi-Fi icon of the screen's style; the thermometer icon on Simple and Mobile
            ImageView wifi = screen.findViewById(R.id.iv_wifi);
            // Large uses the plain Wi-Fi icon and the other two the white one; the icon is matched
            // by the resource it was created from.
            assertEquals(uiStyle == 0 ? R.drawable.wifi_normal : R.drawable.wifi_normal_white, shadowOf(wifi.getDrawable()).getCreatedFromResId());
            if (uiStyle > 0) {
                assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_temp_notice).getVisibility());
            }
            // Accepts HH:mm with or without seconds, for example 08:05 or 08:05:30.
            assertTrue(text(screen, R.id.tv_time).matches("\\d\\d:\\d\\d(:\\d\\d)?"));
            assertEquals(DateUtils.getWeekOfDate(new Date()), text(screen, R.id.tv_week));
            assertEquals(DateUtils.format(new Date(), "MM月dd日"), text(screen, R.id.tv_date));
            assertEquals("东门考勤机", text(screen, R.id.tv_school));

            // Back only asks: the screen stays open until the positive button is clicked.
            Screens.key(screen, KeyEvent.KEYCODE_BACK);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定要退出程序吗？", shadowOf(confirm).getMessage().toString());
            assertFalse(screen.isFinishing());
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Finishing may happen on a later message, so it is polled for up to a second.
            assertTrue(Host.runUntil(screen::isFinishing, 1000));
            // Closed inside the loop, so each style starts with no screen left from the previous
            // pass.
            Screens.closeAll();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largeScreenShowsTheSyncedBannersInsteadOfTheDefaultPicture() throws Exception {
        Screens.device(0);
        File image = new File(Host.app().getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Banner banner = new Banner();
        banner.setUrl("http://127.0.0.1:18080/attend/banner/banner1.png");
        banner.setLocalPath(image.getPath());
        banner.setTitle("开学典礼");
        banner.setShowOrder(1f);
        // The same sequence as Screens.synced: fill a temp table, rename it over the live one,
        // then drop what is left.
        DbUtils.createConfigTempTable();
        new BannerDao().refreshToTempTable(Collections.singletonList(banner));
        DbUtils.renameConfigTempTable();
        DbUtils.dropConfigTempTable();

        MainActivity screen = Screens.start(LargeMainActivity.class);
        ListView banners = screen.findViewById(R.id.lv_banner);
        // Banner rows appear asynchronously; once one is there, the default picture panel must be
        // gone.
        assertTrue(Host.runUntil(() -> banners.getChildCount() > 0, 5000));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_default_banner_panel).getVisibility());
        assertEquals("开学典礼", ((TextView) banners.getChildAt(0).findViewById(R.id.tv_banner_title)).getText().toString());
    }

    @Test
    public void knownCardIsShownGreetedAndSaved() {
        Screens.device(0);
        // A window covering the whole day, so the card falls inside it whatever the time.
        Screens.synced(Collections.singletonList(Screens.window("00:00:00", "23:59:59", "早上好")),
                new ClassInfo[]{class1}, Screens.card("2000000001", "李小明", "小明", 0, class1));
        MainActivity screen = Screens.start(LargeMainActivity.class);

        // The card's inner code followed by ENTER, as a card reader types it.
        Screens.type(screen, "2000000001");
        CheckInfoDao checks = new CheckInfoDao();
        assertTrue(Host.runUntil(() -> !checks.query(10).isEmpty(), 5000));
        CheckInfo check = checks.query(10).get(0);
        assertEquals("李小明", check.getPersonName());
        // Attend type 1 for a card check.
        assertEquals(Integer.valueOf(1), check.getAttendType());
        assertEquals("2000000001", check.getInnerCode());
        assertTrue(Host.runUntil(() -> text(screen, R.id.tv_name).equals("李小明"), 3000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_person_panel).getVisibility());
        // The greeting joins the class name, the TTS name and the window's welcome text.
        assertTrue(Host.runUntil(() -> spoken().contains("一年级1班小明早上好"), 3000));
        // Any broadcast with the gate relay action counts, from any point since the app started.
        assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().anyMatch(i -> "com.edu.attend.GATE_RELAY".equals(i.getAction())));
    }

    @Test
    public void unknownCardOutOfWindowStudentAndEmptyEntryMakeNoCheck() {
        Screens.device(0);
        // A one-second window at midnight, so in practice the current time falls outside it.
        Screens.synced(Collections.singletonList(Screens.window("00:00:00", "00:00:01", "早上好")),
                new ClassInfo[]{class1}, Screens.card("2000000001", "李小明", "小明", 0, class1));
        MainActivity screen = Screens.start(LargeMainActivity.class);

        // An unknown code is announced as an invalid card.
        Screens.type(screen, "9999999999");
        assertTrue(Host.runUntil(() -> spoken().contains("无效卡"), 3000));
        // A known student outside every window is refused with a notice that only staff may swipe
        // at this time.
        Screens.type(screen, "2000000001");
        TextView notice = screen.findViewById(R.id.tv_invalid_time_notice);
        assertTrue(Host.runUntil(() -> notice.getVisibility() == View.VISIBLE, 3000));
        assertEquals("当前时间只支持教工刷卡", notice.getText().toString());
        // An empty entry is ENTER alone.
        Screens.type(screen, "");
        Host.run(1000);
        // One spoken text in all, the invalid-card message: neither the refused student nor the
        // empty entry produced speech.
        assertEquals(1, spoken().size());
        assertTrue(new CheckInfoDao().query(10).isEmpty());
    }

    @Test
    public void studentCheckPlaysOnTheVoiceBoxAndAnnouncesTheZone() throws Exception {
        Screens.device(0);
        // A new LocalSetting replaces the stored one, with only the voice box switched on.
        LocalSetting setting = new LocalSetting();
        setting.setVoiceBox(1);
        LocalSettingTool.refreshLocalSetting(Host.app(), setting);
        // Class 102 has no channel, so its student should get a zone broadcast but no voice box
        // command.
        ClassInfo noChannel = Screens.classInfo(102, "一年级2班", null);
        Screens.synced(Collections.emptyList(), new ClassInfo[]{class1, noChannel},
                Screens.card("2000000001", "李小明", "小明", 0, class1), Screens.card("2000000002", "张小红", null, 0, noChannel));
        // Attaches the USB device with permission already granted, so the screen can open it while
        // starting.
        shadowOf(Host.app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(ch340(), true);
        MainActivity screen = Screens.start(LargeMainActivity.class);
        assertEquals("成功连接无线音箱", ShadowToast.getTextOfLatestToast());
        // The screen's private serial port and its USB connection, read by reflection; the shadow
        // connection records every byte the app writes out.
        Object port = field(screen, MainActivity.class, "port");
        InputStream speaker = shadowOf((UsbDeviceConnection) field(port, port.getClass(), "connection")).getOutgoingDataStream();

        Screens.type(screen, "2000000001");
        // The expected bytes: the play command for channel 1 and the class plus TTS name,
        // converted from hex.
        byte[] play = StringUtils.hextoBytes(CmdUtils.getPlayCMD("1", "一年级1班小明"));
        Intent zone = zone(0);
        assertEquals("小明", zone.getStringExtra("studentName"));
        assertEquals("一年级1班", zone.getStringExtra("className"));
        // Each default is the opposite of the expected value, so a missing extra fails as well.
        assertFalse(zone.getBooleanExtra("repeat", true));
        assertEquals(1, zone.getExtras().get("channel"));
        // Reads everything written so far and compares it byte for byte with the play command.
        byte[] written = new byte[speaker.available()];
        speaker.read(written);
        assertArrayEquals(play, written);

        Screens.type(screen, "2000000002");
        assertEquals("张小红", zone(1).getStringExtra("studentName"));
        // No channel extra for the class without one, and no bytes sent to the voice box.
        assertNull(zone(1).getExtras().get("channel"));
        assertEquals(0, speaker.available());

        // leaving the screen closes the port, so the next screen can open the voice box
        screen.finish();
        // Runs pause, stop and destroy on the finished screen, which must leave the port's
        // connection field null.
        Screens.destroyFinished();
        assertNull(field(port, port.getClass(), "connection"));
    }

    @Test
    public void cardCheckCarriesTheThermometerReadingWhileItIsFresh() throws Exception {
        // uiStyle 1 for the Simple screen, stored again with temperature support on.
        AttendDevice device = Screens.device(1);
        device.setTempSupport(1);
        DeviceConfigTool.refreshDeviceInfo(Host.app(), device);
        File tty = new File(Files.createTempDirectory("mlx").toFile(), "ttyMLX");
        Process mlx = new ProcessBuilder("bash", "stubs/devices/mlx-thermometer.sh", tty.getPath(), "36.6", "20").start();
        // try/finally kills the script even when an assertion fails.
        try {
            assertTrue(Host.runUntil(tty::exists, 5000));
            LocalSetting setting = new LocalSetting();
            setting.setTempPort(tty.getPath());
            LocalSettingTool.refreshLocalSetting(Host.app(), setting);
            Screens.synced(Collections.emptyList(), new ClassInfo[]{class1}, Screens.card("2000000001", "李小明", "小明", 0, class1));
            MainActivity screen = Screens.start(SimpleMainActivity.class);
            // The thermometer icon is visible on the Simple screen, as in the first test.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_temp_notice).getVisibility());

            Screens.type(screen, "2000000001");
            CheckInfoDao checks = new CheckInfoDao();
            assertTrue(Host.runUntil(() -> checks.query(10).size() == 1, 5000));
            // A fresh reading is stored with the card check.
            assertEquals(Double.valueOf(36.6), checks.query(10).get(0).getTemperature());
            // The status bar shows a fixed prefix, then the reading, a space and the degree unit.
            assertTrue(Host.runUntil(() -> text(screen, R.id.tv_temp_bar).equals("体温正常36.6 ℃"), 3000));

            // The module falls silent: two seconds on, the last reading is stale.
            assertEquals("mlx-thermometer: frames stopped", new BufferedReader(new InputStreamReader(mlx.getErrorStream())).readLine());
            // 2.5 s without readings, longer than the two seconds after which the last one counts
            // as stale.
            Host.run(2500);
            Screens.type(screen, "2000000001");
            assertTrue(Host.runUntil(() -> checks.query(10).size() == 2, 5000));
            // Index 0 is read here as the newest row: the second check stored no temperature.
            assertNull(checks.query(10).get(0).getTemperature());
        } finally {
            mlx.destroy();
        }
    }

    @Test
    public void lightTaskRunsWithTheScreenAndLightsWhenTheRecognizerReportsFaces() throws Exception {
        Screens.device(0);
        // Camera 0 and the licence, as in FaceCheckInTest; the licence is stopped in finally.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BehindLicence.start(Host.app());
        try {
            MainActivity screen = Screens.start(LargeMainActivity.class);
            // The task is a thread started by the screen, and it must already be alive once setup
            // returns.
            LightControlTask light = (LightControlTask) field(screen, MainActivity.class, "lightControlTask");
            assertTrue(light.isAlive());
            // Baseline face time; any later value shows that the recognizer reported a face to the
            // task.
            long started = (long) field(light, LightControlTask.class, "lastFaceDetectTime");

            // The RGB camera delivers frames with a face in them.
            ICamera.CameraCallBack camera = (ICamera.CameraCallBack) field(screen, MainActivity.class, "cameraDataCallBack");
            // Frames here are at the drawn size itself, unlike FaceCheckInTest, which doubles
            // them.
            CameraConfig rgb = new CameraConfig.Builder().setCameraId(0).setPreviewSize(DrawnFaces.W, DrawnFaces.H).build();
            byte[] frame = DrawnFaces.nv21(DrawnFaces.STRIPES);
            assertTrue(Host.runUntil(() -> {
                camera.cameraData(frame, rgb);
                // Reflection throws checked exceptions, which the supplier cannot throw, so they
                // are wrapped in AssertionError.
                try {
                    return (long) field(light, LightControlTask.class, "lastFaceDetectTime") > started;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, 5000));

            Screens.closeAll();
            // Closing the screen must end the task; join waits up to 2 s for that.
            light.join(2000);
            assertFalse(light.isAlive());
        } finally {
            BehindLicence.stop();
        }
    }

    /** A CH340 as the voice box's USB base presents it: one interface, bulk in and out, interrupt in. */
    private static UsbDevice ch340() {
        // One vendor-specific interface with three endpoints. Under USB, an address with bit 7 set
        // (0x82, 0x81) is an IN endpoint, and 0x02 is OUT.
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1)});
        // A single configuration holding that interface.
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 49);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // Built with the system builder; the reader passed to build supplies the device's serial
        // string.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0,
                null, "USB Serial", "2.64", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    /** The n-th ZONE broadcast, once sent. */
    private static Intent zone(int n) {
        // Rebuilt from scratch on every poll, since the broadcast list only grows.
        List<Intent> zones = new ArrayList<>();
        // The poll's result is ignored: if fewer than n+1 ZONE broadcasts arrive within 5 s,
        // get(n) throws IndexOutOfBoundsException.
        Host.runUntil(() -> {
            zones.clear();
            for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
                if ("com.edu.attend.ZONE".equals(intent.getAction())) {
                    zones.add(intent);
                }
            }
            return zones.size() > n;
        }, 5000);
        return zones.get(n);
    }

    private static Object field(Object target, Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, which is why callers pass
        // MainActivity.class rather than the screen's subclass.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Texts spoken through the last TextToSpeech instance, as in FaceCheckInTest.
     */
    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }
}
