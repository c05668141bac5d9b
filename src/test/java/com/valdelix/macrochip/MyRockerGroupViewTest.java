/*
 * Robolectric tests for the floating rocker in MyRockerGroupView. group() builds the view from an
 * attribute set (100 px rocker, default gravity 83, given edge_reposition and show_rocker), then
 * measures and lays it out at exactly 400 × 300. touch() sends a MotionEvent straight to
 * onTouchEvent and lays the group out again, so the asserts on the rocker's bounds and values read
 * the state after each event.
 */
package com.valdelix.macrochip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.*;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.widgets.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MyRockerGroupViewTest {

    /** A 400 x 300 group with a 100 px rocker, laid out. */
    private static MyRockerGroupView group(String edges, String show) {
        // Gravity 83 is BOTTOM (80) | LEFT (3). edge_reposition takes the same gravity bits,
        // naming the edges where the rocker is kept inside the group.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rocker_size, "100px")
                .addAttribute(R.attr.default_gravity, "83")
                .addAttribute(R.attr.edge_reposition, edges)
                .addAttribute(R.attr.show_rocker, show)
                .build();
        MyRockerGroupView group = new MyRockerGroupView(RuntimeEnvironment.getApplication(), attrs);
        layout(group);
        return group;
    }

    private static void layout(View group) {
        group.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 400, 300);
    }

    private static void touch(MyRockerGroupView group, int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState; the times are 0
        // because only position and action matter here.
        group.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Re-lays out after every event so that getLeft/getTop reflect a fresh layout pass.
        layout(group);
    }

    @Test
    public void rockerFollowsTheFingerAndReturns() {
        MyRockerGroupView group = group("0", "false");
        MyRockerView rocker = group.getRockerView();
        // default place: bottom left (gravity 83), hidden
        assertEquals(0, rocker.getLeft());
        // Bottom equals the group height of 300, from the BOTTOM gravity bit.
        assertEquals(300, rocker.getBottom());
        assertEquals(View.INVISIBLE, rocker.getVisibility());

        touch(group, MotionEvent.ACTION_DOWN, 300, 100);
        assertEquals(View.VISIBLE, rocker.getVisibility());
        // The 100 px rocker is centred on the touch: 300 - 50 = 250 and 100 - 50 = 50.
        assertEquals(250, rocker.getLeft());
        assertEquals(50, rocker.getTop());
        // The finger moves 30 px right and 20 px up from the down point. Both values end above the
        // midpoint, so Y grows as the finger moves up.
        touch(group, MotionEvent.ACTION_MOVE, 330, 80);
        assertTrue(group.getValueX() > group.getValueMax() / 2);
        assertTrue(group.getValueY() > group.getValueMax() / 2);

        touch(group, MotionEvent.ACTION_UP, 330, 80);
        // Release puts both values back at the midpoint, valueMax / 2.
        assertEquals(group.getValueMax() / 2, group.getValueX());
        assertEquals(group.getValueMax() / 2, group.getValueY());
        // back to the default place, for every later touch too
        assertEquals(0, rocker.getLeft());
        assertEquals(300, rocker.getBottom());
        assertEquals(View.INVISIBLE, rocker.getVisibility());

        // With touch disabled, a down event neither moves nor shows the rocker.
        group.setCanTouch(false);
        touch(group, MotionEvent.ACTION_DOWN, 60, 60);
        assertEquals(0, rocker.getLeft());
        assertEquals(View.INVISIBLE, rocker.getVisibility());
    }

    @Test
    public void touchesNearTheEdgesAreClampedOnlyWhereAsked() {
        // FILL (119): all four edges keep the whole rocker inside
        MyRockerGroupView clamped = group("119", "true");
        // Centred at (10,290), the rocker would span left -40 to bottom 340. FILL clamps it to
        // left 0 and bottom 300.
        touch(clamped, MotionEvent.ACTION_DOWN, 10, 290);
        assertEquals(0, clamped.getRockerView().getLeft());
        assertEquals(300, clamped.getRockerView().getBottom());
        // Centred at (395,5), it would have right 445 and top -45. These are clamped to 400 and 0.
        touch(clamped, MotionEvent.ACTION_DOWN, 395, 5);
        assertEquals(400, clamped.getRockerView().getRight());
        assertEquals(0, clamped.getRockerView().getTop());

        // TOP (48) only: the left edge is not clamped
        MyRockerGroupView top = group("48", "true");
        // Centred at (10,5), it gives left -40 and top -45. Only the top is clamped, to 0.
        touch(top, MotionEvent.ACTION_DOWN, 10, 5);
        assertEquals(-40, top.getRockerView().getLeft());
        assertEquals(0, top.getRockerView().getTop());
    }
}
