/*
 * Hosts one MyRockerView in a FrameLayout and moves it under the user's finger, driving it with
 * synthetic touch events in the rocker's own coordinates. The constructor reads the rocker size,
 * resting gravity and margins, resting visibility and the edges to clamp from XML, then places the
 * rocker at rest. On press, the press point is clamped, the rocker is centred there and given a
 * down event at its centre. Moves become offsets from that press point, and release sends an up
 * event and restores the resting position and visibility.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 自定义摇杆,它包含了一个摇杆控件
 */
public class MyRockerGroupView extends FrameLayout {

    /**
     * Built from the same AttributeSet as this group, so the rocker also reads its own attributes
     * from this group's XML tag.
     */
    private MyRockerView rockerView;//摇杆控件
    //属性部分
    private int rockerSize;//摇杆大小
    /**
     * Resting visibility only: the rocker is always shown while a finger is down and this value is
     * reapplied on release.
     */
    private boolean showRocker = true;//显示摇杆
    private int defaultGravity = Gravity.CENTER;
    private int defaultTopMargin;
    private int defaultBottomMargin;
    private int defaultLeftMargin;
    private int defaultRightMargin;

    /**
     * When set, a press closer than half the rocker size to that edge is pulled inward so the
     * whole rocker stays inside this view.
     */
    private boolean repositionTop;
    private boolean repositionBottom;
    private boolean repositionLeft;
    private boolean repositionRight;

    /**
     * Used both as the clamping distance and as the rocker's own centre coordinate in the
     * synthetic events.
     */
    private int rockerSizeHalf;
    /**
     * Clamped press point, kept as the origin for every later move offset.
     */
    private int downX;
    private int downY;
    private boolean canTouch = true;

    public MyRockerGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRockerGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rockerView = new MyRockerView(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyRockerGroupView);
        // Falls back to 120dp when rocker_size is not set.
        rockerSize = (int) ta.getDimension(R.styleable.MyRockerGroupView_rocker_size, ViewUtils.dp2px(context, 120));
        defaultGravity = ta.getInt(R.styleable.MyRockerGroupView_default_gravity, Gravity.CENTER);
        defaultTopMargin = (int) ta.getDimension(R.styleable.MyRockerGroupView_default_top_margin, 0);
        defaultBottomMargin = (int) ta.getDimension(R.styleable.MyRockerGroupView_default_bottom_margin, 0);
        defaultLeftMargin = (int) ta.getDimension(R.styleable.MyRockerGroupView_default_left_margin, 0);
        defaultRightMargin = (int) ta.getDimension(R.styleable.MyRockerGroupView_default_right_margin, 0);
        showRocker = ta.getBoolean(R.styleable.MyRockerGroupView_show_rocker, true);
        // Read as a Gravity value, and the default NO_GRAVITY sets no edge flag.
        int edgeReposition = ta.getInt(R.styleable.MyRockerGroupView_edge_reposition, Gravity.NO_GRAVITY);
        ta.recycle();

        // 触摸点靠近哪些边缘时把摇杆挪回控件内
        switch (edgeReposition) {
            // Only exact values match, so a combination not listed here, such as BOTTOM|LEFT, sets
            // no flag at all; FILL sets all four.
            case Gravity.LEFT:
                repositionLeft = true;
                break;
            case Gravity.RIGHT:
                repositionRight = true;
                break;
            case Gravity.TOP:
                repositionTop = true;
                break;
            case Gravity.TOP | Gravity.LEFT:
                repositionTop = true;
                repositionLeft = true;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                repositionTop = true;
                repositionRight = true;
                break;
            case Gravity.BOTTOM:
                repositionBottom = true;
                break;
            case Gravity.FILL:
                repositionTop = true;
                repositionBottom = true;
                repositionLeft = true;
                repositionRight = true;
                break;
        }
        // Integer division, so an odd size rounds down, e.g. 121 gives 60.
        rockerSizeHalf = rockerSize / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rockerSize, rockerSize);
        addView(rockerView, layoutParams);
        // Replaces the plain params just added with the gravity and margins of the resting
        // position.
        initDefaultPosition();
        showRocker(showRocker);
        // Only what the rocker draws itself shows.
        rockerView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, events go to FrameLayout's default handling and the rocker neither moves
        // nor gets events.
        if (!canTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                // Example: size 120, half 60, a press at y=20 with top clamping becomes y=60, so
                // the rocker's top edge meets this view's top.
                if (repositionTop && downY < rockerSizeHalf) {
                    downY = rockerSizeHalf;
                }
                if (repositionLeft && downX < rockerSizeHalf) {
                    downX = rockerSizeHalf;
                }
                if (repositionRight && downX > getWidth() - rockerSizeHalf) {
                    downX = getWidth() - rockerSizeHalf;
                }
                if (repositionBottom && downY > getHeight() - rockerSizeHalf) {
                    downY = getHeight() - rockerSizeHalf;
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rockerSize, rockerSize);
                // No gravity is set, so the margins place the rocker's top-left corner half a
                // rocker above and left of the press point, centring it there.
                layoutParams.leftMargin = downX - layoutParams.width / 2;
                layoutParams.topMargin = downY - layoutParams.height / 2;

                rockerView.setLayoutParams(layoutParams);
                // The down event lands exactly on the rocker's centre, so the knob starts at rest.
                rockerView.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(),
                        System.currentTimeMillis(), MotionEvent.ACTION_DOWN, rockerSizeHalf, rockerSizeHalf, 0));
                // Shown on press even when the resting visibility is hidden.
                showRocker(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // After release the rocker moves back to its default position.
                rockerView.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(),
                        System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                initDefaultPosition();
                showRocker(showRocker);
                break;
            case MotionEvent.ACTION_MOVE:
                // Maps the finger to the rocker's frame, e.g. half 60, downX 300, finger at 330
                // gives x = 60 - (300 - 330) = 90, 30 px right of centre. After clamping, a press
                // at x=20 moved to 60 gives x = 20 with the finger still there.
                rockerView.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(),
                        System.currentTimeMillis(), MotionEvent.ACTION_MOVE, rockerSizeHalf - (downX - event.getX()),
                        rockerSizeHalf - (downY - event.getY()), 0));
                break;

        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }

    private void initDefaultPosition() {
        // Gravity-based params drop the absolute margins set during a press.
        FrameLayout.LayoutParams layoutParamsDef = new FrameLayout.LayoutParams(rockerSize, rockerSize);
        layoutParamsDef.gravity = defaultGravity;
        layoutParamsDef.topMargin = defaultTopMargin;
        layoutParamsDef.bottomMargin = defaultBottomMargin;
        layoutParamsDef.leftMargin = defaultLeftMargin;
        layoutParamsDef.rightMargin = defaultRightMargin;
        rockerView.setLayoutParams(layoutParamsDef);
    }

    public void showRocker(boolean show) {
        if (show) {
            rockerView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the rocker's space in the layout.
            rockerView.setVisibility(INVISIBLE);
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * The value accessors below pass straight through to the rocker.
     */
    public void setValueMax(int max) {
        rockerView.setValueMax(max);
    }

    public int getValueMax() {
        return rockerView.getValueMax();
    }

    public int getValueX() {
        return rockerView.getValueX();
    }

    public int getValueY() {
        return rockerView.getValueY();
    }

    public void setValueX(int x) {
        rockerView.setValueX(x);
    }

    public void setValueY(int y) {
        rockerView.setValueY(y);
    }

    public MyRockerView getRockerView() {
        return rockerView;
    }

}
