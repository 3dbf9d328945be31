/*
 * Round-trips the three config tools through their stores. Each test saves a value, clears the
 * tool's static cache by reflection and reads again, so the assertions see what came back from
 * storage rather than the object held in memory. The device must land in device.cache as a single
 * line that does not show the serial in clear text. The local setting must follow the latest save.
 * Saving the OBS config must also initialize ObsKit, whose file paths are built from the
 * configured domain.
 */
package com.edu.attend.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.LocalSetting;
import com.edu.attend.obs.ObsConfig;
import com.edu.attend.obs.ObsKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigToolTest {

    /**
     * This is the application whose files and external files directories the tools write into.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The tools cache what they hold in a static field; clearing it makes the next get read the store. */
    private static void clearCache(Class<?> tool, String name) throws Exception {
        Field field = tool.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only because the field is static. getDeclaredField throws
        // NoSuchFieldException if the name does not match exactly.
        field.set(null, null);
    }

    @Test
    public void deviceIsStoredEncryptedAndLoaded() throws Exception {
        AttendDevice device = new AttendDevice();
        device.setSerialNo("A00000001");
        device.setUiStyle(1);
        device.setDetectThreshold(0.75f);
        device.setConfigUpdateTime(1715000000000L);
        DeviceConfigTool.refreshDeviceInfo(app, device);
        // Without this, the next get could return the cached object and pass even if nothing had
        // been written.
        clearCache(DeviceConfigTool.class, "device");

        List<String> lines = Files.readAllLines(new File(app.getExternalFilesDir(null), "device.cache").toPath());
        assertEquals(1, lines.size());
        // Only the absence of the plain serial is checked here. getDevice must undo whatever
        // encoding the store applies.
        assertFalse(lines.get(0).contains("A00000001"));
        AttendDevice loaded = DeviceConfigTool.getDevice(app);
        assertEquals("A00000001", loaded.getSerialNo());
        assertEquals(Integer.valueOf(1), loaded.getUiStyle());
        // The fields are compared boxed. A lost fraction, a truncated long, or a null read back
        // would each fail rather than throw.
        assertEquals(Float.valueOf(0.75f), loaded.getDetectThreshold());
        assertEquals(Long.valueOf(1715000000000L), loaded.getConfigUpdateTime());
    }

    @Test
    public void localSettingIsStoredAndLoaded() throws Exception {
        LocalSetting setting = new LocalSetting();
        setting.setVoiceBox(1);
        setting.setTempPort("/dev/ttyS3");
        setting.setVideoMirror(true);
        LocalSettingTool.refreshLocalSetting(app, setting);
        clearCache(LocalSettingTool.class, "setting");

        LocalSetting loaded = LocalSettingTool.getLocalSetting(app);
        assertEquals(Integer.valueOf(1), loaded.getVoiceBox());
        assertEquals("/dev/ttyS3", loaded.getTempPort());
        assertTrue(loaded.isVideoMirror());

        // a setting saved later is what the next read gives
        LocalSetting changed = new LocalSetting();
        // No cache clear here, so whatever the next read returns, whether from cache or store,
        // must already agree with this refresh.
        changed.setVoiceBox(0);
        LocalSettingTool.refreshLocalSetting(app, changed);
        assertEquals(Integer.valueOf(0), LocalSettingTool.getLocalSetting(app).getVoiceBox());
    }

    @Test
    public void obsConfigIsKeptAndStartsObsKit() throws Exception {
        ObsConfig config = new ObsConfig();
        config.setAk("ak1");
        config.setSk("sk1");
        config.setEndPoint("http://127.0.0.1:18080");
        config.setBucket("attend");
        config.setDomain("http://127.0.0.1:18080/attend");
        ObsConfigTool.refreshObsConfig(app, config);
        // ObsKit is initialized inside refreshObsConfig, before any get, so saving the config
        // alone is enough to start it.
        assertTrue(ObsKit.isInitialized());
        clearCache(ObsConfigTool.class, "obsConfig");

        ObsConfig loaded = ObsConfigTool.getObsConfig(app);
        assertEquals("ak1", loaded.getAk());
        assertEquals("sk1", loaded.getSk());
        assertEquals("http://127.0.0.1:18080", loaded.getEndPoint());
        assertEquals("attend", loaded.getBucket());
        assertEquals("http://127.0.0.1:18080/attend/k.jpg", ObsKit.getInstance().getObsFilePath("k.jpg"));
    }
}
