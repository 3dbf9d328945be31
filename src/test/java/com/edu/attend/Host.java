package com.edu.attend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android would do for the app under Robolectric: it answers permission
 * requests with a grant, creates the services the app binds or starts, and runs the main looper.
 */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app installs CrashHandler, which ends the process on an uncaught exception: in a test
     * that would end the JVM, so a failing background thread is only printed.
     */
    public static void keepJvm() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    /** Stores the device as registration does. */
    public static void device(String serialNo, int type) {
        AttendDevice device = new AttendDevice();
        device.setSerialNo(serialNo);
        device.setName("考勤机");
        device.setType(type);
        device.setSchoolId(1L);
        DeviceConfigTool.refreshDeviceInfo(app(), device);
    }

    /** Lets the main looper run for the given time, with background threads running meanwhile. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return condition.getAsBoolean();
    }
}
