/*
 * Runs ControlActivity against FakeDevice and reads the control packets it streams once the rocker
 * panel is shown, checking stick, trim and flag bytes after each tap or touch. Every packet read
 * goes through await, which also checks the checksum: the bytes after the leading 0xFF must sum to
 * 0xFF modulo 256. start lays the decor view out at 1280 by 720 so the touch helper can hit points
 * given as fractions of each view's size. The last test feeds raw bytes straight to
 * BaseApplication to check how incoming frames are split, checked and turned into key events.
 */
package com.valdelix.macrochip;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;
import android.os.Looper;
import android.view.*;
import android.widget.ImageView;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.activity.ControlActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.*;
import java.util.function.*;

/** ControlActivity as the user runs it, read from the packets a loopback device receives; the link's frames. */
@RunWith(RobolectricTestRunner.class)
public class ControlPacketTest {
    private FakeDevice dev;
    private ActivityController<ControlActivity> c;
    private ControlActivity a;

    @Before
    public void start() throws Exception {
        PlayInfo.deviceId = "720P";
        PlayInfo.udpDevType = PlayInfo.decodeType = 0;
        dev = new FakeDevice();
        c = Robolectric.buildActivity(ControlActivity.class).setup();
        a = c.get();
        View d = a.getWindow().getDecorView();
        // 1 << 30 is MeasureSpec.EXACTLY. Without this layout the views have zero size and every
        // touch would hit the origin.
        d.measure(View.MeasureSpec.makeMeasureSpec(1280, 1 << 30), View.MeasureSpec.makeMeasureSpec(720, 1 << 30));
        d.layout(0, 0, 1280, 720);
        idle(0);
    }

    @After
    public void stop() throws Exception {
        if (!a.isDestroyed()) c.pause().stop().destroy();
        dev.close();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) {
        v(id).performClick();
        idle(0);
    }

    private int img(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private int vis(int id) {
        return v(id).getVisibility();
    }

    private void touch(int id, float fx, float fy) {
        View t = v(id);
        // Coordinates are fractions of the view, so (0, 0) is its top left and (1, 1) its bottom
        // right. Only ACTION_DOWN is sent here, with no ACTION_UP after it.
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, fx * t.getWidth(), fy * t.getHeight(), 0));
    }

    /** Reads packets (checksums right) until one matches. */
    private byte[] await(Predicate<byte[]> p) throws Exception {
        // Reads at most 200 packets before failing.
        for (int i = 0; i < 200; i++) {
            byte[] b = dev.packet();
            int sum = 0;
            // Bytes are signed, so 0x90 adds −112 and 0x89 adds −119, and masking with 0xFF still
            // gives the modular sum. For the resting packet below the sum is −1, whose low byte is
            // 0xFF.
            for (int k = 1; k < b.length; k++) sum += b[k];
            assertEquals(0xFF, sum & 0xFF);
            if (p.test(b)) return b;
        }
        throw new AssertionError("no such packet");
    }

    private static void until(BooleanSupplier s) throws Exception {
        // Polls up to 150 × 20 ms, three seconds, and runs main-looper work between the sleeps.
        for (int i = 0; i < 150 && !s.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(s.getAsBoolean());
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        // The cast lets hex literals above 127 be written; for example, 0xFE becomes −2.
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void hideButtonSendsSticksAndTrims() throws Exception {
        tap(R.id.button_hide);
        // VISIBLE is 0, so the OR is 0 only when both panels are visible.
        assertEquals(VISIBLE, vis(R.id.layout_rocker) | vis(R.id.layout_center));
        // left Y rests at 0, the rest in the middle; sum 0x176 wraps
        assertArrayEquals(bytes(0xFF, 8, 0, 63, 64, 63, 0x90, 16, 16, 0, 0x89), await(b -> true));
        // Moves the left stick to its top left and the right stick to its bottom right, then taps
        // each of the three trims near one end.
        touch(R.id.rocker_left, 0, 0);
        touch(R.id.rocker_right, 1, 1);
        touch(R.id.trim_left, 0.9f, 0.5f);
        touch(R.id.trim_side, 0.5f, 0.1f);
        touch(R.id.trim_right, 0.1f, 0.5f);
        // sum 0x2B3: a negative running byte
        byte[] moved = bytes(0xFF, 8, 0xFE, 0, 127, 127, 0x91, 15, 15, 0, 0x4C);
        // Waits for the packet to change, skipping packets sent before all the touches landed.
        await(b -> Arrays.equals(b, moved));
        tap(R.id.button_hide);
        // Only GONE has the 8 bit, so the AND equals GONE only when both panels are GONE.
        assertEquals(GONE, vis(R.id.layout_rocker) & vis(R.id.layout_center));
        try {
            // dev.packet must throw SocketTimeoutException here; if 40 packets arrive, streaming
            // went on.
            for (int i = 0; i < 40; i++) dev.packet();
            fail("packets go on while hidden");
        } catch (SocketTimeoutException stopped) {
        }
    }

    @Test
    public void speedNoHeadAndCalibrationFlags() throws Exception {
        tap(R.id.button_hide);
        int[] icons = {R.drawable.ic_speed_1, R.drawable.ic_speed_2, R.drawable.ic_speed_0};
        // Each tap steps both the speed icon and byte 9 through 1, 2 and back to 0.
        for (int i = 0; i < 3; i++) {
            tap(R.id.button_speed);
            assertEquals(icons[i], img(R.id.button_speed));
            int speed = (i + 1) % 3;
            // speed is a fresh effectively-final local on each pass, as the lambda needs.
            await(b -> b[9] == speed);
        }
        tap(R.id.button_nohand);
        assertEquals(R.drawable.ic_nohand_no, img(R.id.button_nohand));
        await(b -> b[9] == 0x10);
        View cal = v(R.id.button_calibration);
        tap(R.id.button_calibration);
        assertEquals(0.5f, cal.getAlpha(), 0);
        // b[6] is signed, so the constant is cast to byte; the calibration tap gives 0xD0 here,
        // against the resting 0x90 in the first test.
        await(b -> b[6] == (byte) 0xD0);
        // The button is still disabled at 950 ms and enabled again by 1050 ms, so the calibration
        // lock lasts about a second.
        idle(950);
        assertFalse(cal.isEnabled());
        idle(100);
        assertTrue(cal.isEnabled());
        await(b -> b[6] == (byte) 0x90);
        tap(R.id.button_nohand);
        assertEquals(R.drawable.ic_nohand, img(R.id.button_nohand));
        await(b -> b[9] == 0);
    }

    @Test
    public void altitudeHoldPulsesTakeOffLandAndStop() throws Exception {
        View fly = v(R.id.button_tofly), land = v(R.id.button_toland), stop = v(R.id.button_stop);
        // Altitude hold cannot be used until the rocker panel is shown.
        assertFalse(v(R.id.button_atmospheric).isEnabled());
        tap(R.id.button_hide);
        tap(R.id.button_atmospheric);
        assertEquals(R.drawable.atmospheric_on, img(R.id.button_atmospheric));
        for (View b : new View[]{fly, land, stop}) assertEquals(VISIBLE, b.getVisibility());
        // With hold on, the left-Y byte rests at 126 instead of 0, while byte 3 stays 63.
        await(b -> b[2] == 126 && b[3] == 63);
        tap(R.id.button_tofly);
        // Land is tapped 500 ms after take-off, while take-off is still running.
        idle(500);
        tap(R.id.button_toland);
        assertFalse(fly.isEnabled() || land.isEnabled());
        // Byte 9 is expected to show 0xC0 after both taps.
        await(b -> b[9] == (byte) 0xC0);
        idle(450);
        assertFalse(fly.isEnabled());
        idle(100);
        // take-off's reset falls through and ends land too, half a second early
        assertTrue(fly.isEnabled() && land.isEnabled());
        await(b -> b[9] == 0);
        // Stop dims the button to half alpha and sets 0x20 in byte 9 for about a second.
        tap(R.id.button_stop);
        assertEquals(0.5f, stop.getAlpha(), 0);
        await(b -> b[9] == 0x20);
        idle(1000);
        await(b -> b[9] == 0);
        tap(R.id.button_atmospheric);
        for (View b : new View[]{fly, land, stop}) assertEquals(GONE, b.getVisibility());
        // Turning hold off returns left Y to 0 and hides the three buttons.
        await(b -> b[2] == 0);
    }

    @Test
    public void flipSendsRollForElevenPackets() throws Exception {
        tap(R.id.button_hide);
        tap(R.id.button_flip);
        View flip = v(R.id.button_flip);
        assertEquals(R.drawable.ic_flip_no, shadowOf(flip.getBackground()).getCreatedFromResId());
        // Flip is armed but the stick is centred, so five packets still carry 0 in byte 9.
        for (int i = 0; i < 5; i++) assertEquals(0, await(b -> true)[9]);
        touch(R.id.rocker_right, 0.5f, 0);
        // Pushing the right stick to its top edge fires the flip, and byte 9 becomes 4.
        await(b -> b[9] == 4);
        v(R.id.rocker_right).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // n counts the packet that await returned and the loop counts the rest, so 11 packets in
        // all carry the flip.
        int n = 1;
        while (dev.packet()[9] == 4) n++;
        assertEquals(11, n);
        idle(0);
        // After the flip the button goes back to its normal icon, and the same push now leaves
        // byte 9 at 0.
        assertEquals(R.drawable.ic_flip, shadowOf(flip.getBackground()).getCreatedFromResId());
        touch(R.id.rocker_right, 0.5f, 0);
        for (int i = 0; i < 5; i++) assertEquals(0, await(b -> b[4] == 0)[9]);
    }

    @Test
    public void gravityHandsRightRockerToTilt() throws Exception {
        RockerView r = v(R.id.rocker_right);
        tap(R.id.button_g);
        // With no accelerometer registered, the button only shows this toast.
        assertEquals("device not support SensorManager", ShadowToast.getTextOfLatestToast());
        ShadowSensorManager sm = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        tap(R.id.button_g);
        assertEquals(R.drawable.ic_g_on, img(R.id.button_g));
        // A tilt of 5 on the Y axis. A touch at (0, 0) gives X 0 without gravity, as shown further
        // down, but here X reads 127 because the tilt drives the stick.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 5, 0}).build());
        touch(R.id.rocker_right, 0, 0);
        assertEquals(127, r.getXV());
        tap(R.id.button_g);
        assertEquals(R.drawable.ic_g_off, img(R.id.button_g));
        // Turning G off unregisters the listener and gives the stick back to touch.
        assertTrue(sm.getListeners().isEmpty());
        touch(R.id.rocker_right, 0, 0);
        assertEquals(0, r.getXV());
        tap(R.id.button_g);
        // G is turned on again and the activity is destroyed with it on; the listener must still
        // be removed.
        c.pause().stop().destroy();
        assertTrue(sm.getListeners().isEmpty());
    }

    @Test
    public void deviceKeysTakePhotoAndRecord() throws Exception {
        // Photos need the save folder to exist before the key arrives.
        MyApplication.getInstance().createFilePath();
        dev.awaitLink();
        // A key message from the device; the value 1 is expected to take a photo.
        dev.send((byte) 1, (byte) 1);
        File dir = new File(BaseApplication.SAVE_PATH);
        until(() -> dir.list((d, n) -> n.endsWith(".jpg")).length > 0);
        View reco = v(R.id.button_reco), time = v(R.id.video_time_chronometer);
        for (int key : new int[]{3, 2, 2, 4}) {
            // The identity comparison works because autoboxed Booleans are the shared TRUE and
            // FALSE constants. Each key is expected to flip the recording state, so 3, 2, 2, 4
            // alternate start and stop.
            boolean on = reco.getTag() == Boolean.FALSE;
            dev.send((byte) 1, (byte) key);
            until(() -> reco.getTag() == Boolean.valueOf(on));
            // The chronometer shows only while recording, and photo is disabled only while
            // recording.
            assertEquals(on ? VISIBLE : GONE, time.getVisibility());
            assertEquals(!on, v(R.id.button_photo).isEnabled());
        }
    }

    @Test
    public void linkCutsAndChecksFrames() {
        BaseApplication app = BaseApplication.getInstance();
        List<Integer> keys = new ArrayList<>();
        // Collects each event code as the listener receives it.
        app.setAnalysisListener((what, res) -> keys.add(what));
        // countryCode is static and is cleared so that the country frame below is what sets it.
        BaseApplication.countryCode = null;
        ConfigureInfo.checkTcp = true;
        // noise, then a start-record key split over two reads
        app.onTcpReceiveData(bytes(0, 0xFF, 2, 1));
        idle(0);
        // The frame is incomplete after the first read, so there is no event yet; the leading 0
        // before 0xFF is skipped.
        assertTrue(keys.isEmpty());
        // Completes the split frame: 2 + 1 + 3 + 0xF9 = 255.
        app.onTcpReceiveData(bytes(3, 0xF9));
        // country and a photo key in one read
        app.onTcpReceiveData(bytes(0xFF, 3, 2, 'D', 'E', 0x71, 0xFF, 2, 1, 1, 0xFB));
        // a wrong checksum: dropped while checked, taken when not
        app.onTcpReceiveData(bytes(0xFF, 2, 1, 4, 0));
        // With checking off, the same bad frame (its bytes sum to 7) is accepted and gives its
        // event.
        ConfigureInfo.checkTcp = false;
        app.onTcpReceiveData(bytes(0xFF, 2, 1, 4, 0));
        idle(0);
        // The country payload is stored in lower case.
        assertEquals("de", BaseApplication.countryCode);
        // The codes follow frame order: value 3 gives 2010, 1 gives 2008 and 4 gives 2011, while
        // the first bad frame gives nothing.
        assertEquals(Arrays.asList(2010, 2008, 2011), keys);
    }
}
