/*
 * Robolectric tests for WelcomeActivity. They cover the start button's storage permission check,
 * the help pager, six quick taps on the version text, the firmware version line, and the country
 * code exchange with a FakeDevice over loopback while GeocoderShadow fixes the phone's country.
 * setUp clears the static values the activity reads and writes, then builds and resumes a fresh
 * activity. next() reads the intents the activity started, and idle() advances the paused main
 * looper so that posted and delayed tasks run.
 */
package com.valdelix.macrochip;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The shadow makes every Geocoder lookup answer with GeocoderShadow.country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class WelcomeActivityTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    @Before
    public void setUp() {
        // These statics outlive a test, so each test starts with them unset.
        PlayInfo.firmwareVer = null;
        MyApplication.countryCode = null;
        MyApplication.SAVE_PATH = null;
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so teardown only runs on one that is still
        // alive.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due; idle(0) runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private String next() {
        Intent intent;
        do { // skips the system's permission requests
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // Returns null once no more started activities are queued.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void startOpensControlOnlyWithStoragePermissions() {
        // With storage denied, the click shows a toast, starts nothing and leaves SAVE_PATH unset.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        click(R.id.button_start);
        assertEquals("Error! Please open permissions", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertNull(MyApplication.SAVE_PATH);

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        click(R.id.button_start);
        assertEquals(ControlActivity.class.getName(), next());
        // Once permission is granted, the DroneCam folder exists on external storage and SAVE_PATH
        // is its path with a trailing slash.
        File dir = new File(Environment.getExternalStorageDirectory(), "DroneCam");
        assertTrue(dir.isDirectory());
        assertEquals(dir.getAbsolutePath() + "/", MyApplication.SAVE_PATH);
    }

    @Test
    public void helpPagerMarksShownPageAndBackCloses() {
        click(R.id.button_help);
        assertEquals(HelpImagePageActivity.class.getName(), next());
        // A started intent is only recorded, not launched, so the help screen is built separately
        // here.
        ActivityController<HelpImagePageActivity> c = Robolectric.buildActivity(HelpImagePageActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.content_vp);
        IndicatorView dots = c.get().findViewById(R.id.indicatorView);
        assertEquals(2, pager.getAdapter().getCount());
        // the pager adds each page at index 0: page 0 ends up second
        assertEquals(R.drawable.help_item01, shadowOf(pager.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.help_item02, shadowOf(pager.getChildAt(0).getBackground()).getCreatedFromResId());
        // The indicator follows the pager: it starts at 0 and moves to 1 with the page.
        assertEquals(0, dots.getCurrentIndex());
        pager.setCurrentItem(1);
        assertEquals(1, dots.getCurrentIndex());
        c.get().findViewById(R.id.back_btn).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void sixQuickTapsOnVersionOpenLogList() throws Exception {
        // the click logic reads System.currentTimeMillis(), the real clock under Robolectric 4.18
        LogRecordUtils.addLog("marker");
        // The tap counter uses the wall clock, so the test waits for real time rather than idling
        // the looper.
        View version = activity.findViewById(R.id.version_tv);
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        Thread.sleep(550);
        version.performClick(); // too slow: the count starts again from this tap
        // Together with the tap above, that makes 5 since the reset, one short of opening the
        // list.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertNull(next());
        version.performClick();
        assertEquals(LogListActivity.class.getName(), next());
        // The log list's content holds a ListView whose last item is the entry added above.
        ListView list = (ListView) ((android.view.ViewGroup) Robolectric.setupActivity(LogListActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.getItemAtPosition(list.getCount() - 1).toString().endsWith(" marker"));
    }

    @Test
    public void firmwareLineShowsOnceVersionIsKnown() {
        TextView version = activity.findViewById(R.id.version_tv);
        // After 300 ms, and before any firmware version is known, only the app version is shown.
        idle(300);
        assertEquals("app ver: 1.0.4", version.getText().toString());
        PlayInfo.firmwareVer = "2.0.7";
        idle(1000);
        assertEquals("app ver: 1.0.4\nfirmware ver: 2.0.7", version.getText().toString());
        // After destroy, clearing firmwareVer no longer changes the text, so the version line
        // stops updating with the activity.
        controller.pause().stop().destroy();
        PlayInfo.firmwareVer = null;
        idle(1000);
        assertTrue(version.getText().toString().endsWith("2.0.7"));
    }

    /** The device reports "de"; the phone stands in the given country. */
    private FakeDevice deviceInDe(String phone, boolean location) throws Exception {
        // Binds the ports that the activity's link connects to; awaitLink waits up to about 4 s
        // for it.
        FakeDevice device = new FakeDevice();
        device.awaitLink();
        if (location) {
            shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        }
        GeocoderShadow.country = phone;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Payload 2,'d','e' is the device's country message; the activity stores it in
        // MyApplication.countryCode.
        device.send((byte) 2, (byte) 'd', (byte) 'e');
        // The link runs off the main looper, so this polls up to 100 × 20 ms instead of idling.
        for (int i = 0; i < 100 && MyApplication.countryCode == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("de", MyApplication.countryCode);
        // Runs the main-looper work, so the location fix and geocoder answer are compared with the
        // device's country.
        idle(1000);
        return device;
    }

    @Test
    public void otherPhoneCountryIsSentFourTimesASecondApart() throws Exception {
        try (FakeDevice device = deviceInDe("FR", true)) {
            long start = System.nanoTime();
            for (int i = 0; i < 4; i++) {
                // Each message is type 2 with the phone country "FR" in lower case.
                assertArrayEquals(new byte[] {2, 'f', 'r'}, device.message(2000));
            }
            // Four messages spread over more than 2.5 s: the first may come at once, then three
            // gaps of about 1 s.
            assertTrue(System.nanoTime() - start > 2_500_000_000L);
            // No fifth message follows within 1.2 s.
            assertNull(device.message(1200));
        }
    }

    @Test
    public void sameCountrySendsNothing() throws Exception {
        try (FakeDevice device = deviceInDe("DE", true)) {
            // The phone country "DE" matches the device's "de" regardless of case, so no message
            // is sent.
            assertNull(device.message(1500));
        }
    }

    @Test
    public void deniedLocationShowsErrorOnce() throws Exception {
        try (FakeDevice device = deviceInDe("FR", false)) {
            // Without location permission, the activity shows this error toast and requests fine
            // location.
            assertEquals("错误! 请开启权限", ShadowToast.getTextOfLatestToast());
            assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Two more seconds pass, yet only the one toast has been shown.
            idle(2000);
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }
}
