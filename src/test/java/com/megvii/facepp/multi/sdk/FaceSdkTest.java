/*
 * Exercises the face SDK's public API classes directly, with no activity involved. The areas
 * covered are face detection with landmarks, attributes and pose; feature comparison; body
 * segmentation; dense landmarks; hand, scene and skeleton detection; handle and model handling;
 * licensing; and refusal of bad input. image() turns every bitmap into BGR data with face-up
 * rotation. photo() draws an asset onto a white 480x640 canvas, so shifted copies keep the same
 * size. setUp waits for the engine and rebuilds the shared portrait. The bad-model test releases
 * the shared handle, and its finally block reinitialises the engine so later tests still find it
 * ready.
 */
package com.megvii.facepp.multi.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.utils.ConUtil;
import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;
import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceLmks;
import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;
import com.megvii.facepp.multi.sdk.handskeleton.HandPoint;
import com.megvii.facepp.multi.sdk.handskeleton.HandRect;
import com.megvii.facepp.multi.sdk.segment.SegmentResult;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonInfo;
import com.megvii.facepp.multi.sdk.utils.ImageTransformUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

/**
 * Face++ SDK 各能力的公开接口，按应用的调用方式（Bitmap 转 BGR，方向 0）传入图片
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkTest {

    /**
     * Success code that the int results of the SDK calls are compared with.
     */
    private static final int OK = FaceppApi.MG_RETCODE_OK;

    /**
     * Asset portrait on a white 480x640 canvas with no shift, rebuilt before each test.
     */
    private Bitmap portrait;

    @Before
    public void setUp() throws Exception {
        // Every SDK call below needs the engine loaded, so this wait comes first.
        TestSupport.awaitEngine();
        portrait = photo("1502101103.jpg", 0);
    }

    @Test
    public void faceDetectionGivesRectLandmarksAndAttributes() {
        FaceDetectApi api = FaceDetectApi.getInstance();
        FaceDetectApi.Face[] faces = api.detectFace(image(portrait));
        assertEquals(1, faces.length);
        FaceDetectApi.Face face = faces[0];
        // A copy taken before getRect, so the next assertions show that getRect(face, false)
        // leaves the detected rect as it was.
        Rect detected = new Rect(face.rect);

        assertEquals(OK, api.getRect(face, false));
        assertEquals(detected, face.rect);
        // The face centre lies within 2 pixels of x 240, the middle of the 480-pixel canvas.
        assertEquals(240, face.rect.centerX(), 2);
        assertTrue(face.confidence > 0.9f);
        // Detection alone fills 84 points inside the face rect; asking for LMK_106 replaces them
        // with 106.
        assertInside(face.rect, face.points, 84);
        assertEquals(OK, api.getLandmark(face, FaceDetectApi.LMK_106, false));
        assertInside(face.rect, face.points, 106);

        // Attributes, pose and age-gender each need their own call returning OK before their
        // fields are checked against fixed values for this portrait.
        assertEquals(OK, api.getAttribute(face));
        assertEquals(0, face.leftEyeType);
        assertEquals(2, face.mouthType);
        assertEquals(FaceDetectApi.ExpressionType.MG_EXPRESSION_TYPE_NEUTRAL, face.expressionType);
        assertEquals(1f, face.gazeResult.getRightEyeGaze().getVectorZ(), 0f);
        assertEquals(0f, face.chin_score, 0f);
        assertEquals(OK, api.getPose3D(face));
        assertEquals(0f, face.yaw, 0f);
        assertEquals(OK, api.getAgeGender(face));
        assertEquals(0.5f, face.female, 0f);
    }

    @Test
    public void sameFaceComparesHigherThanAnotherFace() throws Exception {
        FaceDetectApi.Face face = featured(portrait);
        // The same asset moved 20 pixels right must still score above 95, and a different person
        // must score at least 5 points lower.
        FaceDetectApi.Face sameFaceMoved = featured(photo("1502101103.jpg", 20));
        FaceDetectApi.Face otherFace = featured(photo("5222101052.jpg", 0));

        double same = FaceDetectApi.getInstance().faceCompare(face, sameFaceMoved);
        double other = FaceDetectApi.getInstance().faceCompare(face, otherFace);
        assertTrue(same > 95);
        assertTrue(other < same - 5);
    }

    @Test
    public void bodySegmentMasksThePerson() {
        BodySegmentApi api = BodySegmentApi.getInstance();
        // One float per pixel in row-major order. Index 340 * 480 + 240 = 163440 is the pixel at x
        // 240, y 340, expected on the body, while index 0 is the top-left background corner.
        float[] mask = api.bodySegment(image(portrait));
        assertEquals(480 * 640, mask.length);
        assertEquals(0f, mask[0], 0f);
        assertEquals(1f, mask[340 * 480 + 240], 0f);

        // segmentFrame must return the same mask as bodySegment, along with the image size.
        SegmentResult frame = api.segmentFrame(image(portrait));
        assertEquals(480, frame.getImageWidth());
        assertEquals(640, frame.getImageHeight());
        assertArrayEquals(mask, frame.getSegResult(), 0f);
    }

    @Test
    public void denseLandmarksCoverEveryFacePart() {
        DLmkDetectApi api = DLmkDetectApi.getInstance();
        // Dense landmarks need their own initialisation, and take the points and rect from
        // ordinary detection as input.
        assertEquals(OK, api.initDLmkDetect());
        FaceDetectApi.Face face = FaceDetectApi.getInstance().detectFace(image(portrait))[0];

        DlmkFaceDetail detail = api.detectDenseLmk(image(portrait), face.points, face.rect, api.getFullDetailType());
        // Ten face parts are expected, each with at least one point and every point inside the
        // face rect.
        assertEquals(10, detail.detailNum);
        for (int i = 0; i < detail.detailNum; i++) {
            DlmkFaceLmks part = detail.lmk[i];
            assertTrue(part.pointNum > 0);
            for (int j = 0; j < part.pointNum; j++) {
                assertInside(face.rect, part.data[j].x, part.data[j].y);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Writes the result files with prefix "0"; only the mouth part's file, 0_Mouth.txt, is
        // checked.
        detail.writeResult(dir, "0");
        assertTrue(new File(dir, "0_Mouth.txt").isFile());
    }

    @Test
    public void handIsDetectedWithPointsAndGesture() {
        HandDetectApi api = HandDetectApi.getInstance();
        assertEquals(OK, api.initHandDetect());
        // A mutable copy gets a skin-coloured rectangle from (20,30) to (80,120), which must be
        // found as exactly one hand with that rect; the shared portrait is left untouched.
        Bitmap photo = portrait.copy(Bitmap.Config.ARGB_8888, true);
        Paint skin = new Paint();
        skin.setColor(0xFFE0AC90);
        new Canvas(photo).drawRect(20, 30, 80, 120, skin);

        HandInfo[] hands = api.detectHand(image(photo));
        assertEquals(1, hands.length);
        assertEquals(OK, api.getHandRectInfo(hands[0]));
        HandRect rect = hands[0].getHandRect();
        assertEquals(new Rect(20, 30, 80, 120), new Rect(rect.left, rect.top, rect.right, rect.bottom));
        assertEquals(OK, api.getHandPoint(hands[0]));
        // 21 hand points are expected, all inside the painted rectangle, and the gesture must be
        // an open hand.
        assertEquals(21, hands[0].getDetailNum());
        for (int i = 0; i < 21; i++) {
            HandPoint point = hands[0].getPointDetails()[i];
            assertInside(new Rect(20, 30, 80, 120), point.x, point.y);
        }
        assertEquals(OK, api.getGestureInfo(hands[0]));
        assertEquals(HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HAND_OPEN, hands[0].getGesture());
    }

    @Test
    public void sceneOfAPortraitNamesAPortrait() {
        SceneDetectApi api = SceneDetectApi.getInstance();
        assertEquals(OK, api.initSceneDetect());

        SceneDetectApi.SceneResult[] scenes = api.detectScene(image(portrait));
        // Other scenes may be listed too; the test only needs one entry named "portrait" with
        // probability above 0.2.
        assertTrue(Arrays.stream(scenes).anyMatch(scene -> "portrait".equals(scene.name) && scene.prop > 0.2f));
    }

    @Test
    public void skeletonIsFoundOnAPersonOnly() {
        SkeletonDetectApi api = SkeletonDetectApi.getInstance();
        assertEquals(OK, api.initSkeletonDetect());
        // The face rect from ordinary detection must lie inside the person rect found by the
        // skeleton detector.
        Rect face = FaceDetectApi.getInstance().detectFace(image(portrait))[0].rect;

        SkeletonInfo[] people = api.detectSkeleton(image(portrait));
        assertEquals(1, people.length);
        assertTrue(people[0].getRect().contains(face));
        assertEquals(15, people[0].getPoints2d().length);
        assertTrue(people[0].getScore()[0] >= SkeletonInfo.MIN_NEED_SCORE);
        assertEquals(1, api.detectSkeletonFrame(image(portrait)).length);
        // A fresh ARGB_8888 bitmap is fully transparent and holds no person, and detectSkeleton
        // returns null for it rather than an empty array.
        assertNull(api.detectSkeleton(image(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))));
    }

    @Test
    public void handleAbilitiesAndVersionComeFromTheModel() {
        FaceppApi api = FaceppApi.getInstance();
        byte[] model = model();
        long handle = api.getHandle();
        assertNotEquals(0, handle);

        // The ability list and the packed int value are both read from the model bytes; the list
        // must name these four abilities in this order.
        assertEquals(Arrays.asList(FaceppApi.Ability.FACE_DETECT, FaceppApi.Ability.FACE_DETECT_ATTRIBUTE,
                FaceppApi.Ability.FACE_COMPARE, FaceppApi.Ability.SEGMENT), api.getAbilityList(model));
        assertEquals(0x2B0, api.getModelAbility(model));
        assertTrue(api.getApiVersion().length() > 0);
        // 已有句柄时再次初始化不换句柄
        assertEquals(OK, api.initHandle(model));
        assertEquals(handle, api.getHandle());
    }

    @Test
    public void emptyOrUnreadableModelFailsTheHandle() {
        FaceppApi api = FaceppApi.getInstance();
        // Released first because initHandle keeps an existing handle, as the previous test shows,
        // so the bytes below would otherwise never be loaded.
        api.ReleaseHandle();
        try {
            // Empty bytes report NO_MODEL, non-empty bytes that are not a model (a JPEG asset)
            // report INVALID_MODEL, and with no valid handle detection returns null.
            assertEquals(FaceppApi.MG_RETCODE_NO_MODEL, api.initHandle(new byte[0]));
            assertEquals(FaceppApi.MG_RETCODE_INVALID_MODEL,
                    api.initHandle(ConUtil.readAssetsData(RuntimeEnvironment.getApplication(), "1502101103.jpg")));
            assertNull(FaceDetectApi.getInstance().detectFace(image(portrait)));
        } finally {
            // 按 MyApplication 的顺序恢复引擎
            api.initHandle(model());
            FaceEngineUtils.initFaceDetectApi();
            FaceEngineUtils.defaultFaceConfidenceFilter();
            FaceEngineUtils.initBodySegment(1);
        }
    }

    @Test
    public void licenceManagerRefuses() {
        // The manager is built from the model's ability value. Nothing is cached, a
        // comma-separated two-part licence string is refused, and a single-part one returns 1.
        FacePPMultiAuthManager manager = new FacePPMultiAuthManager(FaceppApi.getInstance().getModelAbility(model()));

        assertEquals(0, manager.checkCachedLicense());
        assertNotEquals(OK, manager.setLicense("licence,ability", "https://example.com/model"));
        assertEquals(1, manager.setLicense("licence", "https://example.com/model"));
    }

    @Test
    public void invalidInputsAreRefused() {
        // Without setMode, detectFace refuses the image and returns null; a gray image is refused
        // the same way by hand detection.
        FacePPImage noMode = new FacePPImage.Builder().setData(new byte[480 * 640 * 3]).setWidth(480).setHeight(640).build();
        assertNull(FaceDetectApi.getInstance().detectFace(noMode));
        FacePPImage gray = new FacePPImage.Builder().setData(new byte[480 * 640]).setWidth(480).setHeight(640)
                .setMode(FacePPImage.IMAGE_MODE_GRAY).build();
        assertNull(HandDetectApi.getInstance().detectHand(gray));
        // 100 is passed as the landmark type and is refused with INVALID_ARGUMENT.
        assertEquals(FaceppApi.MG_RETCODE_INVALID_ARGUMENT, FaceDetectApi.getInstance().getLandmark(new FaceDetectApi.Face(), 100, false));
        // Faces with no extracted features compare as -1 instead of a similarity score.
        assertEquals(-1, FaceDetectApi.getInstance().faceCompare(new FaceDetectApi.Face(), new FaceDetectApi.Face()), 0);
        // 新图里没有人脸后，再查上一张图人脸的遮挡
        FaceDetectApi.Face earlier = FaceDetectApi.getInstance().detectFace(image(portrait))[0];
        FaceDetectApi.getInstance().detectFace(image(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
        assertEquals(FaceppApi.MG_RETCODE_FAILED, FaceDetectApi.getInstance().getOcclusion(earlier));
        assertEquals(1, BodySegmentApi.getInstance().initBodySegment(1, BodySegmentApi.SEGMENT_MODE_ROBUST, 4));
    }

    private static byte[] model() {
        // The asset is read again on each call, so no test shares a byte array with another.
        return ConUtil.readAssetsData(RuntimeEnvironment.getApplication(), "megviifacepp_model");
    }

    /** 样例人像画在白底 480x640 画布上，向右平移 dx */
    private static Bitmap photo(String asset, int dx) throws Exception {
        // A fixed 480x640 canvas keeps every image the same size whatever the asset's size; dx
        // moves the asset right and leaves a white strip on the left.
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(BitmapFactory.decodeFile(TestSupport.assetFile(asset).getPath()), dx, 0, null);
        return photo;
    }

    private static FacePPImage image(Bitmap bitmap) {
        // Width and height come from the same bitmap as the BGR data, so the declared size always
        // matches the data length.
        return new FacePPImage.Builder()
                .setData(ImageTransformUtils.bitmap2BGR(bitmap))
                .setWidth(bitmap.getWidth())
                .setHeight(bitmap.getHeight())
                .setMode(FacePPImage.IMAGE_MODE_BGR)
                .setRotation(FacePPImage.FACE_UP).build();
    }

    private static FaceDetectApi.Face featured(Bitmap bitmap) {
        // Takes the first detected face and extracts its feature, so an image without a face fails
        // here rather than in the comparison.
        FaceDetectApi.Face face = FaceDetectApi.getInstance().detectFace(image(bitmap))[0];
        assertEquals(OK, FaceDetectApi.getInstance().getExtractFeature(face));
        return face;
    }

    private static void assertInside(Rect rect, PointF[] points, int count) {
        // Checks the count first, then that each point lies inside the rect.
        assertEquals(count, points.length);
        for (PointF point : points) {
            assertInside(rect, point.x, point.y);
        }
    }

    private static void assertInside(Rect rect, float x, float y) {
        // Edges count as inside, unlike Rect.contains(x, y), which leaves out the right and bottom
        // edges.
        assertTrue(x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
    }
}
