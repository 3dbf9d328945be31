/*
 * Exercises the database layer against a real SQLite file under Robolectric. initDatabase resets
 * DatabaseManager's static instance and reopens it on the current test application; the DAO tests
 * in other packages call it too. The main test follows the config sync order: create the temp
 * tables, fill each one through refreshToTempTable, rename them over the live tables, drop the
 * leftovers, then read everything back through the normal DAO queries.
 */
package com.edu.attend.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.edu.attend.db.dao.BannerDao;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.db.dao.ClassInfoDao;
import com.edu.attend.db.dao.FaceInfoDao;
import com.edu.attend.db.dao.TimeConfigDao;
import com.edu.attend.domain.Banner;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.domain.TimeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {

    /** Opens edu.db of this test's application; the manager keeps its first helper, so it is reset. */
    public static void initDatabase() throws Exception {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The reset must come before initializeInstance. Otherwise the manager would keep a helper
        // bound to an earlier test's application.
        DatabaseManager.initializeInstance(new SqlOpenHelper(RuntimeEnvironment.getApplication()));
    }

    @Before
    public void setUp() throws Exception {
        initDatabase();
    }

    @Test
    public void timeConfigTableExistsBeforeFirstSync() {
        // On a fresh database, before any sync, an empty list is expected rather than an error.
        assertTrue(new TimeConfigDao().queryAll().isEmpty());
    }

    @Test
    public void tempTablesReplaceConfigTables() {
        // Order matters here. The temp tables must exist before refreshToTempTable writes into
        // them, and the rename comes before the drop so the data written here ends up in the live
        // tables.
        DbUtils.createConfigTempTable();
        TimeConfig time = new TimeConfig();
        time.setStartTime("07:00:00");
        time.setEndTime("08:30:00");
        time.setWelcomeText("早上好");
        new TimeConfigDao().refreshToTempTable(Arrays.asList(time));
        ClassInfo withChannel = classInfo(11L, 3);
        // A null channel id is stored to check that the column keeps null rather than a default 0.
        ClassInfo noChannel = classInfo(12L, null);
        new ClassInfoDao().refreshToTempTable(Arrays.asList(withChannel, noChannel));
        CardInfo card = new CardInfo();
        card.setPersonId(7L);
        card.setPersonName("张三");
        card.setIdentity(0);
        card.setInnerCode("1234567");
        card.setOuterCode("0007");
        card.setOrganId(11L);
        card.setOrganName("一年级1班");
        card.setSchoolId(1L);
        new CardInfoDao().refreshToTempTable(Arrays.asList(card));
        FaceInfo face = new FaceInfo();
        face.setFaceId("f7");
        face.setFaceUrl("http://127.0.0.1:18080/f7.jpg");
        face.setPersonId(7L);
        face.setIdentity(0);
        face.setOrganId(11L);
        face.setOrganName("一年级1班");
        face.setSchoolId(1L);
        new FaceInfoDao().refreshToTempTable(Arrays.asList(face));
        // Banners are inserted with show order 2 then 1, so a read that returned insertion order
        // would fail the order check below.
        new BannerDao().refreshToTempTable(Arrays.asList(banner("b2", 2f), banner("b1", 1f)));
        DbUtils.renameConfigTempTable();
        DbUtils.dropConfigTempTable();

        assertEquals("08:30:00", new TimeConfigDao().queryAll().get(0).getEndTime());
        assertEquals(Integer.valueOf(3), new ClassInfoDao().load(11L).getChannelId());
        assertNull(new ClassInfoDao().load(12L).getChannelId());
        // Cards are looked up by inner code, not by person id.
        CardInfo loaded = new CardInfoDao().load("1234567");
        assertEquals("张三", loaded.getPersonName());
        assertEquals(Long.valueOf(11L), loaded.getOrganId());
        List<FaceInfo> faces = new FaceInfoDao().queryByFaceId("f7");
        assertEquals(Long.valueOf(7L), faces.get(0).getPersonId());
        // queryFaceMap is keyed by face id and yields the face URL.
        assertEquals("http://127.0.0.1:18080/f7.jpg", new FaceInfoDao().queryFaceMap().get("f7"));
        List<Banner> banners = new BannerDao().queryAll();
        // b1 comes first because its show order of 1 is below b2's 2, so queryAll sorts ascending
        // by show order.
        assertEquals("b1", banners.get(0).getUrl());
        assertEquals("b2", banners.get(1).getUrl());
    }

    private static ClassInfo classInfo(Long id, Integer channel) {
        // The name is derived from the id; for example, 11 gives "班级11". The channel may be null.
        ClassInfo info = new ClassInfo();
        info.setClassId(id);
        info.setClassName("班级" + id);
        info.setChannelId(channel);
        return info;
    }

    /**
     * The order is a boxed Float, so a null could be passed, although only 1 and 2 are used here.
     */
    private static Banner banner(String url, Float order) {
        Banner banner = new Banner();
        banner.setUrl(url);
        banner.setShowOrder(order);
        return banner;
    }
}
