/*
 * Drives the three upload tasks against the school server: each test seeds local data, starts one
 * task as a thread, polls with Host.runUntil for up to 15 seconds until the local copy is gone,
 * then reads what the server stored under SCHOOL_DATA. setUp rebuilds the database and sets device
 * ATT000001 before every test, and tearDown interrupts whichever task the test left in the task
 * field. The check test posts two card checks, the photo test puts JPEG bytes to the object store
 * with one key made to fail, and the crash test posts a saved crash log.
 */
package com.edu.attend.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.edu.attend.Host;
import com.edu.attend.config.ObsConfigTool;
import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.db.dao.CheckInfoDao;
import com.edu.attend.db.dao.LocalPhotoInfoDao;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.domain.LocalPhotoInfo;
import com.edu.attend.handler.CrashHandler;
import com.edu.attend.utils.AppUtils;
import com.edu.attend.utils.DataRequestUtils;
import com.edu.attend.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.UUID;

/** J12-J14: the upload tasks against the school server stand-in (its data folder in SCHOOL_DATA). */
@RunWith(RobolectricTestRunner.class)
public class UploadTasksTest {

    /**
     * String.valueOf turns an unset SCHOOL_DATA into the path "null" instead of letting Paths.get
     * throw while the class loads; the file reads then fail inside the tests.
     */
    private static final Path SCHOOL = Paths.get(String.valueOf(System.getenv("SCHOOL_DATA")));

    /**
     * Each test stores the task it started here, because it never waits for the thread to end and
     * tearDown must stop it.
     */
    private BaseTask task;

    @Before
    public void setUp() throws Exception {
        DbUtilsTest.initDatabase();
        Host.device("ATT000001", 0);
    }

    @After
    public void tearDown() {
        // The task thread is still alive when the test's wait succeeds; interrupting it keeps it
        // from running into the next test's fresh database.
        task.interrupt();
    }

    @Test
    public void checksArePostedAndDeletedAndAnUnknownCardIsDropped() throws Exception {
        Host.keepJvm();
        CheckInfoDao dao = new CheckInfoDao();
        String now = DateUtils.formatWithDefaultPattern(new Date());
        dao.add(cardCheck("2000000001", now));
        // This card is unknown to the server, which refuses it, yet the row must still leave the
        // local table for the wait below to succeed.
        dao.add(cardCheck("2999999999", now));
        task = new CheckInfoUploadTask(Host.app());
        task.start();

        // Success means both rows are gone from the local table, the accepted one and the refused
        // one.
        assertTrue(Host.runUntil(() -> dao.query(5).isEmpty(), 15000));
        String received = new String(Files.readAllBytes(SCHOOL.resolve("received/checks.jsonl")), StandardCharsets.UTF_8);
        // The fragment pins field names, their order and the attendTime string as formatted above,
        // so a change in the posted JSON layout fails here.
        assertTrue(received.contains("\"innerCode\":\"2000000001\",\"outerCode\":\"S2001\",\"attendTime\":\"" + now));
        assertFalse(received.contains("2999999999"));
    }

    @Test
    public void photoIsPutToObsAndItsFileAndRowDeleted() throws Exception {
        Host.keepJvm();
        // The object store settings are fetched from the server and saved first, so the photo task
        // has somewhere to put the file.
        ObsConfigTool.refreshObsConfig(Host.app(), DataRequestUtils.updateObs(Host.app()));
        File photo = new File(AppUtils.getLocalDirectory(Host.app(), "attend_photo"), "p1.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);
        LocalPhotoInfo info = new LocalPhotoInfo();
        info.setCheckTime(System.currentTimeMillis());
        info.setPicUrl(photo.getAbsolutePath());
        // A random UUID makes the key new on each run, so the byte check at the end cannot match a
        // file left by an earlier run.
        String key = "attend_photo/" + DateUtils.formatWithMonthPattern(new Date()) + "/" + UUID.randomUUID() + ".jpg";
        info.setObsUri(key);
        LocalPhotoInfoDao dao = new LocalPhotoInfoDao();
        dao.add(info);
        // a newer photo whose key the store refuses (a file stands where its folder would go)
        // stays queued, and the one behind it still goes
        Files.createDirectories(SCHOOL.resolve("files/attend"));
        Files.write(SCHOOL.resolve("files/attend/refused"), new byte[0]);
        File refused = new File(photo.getParentFile(), "p2.jpg");
        Files.write(refused.toPath(), jpeg);
        LocalPhotoInfo stuck = new LocalPhotoInfo();
        stuck.setCheckTime(info.getCheckTime() + 1);
        stuck.setPicUrl(refused.getAbsolutePath());
        stuck.setObsUri("refused/p2.jpg");
        dao.add(stuck);
        task = new ObsPhotoUploadTask();
        task.start();

        // Exactly one row must remain, the refused photo; the earlier one must already be put and
        // removed.
        assertTrue(Host.runUntil(() -> dao.query(5).size() == 1, 15000));
        assertFalse(photo.exists());
        assertTrue(refused.exists());
        // The server keeps the object under files/attend/ plus the key, and its bytes must equal
        // the JPEG written locally.
        assertArrayEquals(jpeg, Files.readAllBytes(SCHOOL.resolve("files/attend/" + key)));
    }

    @Test
    public void crashLogIsPostedToExceptionAndDeleted() throws Exception {
        // The crash handler has to be the default uncaught exception handler before a crash log is
        // saved through it.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        CrashHandler.getInstance().saveCrashLogFile(new IllegalStateException("boom"));
        // The directory is listed before the task starts, while the saved log still exists;
        // logs[0] is then watched until the task deletes it.
        File[] logs = AppUtils.getLocalDirectory(Host.app(), CrashLogUploadTask.CRASH_DIR).listFiles();
        task = new CrashLogUploadTask(Host.app());
        task.start();

        assertTrue(Host.runUntil(() -> !logs[0].exists(), 15000));
        // The server names the received log after the device serial set in setUp, an underscore,
        // the local file name and ".log".
        Path received = SCHOOL.resolve("received/exceptions/ATT000001_" + logs[0].getName() + ".log");
        assertTrue(new String(Files.readAllBytes(received), StandardCharsets.UTF_8).startsWith("java.lang.IllegalStateException: boom"));
    }

    /**
     * Fixed person, class, device and school values; only the card number and attend time vary
     * between the two checks.
     */
    private static CheckInfo cardCheck(String innerCode, String attendTime) {
        CheckInfo check = new CheckInfo();
        check.setPersonId(2001L);
        check.setPersonName("李小明");
        check.setIdentity(0);
        check.setOrganId(101L);
        check.setOrganName("一年级1班");
        check.setDeviceNo("ATT000001");
        check.setDeviceName("考勤机");
        check.setAttendType(1);
        check.setInnerCode(innerCode);
        check.setOuterCode("S2001");
        check.setAttendTime(attendTime);
        check.setSchoolId(1L);
        return check;
    }
}
