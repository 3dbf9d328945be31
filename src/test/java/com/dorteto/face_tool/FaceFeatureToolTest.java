package com.dorteto.face_tool;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceFeatureToolTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static float[] feature(int seed) {
        float[] f = new float[256];
        for (int i = 0; i < f.length; i++) {
            f[i] = (float) Math.sin(i * (seed + 1) * 0.37 + seed);
        }
        return f;
    }

    private FaceFeatureTool open() {
        FaceFeatureTool tool = new FaceFeatureTool();
        tool.setFeatureParam(256, 64, 1000);
        assertEquals(FaceFeatureTool.RET_OK, tool.init(dir.getRoot().getPath(), "ATT_FEATURE"));
        return tool;
    }

    @Test
    public void storesFindsTheNearestAndSurvivesAReload() {
        FaceFeatureTool tool = open();
        for (int id = 1; id <= 3; id++) {
            assertEquals(FaceFeatureTool.RET_OK, tool.insertFeature(id, feature(id), "user" + id));
        }
        assertEquals(FaceFeatureTool.RET_OK, tool.flushFeature());
        tool.uninit();

        tool = open();
        assertEquals(3, tool.getFeatureNumber());
        float[] query = feature(2);
        query[0] += 0.2f;
        FeatureInfo best = tool.findBestMatchFeature(query);
        assertEquals(2, best.id);
        assertEquals("user2", best.userData);
        FeatureInfo[] top = {new FeatureInfo(), new FeatureInfo()};
        assertEquals(FaceFeatureTool.RET_OK, tool.findFeatureArray(query, -2f, top));
        assertEquals(2, top[0].id);
        assertEquals(true, top[0].similarity > top[1].similarity);
        tool.uninit();
    }
}
