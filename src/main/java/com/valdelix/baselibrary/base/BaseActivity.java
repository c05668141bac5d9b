/*
 * Base activity adding shortcuts for full screen, class-based navigation, the context and short
 * toasts.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class BaseActivity extends Activity {

    /** No title bar and no status bar; call before setContentView. */
    public void setFullscreen() {
        // requestWindowFeature throws once content exists, hence the call order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public Context getContext() {
        // Returns the activity itself, for helpers that need a Context.
        return this;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
