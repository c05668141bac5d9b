/*
 * Covers the video side of the control screens: starting and releasing playback through FHSDK, the
 * device-id poll, country reporting for 5G devices, the cover fade, snapshots, and which video
 * view each device type gets. Probe is a bare BaseOpenGlActivity subclass, used where
 * ControlActivity's own buttons are not needed. PlayInfo and BaseApplication fields are static, so
 * reset puts them back before each test, and end stops every handle from 1 up to FHSDK.handle.
 * Tests that talk to the device open a FakeDevice, wait for its link, then read its messages with
 * expect.
 */
package com.valdelix.macrochip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.view.*;
import android.view.animation.*;
import android.widget.*;

import com.fh.lib.*;
import com.valdelix.baselibrary.base.*;
import com.valdelix.baselibrary.opengles.*;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;
import com.valdelix.baselibrary.surface.*;
import com.valdelix.macrochip.activity.ControlActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * GeocoderShadow replaces the geocoder so the phone's country can be set per test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ControlVideoTest {
    /** The base screen (photo animation on), counting frames. */
    public static class Probe extends BaseOpenGlActivity {
        /**
         * The count rises while the test only sleeps, so it is updated off the main looper and has
         * to be atomic.
         */
        final AtomicInteger frames = new AtomicInteger();

        @Override
        public void onUpdateFrame(byte[] b, int w, int h) {
            frames.incrementAndGet();
        }
    }

    /**
     * Null when no activity is open, which tells end whether to close one.
     */
    private ActivityController<? extends Activity> c;

    @Before
    public void reset() {
        PlayInfo.deviceId = "720P";
        // These static fields survive between tests; clearing them keeps one test's device from
        // leaking into the next.
        PlayInfo.firmwareVer = PlayInfo.RTSPUrl = BaseApplication.countryCode = null;
        PlayInfo.transMode = PlayInfo.udpDevType = PlayInfo.decodeType = PlayInfo.streamMode = 0;
        // The listener is static too, and is cleared so no earlier activity receives save
        // callbacks.
        YUV2JPEG.setOnBitmapSaveListener(null);
    }

    @After
    public void end() {
        if (c != null) close();
        // Stops handles 1 through FHSDK.handle, so a play left running by a failed test cannot
        // feed the next one.
        for (long h = 1; h <= FHSDK.handle; h++) FHSDK.stopPlay(h);
    }

    private <T extends Activity> T start(Class<T> cls) {
        c = Robolectric.buildActivity(cls).setup();
        return cls.cast(c.get());
    }

    private void close() {
        c.pause().stop().destroy();
        c = null;
    }

    private static ViewGroup layout(Activity a) {
        // Returns the root of the activity's own layout, inside the content frame.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void until(BooleanSupplier ok) throws Exception {
        // Polls up to 60 × 50 ms, three seconds.
        for (int i = 0; i < 60 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    /** Skips other messages until the device gets this one. */
    private static void expect(FakeDevice d, int... want) throws Exception {
        String w = Arrays.toString(want);
        // Compares by Arrays.toString, so int arguments match byte messages only for values up to
        // 127: 'd' and 'e' work, but 0xD0 would print as −48 and never match. A null message after
        // 3 s ends the loop and fails.
        for (byte[] m; (m = d.message(3000)) != null; ) if (Arrays.toString(m).equals(w)) return;
        fail("no message " + w);
    }

    @Test
    public void liveVideoWhileScreenIsOpen() throws Exception {
        // The assertions show that with this id the screen uses the YU_YAN touch mode and a
        // rotation sensor listener.
        PlayInfo.deviceId = "720Y";
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        try (FakeDevice d = new FakeDevice()) {
            d.awaitLink();
            ControlActivity a = start(ControlActivity.class);
            // A height of 720 shows that decoded frames have reached the renderer.
            until(() -> a.mFrameRender.getFrameHeight() == 720);
            expect(d, 3, 1);
            GLFrameSurface s = (GLFrameSurface) layout(a).getChildAt(0);
            assertEquals(GLFrameSurface.TouchMode.YU_YAN, s.getTouchMode());
            // Expects one sensor listener while resumed and none while paused.
            assertEquals(1, shadowOf(sm).getListeners().size());
            c.pause();
            assertTrue(shadowOf(sm).getListeners().isEmpty());
            c.resume();
            assertEquals(1, shadowOf(sm).getListeners().size());
            close();
            // startPlay on the old handle now fails, which shows that close released it.
            assertFalse(FHSDK.startPlay(FHSDK.handle)); // released
            expect(d, 3, 0);
            AtomicInteger n = new AtomicInteger();
            // A listener added after close must never fire, because no frames arrive once the
            // screen is gone.
            a.mFrameRender.setOnYuvUpdateListener((b, w, h) -> n.incrementAndGet());
            Thread.sleep(300);
            assertEquals(0, n.get());
        }
    }

    @Test
    public void pollsForDeviceIdThenRecreates() throws Exception {
        PlayInfo.deviceId = null;
        try (FakeDevice d = new FakeDevice()) {
            d.awaitLink();
            // Only create is called, so the id poll runs before the screen is shown.
            c = Robolectric.buildActivity(ControlActivity.class).create();
            Activity a = c.get();
            until(() -> PlayInfo.deviceId != null); // the SDK stand-in gives one at once
            // The id is cleared again so the poll keeps waiting through the next second.
            PlayInfo.deviceId = null;
            c.start().resume().visible();
            idle(1000);
            // Without an id, the activity stays as it is.
            assertSame(a, c.get());
            PlayInfo.deviceId = "720P";
            idle(1000);
            // Once the id appears, the controller holds a new instance, meaning the screen was
            // recreated.
            assertNotSame(a, c.get());
            expect(d, 3, 1);
            close();
            // left before the id came: no more polls
            PlayInfo.deviceId = null;
            c = Robolectric.buildActivity(ControlActivity.class).create();
            until(() -> PlayInfo.deviceId != null);
            // FHSDK.handle staying the same for two seconds after destroy shows that no play was
            // opened.
            long h = FHSDK.handle;
            c.destroy();
            c = null;
            idle(2000);
            assertEquals(h, FHSDK.handle);
        }
    }

    @Test
    public void fiveGDeviceGetsPhoneCountry() throws Exception {
        PlayInfo.deviceId = "5G-720P";
        GeocoderShadow.country = "DE";
        try (FakeDevice d = new FakeDevice()) {
            d.awaitLink();
            // A stale code is preset, so the messages below must carry the code found from the
            // phone's location.
            BaseApplication.countryCode = "fr";
            ControlActivity a = start(ControlActivity.class);
            // 2019 is the request code the screen uses for its permission request.
            assertEquals(2019, shadowOf(a).getLastRequestedPermission().requestCode);
            String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
            shadowOf(app()).grantPermissions(perms);
            LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled("gps", true);
            shadowOf(lm).setLastKnownLocation("gps", new Location("gps"));
            // The grant results are all zeros, and PERMISSION_GRANTED is 0.
            a.onRequestPermissionsResult(2019, perms, new int[perms.length]);
            // expect skips other messages, so this needs at least four country messages, each
            // carrying the lower-cased code.
            for (int i = 0; i < 4; i++) expect(d, 2, 'd', 'e');
        }
    }

    @Test
    public void firstFrameFadesCover() throws Exception {
        ControlActivity a = start(ControlActivity.class);
        View bg = a.findViewById(R.id.imageBg), bar = a.findViewById(R.id.progressBar1);
        // The progress bar disappears at the first frame.
        until(() -> bar.getVisibility() == View.GONE);
        idle(1100);
        // Within 1100 ms after that, the cover has faded to transparent.
        assertEquals(0f, bg.getAlpha(), 0.01f);
    }

    @Test
    public void savedFileScannedAndKeyFrameAsked() throws Exception {
        try (FakeDevice d = new FakeDevice()) {
            d.awaitLink();
            ControlActivity a = start(ControlActivity.class);
            expect(d, 4); // the SDK asks for a key frame as play starts
            until(() -> a.mFrameRender.getFrameWidth() > 0);
            File f = new File(a.getCacheDir(), "shot.jpg");
            // An empty path must not send a broadcast, which the single broadcast counted below
            // confirms.
            a.cb_data(0, new byte[0], 0); // no path: nothing to scan
            // snapShot writes through the play handle, and exactly one scan follows for that file.
            assertTrue(FHSDK.snapShot(FHSDK.handle, f.getPath()));
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            assertEquals(1, sent.size());
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
            assertEquals(Uri.fromFile(f), sent.get(0).getData());
        }
    }

    @Test
    public void outputVideoFeedsOnUpdateFrame() throws Exception {
        Probe p = start(Probe.class);
        Thread.sleep(300);
        // With video output off, no frame reaches onUpdateFrame.
        assertEquals(0, p.frames.get());
        p.setOutputVideo(true);
        until(() -> p.frames.get() >= 2);
        p.setOutputVideo(false);
        // The 150 ms lets frames already in flight land before the count is frozen.
        Thread.sleep(150);
        int n = p.frames.get();
        Thread.sleep(300);
        assertEquals(n, p.frames.get());
    }

    @Test
    public void glPathSwitchesVideoViews() throws Exception {
        Probe p = start(Probe.class);
        ViewGroup l = layout(p);
        p.switchCamera(); // stream mode 1: 640 wide
        until(() -> p.mFrameRender.getFrameWidth() == 640);
        p.switchOpenGlFilter(1);
        p.switchOpenGlFilter(1);
        // Filter 1 puts an XsSurfaceView in front, 2 a CameraSurfaceView, and 0 the GLFrameSurface
        // again; frame counts above one show each one is drawing.
        XsSurfaceView xs = (XsSurfaceView) first(l);
        until(() -> xs.getFrameCount() > 1);
        p.switchOpenGlFilter(2);
        p.switchOpenGlFilter(2);
        CameraSurfaceView cam = (CameraSurfaceView) first(l);
        until(() -> cam.getFrameCount() > 1);
        p.switchOpenGlFilter(0);
        p.switchOpenGlFilter(0);
        assertTrue(first(l) instanceof GLFrameSurface);
        until(() -> p.mFrameRender.getFrameWidth() == 640);
        long single = FHSDK.handle;
        // Double window stops the single handle and plays into two views, 1280 and 640 wide.
        p.showDoubleWindow(true);
        assertFalse(FHSDK.startPlay(single));
        ViewGroup two = (LinearLayout) first(l);
        XsSurfaceView left = (XsSurfaceView) two.getChildAt(0), right = (XsSurfaceView) two.getChildAt(1);
        until(() -> left.getFrameWidth() == 1280 && right.getFrameWidth() == 640);
        p.showDoubleWindow(false);
        assertFalse(FHSDK.startPlay(FHSDK.handle - 2)); // the left view's
        // Back to a single GLFrameSurface, whose frames are 1280 wide again.
        assertTrue(first(l) instanceof GLFrameSurface);
        until(() -> p.mFrameRender.getFrameWidth() == 1280);
    }

    /** The video view; only the snapshot view is beside it. */
    private static View first(ViewGroup l) {
        // Expects exactly two children, the video view and the snapshot ImageView.
        assertEquals(2, l.getChildCount());
        return l.getChildAt(0);
    }

    @Test
    public void otherDevicesGetOwnVideoView() throws Exception {
        PlayInfo.udpDevType = 7; // no URL yet: the player fails
        // The cover is handed over between create and start.
        c = Robolectric.buildActivity(Probe.class).create();
        Probe p = (Probe) c.get();
        View cover = new View(p);
        p.setMJHideView(cover);
        c.start().resume().visible();
        IjkVideoView v = p.mjVideoView;
        assertSame(v, layout(p).getChildAt(0));
        shadowOf(getMainLooper()).idle();
        // With no URL, the player does not start and the cover stays opaque.
        assertFalse(v.isPlaying());
        assertEquals(1f, cover.getAlpha(), 0);
        PlayInfo.RTSPUrl = "rtsp://127.0.0.1:7070/webcam";
        // Play has not started 1400 ms after the URL appears but has by 1550 ms, so the next
        // attempt falls in between.
        idle(1400);
        assertFalse(v.isPlaying());
        idle(150);
        assertTrue(v.isPlaying());
        idle(1100);
        // The cover then fades out within 1100 ms.
        assertEquals(0f, cover.getAlpha(), 0.01f);
        close();

        PlayInfo.udpDevType = 0;
        // decodeType 4 puts a single MyGLSurfaceView in the layout and creates no frame renderer.
        PlayInfo.decodeType = 4;
        p = start(Probe.class);
        assertEquals(1, layout(p).getChildCount());
        assertSame(MyGLSurfaceView.getCurrent(), layout(p).getChildAt(0));
        assertNull(p.mFrameRender);
        close();

        PlayInfo.decodeType = 0;
        PlayInfo.udpDevType = 10;
        p = start(Probe.class);
        // udpDevType 10 gets no video view at all.
        assertEquals(0, layout(p).getChildCount());
    }

    @Test
    public void snapshotShrinksToTopRightAndGoes() throws Exception {
        Probe p = start(Probe.class);
        until(() -> p.mFrameRender.getFrameWidth() > 0);
        // The snapshot ImageView sits beside the video and starts out invisible.
        ImageView iv = (ImageView) layout(p).getChildAt(1);
        assertEquals(View.INVISIBLE, iv.getVisibility());
        assertTrue(FHSDK.snapShot(FHSDK.handle, p.getCacheDir() + "/s.jpg"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, iv.getVisibility());
        // The bitmap is set within 50 ms of the snapshot.
        idle(50);
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        Animation a = iv.getAnimation();
        Transformation t = new Transformation();
        // Reads the animation's matrix at its end time.
        a.getTransformation(a.getStartTime() + a.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m); // a fifth, around 200 px in from the top right
        // Scaling by 0.2 about a pivot (px, py) leaves a translation of 0.8 px and 0.8 py. So x =
        // 0.8 × (width − 200) and y = 160 put the pivot 200 px in from the right and 200 px down;
        // with a 1280-wide screen, x is 864.
        float x = .8f * (GLFrameRenderer.mScreenWidth - 200);
        assertArrayEquals(new float[]{.2f, 0, x, 0, .2f, 160, 0, 0, 1}, m, .01f);
        idle(1200);
        assertEquals(View.GONE, iv.getVisibility());
        // After the animation, the view is hidden and its drawable no longer holds a bitmap.
        assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
    }
}
