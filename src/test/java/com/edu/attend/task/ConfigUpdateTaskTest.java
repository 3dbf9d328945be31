/*
 * Runs ConfigUpdateTask as its own thread against the school server whose data folder SCHOOL_DATA
 * names; each test first calls Host.keepJvm, rebuilds the database with DbUtilsTest.initDatabase
 * and sets device ATT000001 with Host.device. The first test passes no listener and judges the
 * sync only by what it leaves behind: the stored update time, rows in five tables, a downloaded
 * banner file and a logged face refusal. The second rewrites banners.json so the sync fails part
 * way, checks the order of listener calls, and puts the file back afterwards.
 */
package com.edu.attend.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.edu.attend.Host;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.db.dao.BannerDao;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.db.dao.ClassInfoDao;
import com.edu.attend.db.dao.FaceInfoDao;
import com.edu.attend.db.dao.TimeConfigDao;
import com.edu.attend.domain.Banner;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.listener.DataRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J10: the sync from the school server stand-in (its data folder in SCHOOL_DATA). */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTaskTest {

    @Test
    public void syncFillsTheTablesAndStoresTheUpdateTime() throws Exception {
        Host.keepJvm();
        DbUtilsTest.initDatabase();
        Host.device("ATT000001", 0);
        ConfigUpdateTask task = new ConfigUpdateTask(Host.app(), null);
        task.start();
        // join waits at most 30 seconds, so a hung sync cannot block the test; the assertions then
        // see whatever the sync had stored by that time.
        task.join(30000);

        assertTrue(DeviceConfigTool.getDevice(Host.app()).getConfigUpdateTime() != null);
        assertEquals("李小明", new CardInfoDao().load("2000000001").getPersonName());
        assertEquals("一年级1班", new ClassInfoDao().load(101L).getClassName());
        assertEquals(2, new TimeConfigDao().queryAll().size());
        assertEquals("王老师", new FaceInfoDao().queryByFaceId("T1001").get(0).getPersonName());
        Banner banner = new BannerDao().queryAll().get(0);
        // The banner row alone is not enough: its image must also have been written to a non-empty
        // local file.
        assertTrue(new File(banner.getLocalPath()).length() > 0);
        // face registration lies behind the SDK licence: it is refused and logged
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("人脸注册失败")));
    }

    @Test
    public void aFailureInsideTheSyncReachesTheListener() throws Exception {
        Host.keepJvm();
        DbUtilsTest.initDatabase();
        Host.device("ATT000001", 0);
        Path banners = Paths.get(System.getenv("SCHOOL_DATA"), "banners.json");
        // The file's bytes are kept so the finally block can restore them, because the same data
        // folder is read by the other server tests.
        byte[] given = Files.readAllBytes(banners);
        // a banner url with no '/' cannot name its local file
        Files.write(banners, "[{\"url\": \"banner1.png\"}]".getBytes(StandardCharsets.UTF_8));
        // The listener runs on the task's thread while the test thread reads the list after join,
        // hence a thread-safe list.
        List<String> events = new CopyOnWriteArrayList<>();
        try {
            ConfigUpdateTask task = new ConfigUpdateTask(Host.app(), new DataRequestListener() {
                public void begin() {
                    events.add("begin");
                }

                // Progress messages are not recorded, so events holds only the begin and outcome
                // calls and their order.
                public void onProgress(String message) {
                }

                public void onSuccess() {
                    events.add("success");
                }

                public void onFailed(HttpRequestException e) {
                    events.add("failed");
                }

                public void onError(DataUpdateException e) {
                    events.add("error");
                }
            });
            task.start();
            task.join(30000);
        } finally {
            Files.write(banners, given);
        }
        // The banner failure must reach onFailed, not onError, and neither onSuccess nor a second
        // outcome may follow it.
        assertEquals("[begin, failed]", events.toString());
    }
}
