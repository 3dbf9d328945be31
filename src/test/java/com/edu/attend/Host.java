/*
 * Holds the parts of the Android host that a Robolectric test must supply itself. Services are
 * created at most once per class and kept in creation order, so a later bind finds the existing
 * binder and reset can destroy them in reverse. run and runUntil advance the main looper in 50 ms
 * steps with real sleeps between them, so background threads make progress alongside it. The
 * service list is static, so it outlives a test until reset empties it.
 */
package com.edu.attend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.service.AttendService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android would do for the app under Robolectric: it answers permission
 * requests with a grant, creates the services the app binds or starts, and runs the main looper.
 */
public class Host {

    /**
     * Static, so created services persist across tests until reset; creation order is kept for the
     * reverse teardown.
     */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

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

    /**
     * Creates the service, once, and hands its binder to bindService, as the system does for a
     * bound service.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> ServiceController<T> bindable(Class<T> cls) {
        for (ServiceController<? extends Service> service : services) {
            // Matched with isInstance, so an instance of a subclass of cls also counts as already
            // created.
            if (cls.isInstance(service.get())) {
                return (ServiceController<T>) service;
            }
        }
        ServiceController<T> service = Robolectric.buildService(cls).create();
        services.add(service);
        // Registers the binder from onBind for this component, so a later bindService to it
        // receives that binder; the Intent passed to onBind names only the component.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls),
                service.get().onBind(new Intent(app(), cls)));
        return service;
    }

    /**
     * AttendService, started and bound as MainActivity does; Paho's MqttService, which it binds
     * on connect, is created first.
     */
    public static AttendService attendService() {
        bindable(MqttService.class);
        // startCommand(0, 1) delivers onStartCommand with flags 0 and startId 1 to the service
        // just bound.
        return bindable(AttendService.class).startCommand(0, 1).get();
    }

    /**
     * Ends the services, the last created first, and, as the end of the process would, what
     * outlives them: the LocalBroadcastManager that still holds Paho's client.
     */
    public static void reset() {
        try {
            stopAll();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stopAll() throws ReflectiveOperationException {
        while (!services.isEmpty()) {
            // Removes from the end, so the last created service goes first: AttendService is
            // destroyed before the MqttService it binds.
            services.remove(services.size() - 1).destroy();
        }
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static mInstance makes the next LocalBroadcastManager.getInstance build a
        // new manager instead of returning the one holding this run's receivers.
        instance.set(null, null);
    }

    /** Lets the main looper run for the given time, with background threads running meanwhile. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idleFor moves the looper clock 50 ms ahead and runs what falls due; the real sleep
            // below lets other threads work between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns early instead of running out the time.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        // The do-while runs at least one step, and this final idle drains what is already due,
        // even for millis 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The condition is checked only between 100 ms runs, so the call can overshoot millis
            // by about one run.
            run(100);
        }
        return condition.getAsBoolean();
    }
}
