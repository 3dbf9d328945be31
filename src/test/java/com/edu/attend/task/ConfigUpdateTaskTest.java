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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** J10: the sync from the school server stand-in (its data folder in SCHOOL_DATA). */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTaskTest {

    @Test
    public void syncFillsTheTablesAndStoresTheUpdateTime() throws Exception {
        Host.keepJvm();
        DbUtilsTest.initDatabase();
        Host.device("ATT000001", 0);
        giveTeachersAnOrgan();
        ConfigUpdateTask task = new ConfigUpdateTask(Host.app(), null);
        task.start();
        task.join(30000);

        assertTrue(DeviceConfigTool.getDevice(Host.app()).getConfigUpdateTime() != null);
        assertEquals("李小明", new CardInfoDao().load("2000000001").getPersonName());
        assertEquals("一年级1班", new ClassInfoDao().load(101L).getClassName());
        assertEquals(2, new TimeConfigDao().queryAll().size());
        assertEquals("王老师", new FaceInfoDao().queryByFaceId("T1001").get(0).getPersonName());
        Banner banner = new BannerDao().queryAll().get(0);
        assertTrue(new File(banner.getLocalPath()).length() > 0);
        // face registration lies behind the SDK licence: it is refused and logged
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("人脸注册失败")));
    }

    /**
     * The stand-in's sample data gives the teacher no organ, which TBL_CARD_INFO and TBL_FACE_INFO
     * require: the sync would end on a NOT NULL constraint.
     */
    public static void giveTeachersAnOrgan() throws Exception {
        Path data = Paths.get(System.getenv("SCHOOL_DATA"));
        for (String name : new String[]{"cards.json", "faces.json"}) {
            String json = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
            JsonArray entries = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement entry : entries) {
                if (!entry.getAsJsonObject().has("organId")) {
                    entry.getAsJsonObject().addProperty("organId", 1);
                    entry.getAsJsonObject().addProperty("organName", "教职工");
                }
            }
            Files.write(data.resolve(name), entries.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
