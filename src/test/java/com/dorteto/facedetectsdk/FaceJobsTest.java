package com.dorteto.facedetectsdk;

import static com.dorteto.facedetectsdk.DrawnFaces.H;
import static com.dorteto.facedetectsdk.DrawnFaces.W;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorteto.deblocks.utils.FeatureUtils;
import com.dorteto.facedetectsdk.bean.DetectBean;
import com.dorteto.facedetectsdk.bean.FaceBean;
import com.dorteto.facedetectsdk.bean.LivenessBean;
import com.dorteto.facedetectsdk.bean.RegisterBean;
import com.dorteto.facedetectsdk.bean.UserBean;
import com.dorteto.facedetectsdk.common.ConfigLib;
import com.dorteto.facedetectsdk.common.Constants;
import com.dorteto.facedetectsdk.common.Status;
import com.dorteto.facedetectsdk.listener.DetectListener;
import com.dorteto.facedetectsdk.listener.InfraredLiveListener;
import com.dorteto.facedetectsdk.listener.RecognizeListener;
import com.dorteto.facedetectsdk.listener.RegisterListener;
import com.dorteto.facedetectsdk.listener.UpdateUserListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The face SDK's jobs behind the licence, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {

    @Before
    public void start() throws Exception {
        BehindLicence.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        BehindLicence.stop();
    }

    /** The faces detectFace gives, or null when it reports an error. */
    private static List<DetectBean> detect(Bitmap bitmap, byte[] nv21) {
        final List<DetectBean> found = new ArrayList<>();
        final boolean[] failed = new boolean[1];
        DetectListener listener = new DetectListener() {
            @Override
            public void onSuccess(List<DetectBean> list) {
                found.addAll(list);
            }

            @Override
            public void onError(Status status, String msg) {
                failed[0] = true;
            }
        };
        if (bitmap != null) {
            FaceDetectManager.detectFace(bitmap, listener);
        } else {
            FaceDetectManager.detectFace(nv21, W, H, listener);
        }
        return failed[0] ? null : found;
    }

    @Test
    public void detectsAndChecksTheDrawnFaceAndGivesTheFrameBack() {
        Bitmap picture = DrawnFaces.bitmap(DrawnFaces.STRIPES);
        List<DetectBean> faces = detect(picture, null);
        assertEquals(1, faces.size());
        DetectBean face = faces.get(0);
        assertEquals(100, face.x0, 0);
        assertEquals(200, face.y1, 0);
        assertEquals(Status.Ok, FaceDetectManager.checkFace(picture, face));

        byte[] frame = DrawnFaces.nv21(DrawnFaces.STRIPES);
        faces = detect(null, frame);
        assertEquals(1, faces.size());
        assertEquals(220, faces.get(0).x1, 0);
        assertEquals(Status.Ok, FaceDetectManager.checkFace(frame, W, H, faces.get(0)));
        assertEquals(0, detect(null, DrawnFaces.nv21(DrawnFaces.NONE)).size());
        // On a blank Bitmap the retry at a smaller size finds nothing either, reported as an error.
        assertNull(detect(DrawnFaces.bitmap(DrawnFaces.NONE), null));

        Bitmap back = FaceDetectManager.yuvToBitmap(frame, W, H);
        assertEquals(W, back.getWidth());
        assertEquals(picture.getPixel(105, 50), back.getPixel(105, 50));
        assertEquals(Color.WHITE, back.getPixel(10, 10));
        assertNull(FaceDetectManager.yuvToBitmap(frame, W, H + 2));
    }

    private static Object register(Bitmap picture, byte[] frame, String name) {
        return register("ATT_DB", picture, frame, name);
    }

    /** What registerUser reported into the group: the user, or the status, or "similar: name". */
    private static Object register(String group, Bitmap picture, byte[] frame, String name) {
        final Object[] result = new Object[1];
        RegisterListener listener = new RegisterListener() {
            @Override
            public void onSuccess(UserBean user) {
                result[0] = user;
            }

            @Override
            public void onError(Status status) {
                result[0] = result[0] == null ? status : result[0];
            }

            @Override
            public void onSimilarity(UserBean user) {
                result[0] = "similar: " + user.name;
            }
        };
        if (picture != null) {
            DetectBean face = detect(picture, null).get(0);
            FaceDetectManager.registerUser(group, face.faceBitmap, face, new RegisterBean(name), listener);
        } else {
            FaceDetectManager.registerUser(group, frame, W, H, detect(null, frame).get(0), new RegisterBean(name), listener);
        }
        return result[0];
    }

    @Test
    public void registersFindsUpdatesAndDeletesUsers() throws Exception {
        File file = DrawnFaces.file(DrawnFaces.STRIPES, RuntimeEnvironment.getApplication().getCacheDir());
        UserBean ann = (UserBean) register(BitmapFactory.decodeFile(file.getPath()), null, "ann");
        UserBean bob = (UserBean) register(null, DrawnFaces.nv21(DrawnFaces.BANDS), "bob");
        assertEquals(2, FaceDetectManager.queryAll().size());
        assertEquals(2, FaceDetectManager.queryCount());
        assertEquals(bob.userId, FaceDetectManager.queryByName("bob").get(0).userId);
        UserBean stored = FaceDetectManager.queryByUserId(ann.userId).get(0);
        assertEquals("ann", stored.name);
        assertEquals(256, stored.features.size());

        // The same face again is refused as a person already registered.
        ConfigLib.similarityFilter = true;
        try {
            assertEquals("similar: ann", register(DrawnFaces.bitmap(DrawnFaces.STRIPES), null, "ann2"));
        } finally {
            ConfigLib.similarityFilter = false;
        }

        assertEquals("ann", ((UserBean) update(DrawnFaces.bitmap(DrawnFaces.CHECKS), stored)).name);
        float[] now = FaceDetectManager.queryFeatureById(ann.userId);
        Bitmap again = DrawnFaces.bitmap(DrawnFaces.CHECKS);
        assertTrue(similarity(now, FaceDetectManager.extractFeature(again, detect(again, null).get(0))) > 0.99);

        assertTrue(FaceDetectManager.deleteByUserInfo(FaceDetectManager.queryByName("bob").get(0)));
        assertEquals(0, FaceDetectManager.queryByName("bob").size());
        assertEquals(1, FaceDetectManager.queryCount());
        assertTrue(FaceDetectManager.deleteAll());
        assertEquals(0, FaceDetectManager.queryAll().size());
    }

    /** What updateUser reported: the user, or the status, or "similar: name". */
    private static Object update(Bitmap picture, UserBean user) {
        final Object[] result = new Object[1];
        FaceDetectManager.updateUser(picture, detect(picture, null).get(0), user, new UpdateUserListener() {
            @Override
            public void onSuccess(UserBean user) {
                result[0] = user;
            }

            @Override
            public void onFailed(Status status, String msg) {
                result[0] = status;
            }

            @Override
            public void onSimilarity(UserBean user) {
                result[0] = "similar: " + user.name;
            }
        });
        return result[0];
    }

    @Test
    public void anUpdateWithAnotherPhotoOfTheSamePersonKeepsHerPicture() {
        // Registered with her head picture (the app's SplashActivity turns saving off).
        boolean given = ConfigLib.saveHeadPic;
        ConfigLib.saveHeadPic = true;
        register(DrawnFaces.bitmap(DrawnFaces.STRIPES), null, "ann");
        UserBean stored = FaceDetectManager.queryAll().get(0);
        // The similarity filter is on and no new head picture is saved.
        ConfigLib.similarityFilter = true;
        ConfigLib.saveHeadPic = false;
        try {
            assertEquals("ann", ((UserBean) update(DrawnFaces.bitmap(DrawnFaces.STRIPES), stored)).name);
        } finally {
            ConfigLib.similarityFilter = false;
            ConfigLib.saveHeadPic = given;
        }
        assertEquals(stored.localImagePath, FaceDetectManager.queryAll().get(0).localImagePath);
        assertTrue(new File(stored.localImagePath).exists());
    }

    @Test
    public void usersDeletedFromAGroupMayBeAddedAgain() {
        // A group whose name begins with ATT_DB (its database is ATT_DB_ATT_DB2), and the
        // similarity filter on.
        Bitmap stripes = DrawnFaces.bitmap(DrawnFaces.STRIPES);
        float[] feature = FaceDetectManager.extractFeature(stripes, detect(stripes, null).get(0));
        UserBean[] ann = new UserBean[3];
        for (int i = 0; i < ann.length; i++) {
            ann[i] = new UserBean();
            ann[i].userId = "7";
            ann[i].name = "ann";
            ann[i].features.addAll(FeatureUtils.arrayToFloat(feature));
        }
        ConfigLib.similarityFilter = true;
        try {
            assertTrue(FaceDetectManager.insert(ann[0], "ATT_DB2"));
            assertTrue(FaceDetectManager.deleteByUserInfo(ann[0], "ATT_DB2"));
            assertTrue(FaceDetectManager.insert(ann[1], "ATT_DB2"));
            assertTrue(FaceDetectManager.deleteAll("ATT_DB2"));
            assertTrue(FaceDetectManager.insert(ann[2], "ATT_DB2"));
        } finally {
            ConfigLib.similarityFilter = false;
            FaceDetectManager.deleteAll("ATT_DB2");
        }
    }

    @Test
    public void registeringIntoAGroupWhoseFeatureStoreWillNotOpenIsReported() throws Exception {
        File store = new File(Constants.PATH_DORTETO_ATT_FEATURE, Constants.getFeatureName("broken"));
        store.mkdirs();
        Files.write(new File(store, "feature_manager.bin").toPath(), new byte[] {1, 2, 3});
        assertEquals(Status.FeatureInitError, register("broken", DrawnFaces.bitmap(DrawnFaces.STRIPES), null, "ann"));
    }

    @Test
    public void recordedFacesTakeUpdatesWhileFramesAreTracked() throws Exception {
        final List<FaceBean> faces = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            FaceBean face = new FaceBean();
            face.mDetectBean.x0 = 100 * i;
            face.mDetectBean.x1 = 100 * i + 80;
            face.mDetectBean.y1 = 80;
            faces.add(face);
        }
        final RecordingFaceManager manager = RecordingFaceManager.getInstance();
        final AtomicBoolean done = new AtomicBoolean();
        // The frame thread tracks 5000 frames while the recognizer thread hands in its results.
        Thread frames = new Thread(() -> {
            for (int i = 0; i < 5000; i++) {
                manager.trackFaces(faces);
            }
            done.set(true);
        });
        frames.start();
        try {
            while (!done.get()) {
                manager.updateRecordedFaces(faces);
            }
        } finally {
            done.set(true);
            frames.join();
        }
    }

    private static double similarity(float[] a, float[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return dot / Math.sqrt(na * nb);
    }

    @Test
    public void featuresOfOneFaceCompareAboveTheThresholdAndOfTwoFacesBelowIt() {
        Bitmap stripes = DrawnFaces.bitmap(DrawnFaces.STRIPES), bands = DrawnFaces.bitmap(DrawnFaces.BANDS);
        float[] first = FaceDetectManager.extractFeature(stripes, detect(stripes, null).get(0));
        Bitmap again = DrawnFaces.bitmap(DrawnFaces.STRIPES);
        float[] second = FaceDetectManager.extractFeature(again, detect(again, null).get(0));
        float[] other = FaceDetectManager.extractFeature(bands, detect(bands, null).get(0));
        assertEquals(256, first.length);
        assertTrue(FaceDetectManager.compareFeature(first, second) > ConfigLib.featureThreshold);
        assertTrue(FaceDetectManager.compareFeature(first, other) < ConfigLib.featureThreshold);
    }

    private volatile UserBean recognised;
    private volatile LivenessBean liveness;

    /**
     * Feeds an empty frame (the last person has left), then frames of the face to recognizeFace
     * until the recognizer reports a user or finds the face fake (at most 5 s).
     */
    private UserBean recognize(int pattern) throws InterruptedException {
        recognised = null;
        liveness = null;
        RecognizeListener listener = new RecognizeListener() {
            @Override
            public void onLiveness(LivenessBean livenessBean) {
                liveness = livenessBean;
            }

            @Override
            public void onRecognize(UserBean user, DetectBean detectBean) {
                recognised = user;
            }

            @Override
            public void onError(Status status) {
            }

            @Override
            public void onDetectFace(List<FaceBean> faces) {
            }
        };
        FaceDetectManager.recognizeFace(DrawnFaces.nv21(DrawnFaces.NONE), W, H, listener);
        byte[] frame = DrawnFaces.nv21(pattern);
        for (int i = 0; i < 100 && recognised == null && (liveness == null || liveness.mLiveBean.livenessTag != 2); i++) {
            FaceDetectManager.recognizeFace(frame, W, H, listener);
            Thread.sleep(50);
        }
        return recognised;
    }

    @Test
    public void recognisesARegisteredFaceOnlyInFrames() throws Exception {
        register(DrawnFaces.bitmap(DrawnFaces.STRIPES), null, "ann");
        UserBean user = recognize(DrawnFaces.STRIPES);
        assertEquals("ann", user.name);
        assertTrue(user.compareScore > ConfigLib.featureThreshold);
        UserBean stranger = recognize(DrawnFaces.CHECKS);
        assertEquals("", stranger.name);
        assertTrue(stranger.compareScore < ConfigLib.featureThreshold);
    }

    @Test
    public void rgbLivenessLetsATexturedFaceThroughAndStopsAFlatOne() throws Exception {
        // livenessType 1, as the splash sets it before init.
        ConfigLib.detectWithLiveness = true;
        try {
            register(DrawnFaces.bitmap(DrawnFaces.STRIPES), null, "ann");
            assertEquals("ann", recognize(DrawnFaces.STRIPES).name);
            assertEquals(1, liveness.mLiveBean.livenessTag);
            assertNull(recognize(DrawnFaces.FLAT));
            assertEquals(2, liveness.mLiveBean.livenessTag);
        } finally {
            ConfigLib.detectWithLiveness = false;
        }
    }

    /**
     * Feeds two empty infrared frames (the tracker forgets the last face), then frames of the face
     * to detectInfraredLiveness until the liveness worker decides (at most 5 s).
     */
    private static LivenessBean infrared(int pattern) throws InterruptedException {
        final LivenessBean[] decided = new LivenessBean[1];
        InfraredLiveListener listener = new InfraredLiveListener() {
            @Override
            public void onDetectFace(List<FaceBean> faces) {
            }

            @Override
            public void onDetectLiveness(LivenessBean bean, float value) {
                if (bean.mLiveBean.livenessTag != 0) {
                    decided[0] = bean;
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        for (int i = 0; i < 2; i++) {
            FaceDetectManager.detectInfraredLiveness(DrawnFaces.nv21(DrawnFaces.NONE), W, H, 0, listener);
        }
        byte[] frame = DrawnFaces.nv21(pattern);
        for (int i = 0; i < 100 && decided[0] == null; i++) {
            FaceDetectManager.detectInfraredLiveness(frame, W, H, 0, listener);
            Thread.sleep(50);
        }
        return decided[0];
    }

    @Test
    public void infraredLivenessJudgesATexturedFaceLiveAndAFlatOneFake() throws Exception {
        // livenessType 0 on a board with two cameras, as the splash sets it before init.
        ConfigLib.doubleCameraWithInfraredLiveness = true;
        try {
            BehindLicence.start(RuntimeEnvironment.getApplication());
            LivenessBean live = infrared(DrawnFaces.STRIPES);
            assertEquals(1, live.mLiveBean.livenessTag);
            assertTrue(live.mLiveBean.livenessScore > ConfigLib.livenessInfraredThreshold1);
            LivenessBean fake = infrared(DrawnFaces.FLAT);
            assertEquals(2, fake.mLiveBean.livenessTag);
            assertTrue(fake.mLiveBean.livenessScore < ConfigLib.livenessInfraredThreshold4);
        } finally {
            ConfigLib.doubleCameraWithInfraredLiveness = false;
        }
    }
}
