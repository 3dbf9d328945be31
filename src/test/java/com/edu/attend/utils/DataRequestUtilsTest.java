/*
 * Calls DataRequestUtils directly against the school server on the app that Robolectric provides:
 * registering by the device id read from the app's files, uploading a card check, and registering
 * with a wrong request token. Every refusal is checked through assertRefused, which compares the
 * DataUpdateException's error code with a ResultCode constant.
 */
package com.edu.attend.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.constant.ResultCode;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.exception.DataUpdateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Against the school server stand-in that test.sh starts on 18080 with stubs/server/data. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes only if the call throws DataUpdateException with exactly this code; a normal return
     * fails the test, and any other exception propagates and fails it too.
     */
    private static void assertRefused(int code, ThrowingRunnable call) throws Exception {
        try {
            call.run();
            fail("no DataUpdateException " + code);
        } catch (DataUpdateException e) {
            assertEquals(code, e.getErrCode());
        }
    }

    /**
     * Needed because Runnable cannot throw the checked exceptions the DataRequestUtils calls
     * declare.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void registerFindsKnownDeviceAndRefusesUnknownSerial() throws Exception {
        // the built-in id DeviceUtils reads (IdStorage's file); the sample data knows this one
        Files.write(new File(app.getFilesDir(), "comeduattend").toPath(),
                "A1B2C3D4-0000-4000-8000-000000000001".getBytes(StandardCharsets.UTF_8));
        AttendDevice device = DataRequestUtils.register(app, DeviceUtils.getDeviceId(app), null);
        assertEquals("ATT000001", device.getSerialNo());
        // getDetectThreshold returns a boxed Float, so it is compared by equals with
        // Float.valueOf(0.84f), which needs the exact same float value.
        assertEquals(Float.valueOf(0.84f), device.getDetectThreshold());

        // A device id and serial that the sample data does not know must both give
        // DEVICE_UNREGISTERED.
        assertRefused(ResultCode.DEVICE_UNREGISTERED, () -> DataRequestUtils.register(app, "another-id", "ATT999999"));
    }

    @Test
    public void cardCheckOfUnknownCardIsRefused() throws Exception {
        AttendDevice device = new AttendDevice();
        device.setSerialNo("ATT000001");
        DeviceConfigTool.refreshDeviceInfo(app, device);
        CheckInfo check = new CheckInfo();
        check.setDeviceNo("ATT000001");
        check.setAttendType(1);
        check.setInnerCode("9999999999");
        assertRefused(ResultCode.INVALID_CARD, () -> DataRequestUtils.uploadCheckInfo(app, check));
    }

    @Test
    public void wrongTokenIsRefused() throws Exception {
        // Robolectric gives each test a fresh Application, so overwriting the private
        // serverRequestToken field reaches no other test.
        ReflectionHelpers.setField(app, "serverRequestToken", "not-the-token");
        assertRefused(ResultCode.INVALID_SIGNATURE, () -> DataRequestUtils.register(app, "any-id", null));
    }
}
