/*
 * Plays the Android host's part around the screens under test. It starts activities through
 * Robolectric controllers it keeps in a list, delivers the service bindings and start commands a
 * main screen needs, grants permissions, destroys finished activities and closes everything
 * between tests. It also resets process-wide state, stores devices, fills the synced tables
 * through the temp-table sequence a sync uses, and types text into a screen as key events. All
 * state is static, so tests call newProcess before and closeAll after.
 */
package com.edu.attend.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.edu.attend.Host;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.config.LocalSettingTool;
import com.edu.attend.config.TimeConfigTool;
import com.edu.attend.db.DbUtils;
import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.db.dao.ClassInfoDao;
import com.edu.attend.db.dao.TimeConfigDao;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.TimeConfig;
import com.edu.attend.service.AttendService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper for the screens: the host's part (services created for binding, permissions
 * granted, finished activities destroyed, real sleeps), a stored device, the tables a sync fills,
 * and the card reader's keys.
 */
public class Screens {

    /**
     * Controllers of every started activity still alive, in start order; closeAll and
     * destroyFinished remove entries.
     */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The last permission request already answered, so a repeated call does not answer the same
     * request twice.
     */
    private static ShadowActivity.PermissionsRequest answered;
    /**
     * Counter behind the device serials; it is never reset, so serials stay unique across all
     * tests in one JVM.
     */
    private static int serials;

    /**
     * The host's SystemClock.sleep: the app's timer threads (clock, banner) sleep for real, as on
     * a device, instead of advancing Robolectric's paused clock in a busy loop.
     */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // Loops because Thread.sleep can end early when interrupted, and the remaining time is
            // recomputed from the wall clock. For example, sleep(1000) interrupted after 300 ms
            // sleeps about 700 ms more.
            long end = System.currentTimeMillis() + ms;
            boolean interrupted = false;
            for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // The interrupt is swallowed inside the loop but restored afterwards, so the caller
            // still sees it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * What a new process starts with: no cached device, settings or time windows, a new database;
     * the terminal's storage mounted.
     */
    public static void newProcess() throws Exception {
        Host.keepJvm();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clear(DeviceConfigTool.class, "device");
        clear(LocalSettingTool.class, "setting");
        // Null clears the cached time windows.
        TimeConfigTool.refreshConfigs(null);
        DbUtilsTest.initDatabase();
    }

    /**
     * Points the app's school server and MQTT broker at a closed port, as on a terminal without
     * network: check rows then stay in the table instead of being uploaded.
     */
    public static void offline() throws Exception {
        set(Host.app(), "serverRequestUrl", "http://127.0.0.1:1");
        set(Host.app(), "mqttServerUrl", "tcp://127.0.0.1:1");
    }

    /**
     * Static fields only: the target is null.
     */
    static void clear(Class<?> cls, String field) throws Exception {
        set(null, cls, field, null);
    }

    /**
     * Looks the field up on the target's runtime class only, so the field must be declared there
     * and not on a superclass.
     */
    static void set(Object target, String field, Object value) throws Exception {
        set(target, target.getClass(), field, value);
    }

    /**
     * Makes the field accessible first; a wrong name throws NoSuchFieldException.
     */
    private static void set(Object target, Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * A registered device past its first sync, stored as registration stores it. Each gets its
     * own serial: the MQTT clients of earlier tests live on in this JVM under theirs.
     */
    public static AttendDevice device(int uiStyle) {
        AttendDevice device = new AttendDevice();
        // SCR followed by six digits: the third device of a run is SCR000003.
        device.setSerialNo(String.format("SCR%06d", ++serials));
        device.setName("东门考勤机");
        device.setType(0);
        device.setTakePhoto(1);
        device.setSchoolId(1L);
        device.setLivenessType(1);
        device.setSpeakRepeat(0);
        device.setUiStyle(uiStyle);
        device.setConfigUpdateTime(1L);
        // Stored at once, so callers that change the device afterwards must store it again, as
        // several tests do.
        DeviceConfigTool.refreshDeviceInfo(Host.app(), device);
        return device;
    }

    /** Fills the tables as a sync does: temp tables, then renamed over the old ones. */
    public static void synced(List<TimeConfig> times, ClassInfo[] classes, CardInfo... cards) {
        // Order matters: temp tables are created and filled, renamed over the live ones, and the
        // leftovers dropped.
        DbUtils.createConfigTempTable();
        new TimeConfigDao().refreshToTempTable(times);
        new ClassInfoDao().refreshToTempTable(Arrays.asList(classes));
        new CardInfoDao().refreshToTempTable(Arrays.asList(cards));
        DbUtils.renameConfigTempTable();
        DbUtils.dropConfigTempTable();
        // Also hands the windows to TimeConfigTool's cache.
        TimeConfigTool.refreshConfigs(times);
    }

    public static TimeConfig window(String start, String end, String welcome) {
        TimeConfig time = new TimeConfig();
        time.setStartTime(start);
        time.setEndTime(end);
        time.setWelcomeText(welcome);
        return time;
    }

    public static ClassInfo classInfo(long id, String name, Integer channel) {
        ClassInfo info = new ClassInfo();
        info.setClassId(id);
        info.setClassName(name);
        info.setChannelId(channel);
        info.setSerialNo("ATT000001");
        return info;
    }

    public static CardInfo card(String innerCode, String name, String ttsName, int identity, ClassInfo organ) {
        CardInfo card = new CardInfo();
        card.setInnerCode(innerCode);
        // The outer code is S plus the inner code, and the person id is the inner code parsed as a
        // long, so the inner code must be digits: "2000000001" gives 2000000001.
        card.setOuterCode("S" + innerCode);
        card.setPersonId(Long.parseLong(innerCode));
        card.setPersonName(name);
        card.setTtsName(ttsName);
        card.setIdentity(identity);
        card.setOrganId(organ.getClassId());
        card.setOrganName(organ.getClassName());
        card.setSchoolId(1L);
        return card;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Class<T> cls) {
        // The cast holds because the intent names cls itself.
        return (T) start(new Intent(Host.app(), cls));
    }

    /**
     * Starts an activity as the launcher or another activity's startActivity does. A main screen
     * binds AttendService, which binds MqttService: the host creates them to hand their binders
     * over, and passes on what the screen starts.
     */
    public static Activity start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // Loads the class named by the intent; an intent without a component fails here with
            // NullPointerException.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // Main screens bind AttendService, which binds MqttService, so both are made bindable
        // before setup.
        if (MainActivity.class.isAssignableFrom(cls)) {
            Host.bindable(MqttService.class);
            Host.bindable(AttendService.class);
        }
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        Intent started;
        // Drains every started-service intent; only AttendService gets a start command, and the
        // others are dropped.
        while ((started = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(AttendService.class.getName())) {
                // Start command with flags 0 and start id 1.
                Host.bindable(AttendService.class).withIntent(started).startCommand(0, 1);
            }
        }
        return controller.get();
    }

    /** Grants what the activity asked for and hands the result back to it; false if it asked nothing. */
    public static boolean grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null when nothing was asked; the same request object means it was already answered.
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        shadowOf(Host.app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        return true;
    }

    /** The next activity the app's activities or the app started, or null (permission requests are the host's). */
    public static Intent nextStarted() {
        // Each activity's queue is checked first; an intent without a component taken from one is
        // discarded, and the next activity is tried.
        for (ActivityController<? extends Activity> controller : activities) {
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
        }
        Intent intent;
        // Then the app's own queue, skipping intents without a component until one with a
        // component is found or the queue is empty.
        while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    /** Destroys the activities that finished, as the system does. */
    public static void destroyFinished() {
        // Iterates over a copy, so controllers can be removed from the list during the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
    }

    /** Ends every activity and service left, so their threads stop before the next test. */
    public static void closeAll() {
        while (!activities.isEmpty()) {
            // Oldest first, each one through pause, stop and destroy.
            activities.remove(0).pause().stop().destroy();
        }
        // A service outlives its clients
        Host.reset();
        Host.run(100);
    }

    /** Types the text into the focused field as a keyboard (or the card reader) does, then ENTER. */
    public static void type(Activity activity, String text) {
        // The virtual keyboard map turns each character into key down and up events; an empty text
        // gives none, so only ENTER is sent.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            activity.dispatchKeyEvent(key);
        }
        key(activity, KeyEvent.KEYCODE_ENTER);
    }

    /** Presses and releases a key. */
    public static void key(Activity activity, int keyCode) {
        // Down then up, the pair a screen's key handling sees for one press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
