/*
 * Drives ControlActivity through its buttons under Robolectric and checks the side effects: files
 * in MyApplication.SAVE_PATH, media-scanner broadcasts, the shutter sound, drawables and started
 * activities. Background work runs on real threads, so the helpers mix Thread.sleep with idling
 * the main looper and poll with bounded retries. setUp gives each test a fresh activity, and
 * tearDown destroys it unless the test already did.
 */
package com.valdelix.macrochip;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.*;
import android.media.SoundPool;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.macrochip.activity.ControlActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

/** Photo, record, album, image flip, VR, settings and back on the control screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlFunctionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ControlActivity> c;
    private ControlActivity a;

    @Before
    public void setUp() {
        // The storage permissions are granted before the activity starts, because saving photos
        // and video needs them, and createFilePath makes the folder that saved() lists.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // These SDK fields are static and persist between tests, so they are set here to give
        // every test the same device.
        PlayInfo.deviceId = "720P";
        PlayInfo.udpDevType = PlayInfo.decodeType = 0;
        MyApplication.getInstance().createFilePath();
        c = Robolectric.buildActivity(ControlActivity.class).setup();
        a = c.get();
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, and a second destroy would fail, so this
        // checks first.
        if (!a.isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * Sleeping lets worker threads post their results, and idle() then runs everything due on the
     * main looper without moving its clock.
     */
    private static void settle(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) throws Exception {
        v(id).performClick();
        settle(0);
    }

    /** The cover goes at the first frame. */
    private void awaitFrame() throws Exception {
        // The imageBg tag holds a Boolean that stays true while the cover is up; this polls up to
        // 50 × 100 ms, about five seconds.
        for (int i = 0; i < 50 && (boolean) v(R.id.imageBg).getTag(); i++) settle(100);
        assertFalse((boolean) v(R.id.imageBg).getTag());
    }

    /** Files sent to the media scanner, once there are n (bounded wait). */
    private List<File> scans(int n) throws Exception {
        List<File> u = new ArrayList<>();
        // Rebuilds the list from all broadcasts on each pass, so it holds every scan so far. After
        // 50 passes it returns however many there are, and the callers assert the count.
        for (int i = 0; i < 50 && u.size() < n; i++) {
            settle(100);
            u.clear();
            for (Intent s : shadowOf(app).getBroadcastIntents())
                if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(s.getAction())) u.add(new File(s.getData().getPath()));
        }
        return u;
    }

    private List<String> saved() {
        // The names come in no set order, and an empty folder gives an empty list.
        return Arrays.asList(new File(MyApplication.SAVE_PATH).list());
    }

    private static int res(Drawable d) {
        // Returns the resource id a drawable was inflated from, so icons can be compared by id.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void photoSavesJpegPlaysShutterScansAndDropsQuickSecondTap() throws Exception {
        awaitFrame();
        tap(R.id.button_photo);
        // The second tap lands at the same instant as the first, so only one photo should be
        // written.
        tap(R.id.button_photo);
        List<File> f = scans(1);
        // Waits again so that a late second file would show up in the next scan count.
        settle(300);
        assertEquals(1, scans(1).size());
        assertEquals(Arrays.asList(f.get(0).getName()), saved());
        // ImageIO returns null for data it cannot decode, so this checks that a real image was
        // written.
        assertNotNull(ImageIO.read(f.get(0)));
        // The sound pool is a private static in SoundPoolUtil and is read by reflection; the
        // shutter clip is reported as loaded before checking that it was played.
        Field pool = SoundPoolUtil.class.getDeclaredField("sPool");
        pool.setAccessible(true);
        SoundPool p = (SoundPool) pool.get(null);
        shadowOf(p).notifyResourceLoaded(R.raw.mic_photograph, true);
        assertTrue(shadowOf(p).wasResourcePlayed(R.raw.mic_photograph));
        // Both real time and the looper clock move 650 ms, past the quick-tap window, so the third
        // tap makes a second file.
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        tap(R.id.button_photo);
        assertEquals(2, scans(2).size());
    }

    @Test
    public void recordStartsAndStopsAndLeavingStopsIt() throws Exception {
        awaitFrame();
        ImageView reco = (ImageView) v(R.id.button_reco);
        Chronometer chrono = (Chronometer) v(R.id.video_time_chronometer);
        tap(R.id.button_reco);
        settle(500);
        assertFalse(v(R.id.button_photo).isEnabled());
        assertTrue(((AnimationDrawable) reco.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, chrono.getVisibility());
        // Robolectric's SystemClock moves only when the looper is advanced by time, and settle
        // only idles, so the base set at start still equals now.
        assertEquals(SystemClock.elapsedRealtime(), chrono.getBase());
        tap(R.id.button_reco);
        File f = scans(1).get(0);
        assertEquals(Arrays.asList(f.getName()), saved());
        assertTrue(f.length() > 0);
        assertEquals(R.drawable.ic_reco_off, res(reco.getDrawable()));
        assertEquals(View.GONE, chrono.getVisibility());
        assertTrue(v(R.id.button_photo).isEnabled());

        // Starts a second recording and destroys the activity mid-way; leaving the screen must
        // stop the recording.
        tap(R.id.button_reco);
        settle(500);
        c.pause().stop().destroy();
        settle(300);
        assertEquals(R.drawable.ic_reco_off, res(reco.getDrawable()));
        File[] g = new File(MyApplication.SAVE_PATH).listFiles();
        assertEquals(2, g.length);
        // The total size is taken twice, 400 ms apart; equal sums show that nothing is still
        // writing.
        long len = g[0].length() + g[1].length();
        settle(400);
        assertEquals(len, g[0].length() + g[1].length());
    }

    @Test
    public void albumListsSavedFilesAndBackReturns() throws Exception {
        awaitFrame();
        tap(R.id.button_photo);
        tap(R.id.button_reco);
        settle(500);
        tap(R.id.button_reco);
        assertEquals(2, scans(2).size());
        tap(R.id.button_album);
        // The album button finishes this screen as it starts MediaActivity.
        assertTrue(a.isFinishing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<MediaActivity> m = Robolectric.buildActivity(MediaActivity.class, i).setup();
        // The album's list is the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) m.get().findViewById(android.R.id.content)).getChildAt(0);
        List<Object> names = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) names.add(list.getAdapter().getItem(k));
        assertEquals(saved().size(), names.size());
        // Equal counts plus containsAll mean the list holds exactly the saved names.
        assertTrue(names.containsAll(saved()));
        // Back from the album is expected to reopen the control screen and finish the album
        // itself.
        m.get().onBackPressed();
        assertEquals(ControlActivity.class.getName(), shadowOf(m.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.get().isFinishing());
        m.pause().stop().destroy();
    }

    @Test
    public void imageFlipSendsFlipMessage() throws Exception {
        try (FakeDevice d = new FakeDevice()) {
            d.awaitLink();
            settle(200);
            tap(R.id.button_rev);
            byte[] m;
            while ((m = d.message(3000)) != null && m[0] != 0x05) ;
            assertArrayEquals(new byte[]{0x05}, m);
        }
    }

    @Test
    public void vrTogglesSideBySideDrawing() throws Exception {
        View b = v(R.id.button_3d);
        tap(R.id.button_3d);
        // Reads mFrameRender directly to see whether side-by-side drawing is on.
        assertTrue(a.mFrameRender.isVrMode());
        assertEquals(R.drawable.ic_3d_on, res(b.getBackground()));
        tap(R.id.button_3d);
        assertFalse(a.mFrameRender.isVrMode());
        assertEquals(R.drawable.ic_3d_off, res(b.getBackground()));
    }

    @Test
    public void settingsTogglesRightPanelAndBackCloses() throws Exception {
        ImageView s = (ImageView) v(R.id.button_setting);
        tap(R.id.button_setting);
        assertEquals(View.VISIBLE, v(R.id.layout_right).getVisibility());
        assertEquals(R.drawable.ic_setting_on, res(s.getDrawable()));
        tap(R.id.button_setting);
        assertEquals(View.GONE, v(R.id.layout_right).getVisibility());
        assertEquals(R.drawable.ic_setting, res(s.getDrawable()));
        tap(R.id.button_back);
        // Back finishes the activity; tearDown's isDestroyed check still lets it destroy the
        // activity.
        assertTrue(a.isFinishing());
    }
}
