package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image button: clickable, its image dimmed while pressed (view alpha is left to ViewUtils). */
public class CustomButton extends ImageView {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() ? 150 : 255);
    }
}
