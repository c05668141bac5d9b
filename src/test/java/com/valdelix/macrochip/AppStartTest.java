/*
 * Resolves the app's launch intent the way a home screen would, asserts that it opens
 * WelcomeActivity with the expected version label, then lays the screen out at 1280 by 720,
 * renders it to a PNG and prints every visible text in view-tree order.
 */
package com.valdelix.macrochip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.valdelix.macrochip.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.time.Duration;

/** Starts the app as its launcher does, saves the screen to target/welcome.png and prints its texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensWelcomeScreen() throws Exception {
        // Checks that the manifest's application class is the one Robolectric instantiated.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valdelix.macrochip");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(WelcomeActivity.class, launcher);
        // setup() takes the activity through create, start, resume and visible, and passes the
        // launcher's intent so the activity receives it.
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // Advances the main looper 300 ms so delayed posts from startup run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        TextView version = activity.findViewById(R.id.version_tv);
        assertEquals("app ver: 1.0.4", version.getText().toString());

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand because Robolectric has no real window;
        // without this, draw would paint a zero-size tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative and resolves against the working directory, so the target folder
        // must already exist or the stream throws.
        File png = new File("target/welcome.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first and checks visibility only on each TextView itself, so a VISIBLE
     * label under a GONE parent still prints, and Buttons print too because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
