/*
 * Binds ControlActivity's view fields to views found by id in a given view tree, and routes clicks
 * on seventeen of those views to the activity's single onClick(View) method. The constructor fills
 * all thirty-four target fields. For each clickable view it attaches a debouncing listener and
 * keeps its own reference to that view. unbind later nulls the target fields and uses those
 * references to detach the listeners. The binding supports one bind/unbind cycle: a second unbind
 * throws, and every id must already be present in the tree when the constructor runs, because any
 * missing or wrongly typed view makes the constructor throw.
 */
package com.valdelix.macrochip.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.R;

public class ControlActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get filled. It also records whether unbind has run, since unbind
   * sets it to null and refuses to run a second time.
   */
  private ControlActivity target;

  /**
   * Each of these holds the same view as the matching button field on the target. Keeping them
   * here lets unbind still reach each view and clear its listener after the target's field has
   * been nulled; without them the listeners would keep calling the activity after unbinding.
   */
  private View backButtonClickView;
  private View photoButtonClickView;
  private View recoButtonClickView;
  private View albumButtonClickView;
  private View speedButtonClickView;
  private View atmosphericButtonClickView;
  private View gButtonClickView;
  private View hideButtonClickView;
  private View revButtonClickView;
  private View button3dClickView;
  private View tolandButtonClickView;
  private View toflyButtonClickView;
  private View settingButtonClickView;
  private View flipButtonClickView;
  private View stopButtonClickView;
  private View nohandButtonClickView;
  private View calibrationButtonClickView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set;
   * called earlier, the lookups find none of the ids and the first one throws.
   */
  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    // Reused for every clickable view: each view is fetched untyped first so that the same
    // instance can go to the target field, to the click-view field and to the listener.
    View view;
    // findRequiredViewAsType looks the id up under source and casts the result. A missing id, or a
    // view that is not an instance of the given class, throws IllegalStateException, and the
    // quoted text is what that message reports.
    target.imageBg = Utils.findRequiredViewAsType(source, R.id.imageBg, "field 'imageBg'", ImageView.class);
    target.trackFlyTv = Utils.findRequiredViewAsType(source, R.id.track_fly_tv, "field 'trackFlyTv'", TrackView.class);
    target.trimLeft = Utils.findRequiredViewAsType(source, R.id.trim_left, "field 'trimLeft'", TrimView.class);
    target.trimRight = Utils.findRequiredViewAsType(source, R.id.trim_right, "field 'trimRight'", TrimView.class);
    // For clickable views the description names both the field and onClick, so one missing view is
    // reported as breaking both bindings.
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onClick'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", CustomButton.class);
    backButtonClickView = view;
    // The listener calls onClick on the constructor's final target parameter, not on the field, so
    // it would keep reaching the activity after unbind if unbind did not remove it.
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // post has run on the main thread. That gate is shared by every such listener, so two buttons
    // tapped in the same instant produce a single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All seventeen views share this one handler, so onClick has to tell them apart by the
        // clicked view's id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_photo, "field 'buttonPhoto' and method 'onClick'");
    target.buttonPhoto = Utils.castView(view, R.id.button_photo, "field 'buttonPhoto'", CustomButton.class);
    photoButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_reco, "field 'buttonReco' and method 'onClick'");
    target.buttonReco = Utils.castView(view, R.id.button_reco, "field 'buttonReco'", CustomButton.class);
    recoButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_album, "field 'buttonAlbum' and method 'onClick'");
    target.buttonAlbum = Utils.castView(view, R.id.button_album, "field 'buttonAlbum'", CustomButton.class);
    albumButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_speed, "field 'buttonSpeed' and method 'onClick'");
    target.buttonSpeed = Utils.castView(view, R.id.button_speed, "field 'buttonSpeed'", CustomButton.class);
    speedButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_atmospheric, "field 'buttonAtmospheric' and method 'onClick'");
    target.buttonAtmospheric = Utils.castView(view, R.id.button_atmospheric, "field 'buttonAtmospheric'", CustomButton.class);
    atmosphericButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_g, "field 'buttonG' and method 'onClick'");
    target.buttonG = Utils.castView(view, R.id.button_g, "field 'buttonG'", CustomButton.class);
    gButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_hide, "field 'buttonHide' and method 'onClick'");
    target.buttonHide = Utils.castView(view, R.id.button_hide, "field 'buttonHide'", CustomButton.class);
    hideButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Bound without any listener, so unbind only nulls these fields.
    target.rockerLeft = Utils.findRequiredViewAsType(source, R.id.rocker_left, "field 'rockerLeft'", RockerView.class);
    target.rockerRight = Utils.findRequiredViewAsType(source, R.id.rocker_right, "field 'rockerRight'", RockerView.class);
    target.trimSide = Utils.findRequiredViewAsType(source, R.id.trim_side, "field 'trimSide'", VerticalTrimView.class);
    view = Utils.findRequiredView(source, R.id.button_rev, "field 'buttonRev' and method 'onClick'");
    target.buttonRev = Utils.castView(view, R.id.button_rev, "field 'buttonRev'", CustomButton.class);
    revButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3d, "field 'button3d' and method 'onClick'");
    target.button3d = Utils.castView(view, R.id.button_3d, "field 'button3d'", CustomButton.class);
    button3dClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_toland, "field 'buttonToland' and method 'onClick'");
    target.buttonToland = Utils.castView(view, R.id.button_toland, "field 'buttonToland'", CustomButton.class);
    tolandButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_tofly, "field 'buttonTofly' and method 'onClick'");
    target.buttonTofly = Utils.castView(view, R.id.button_tofly, "field 'buttonTofly'", CustomButton.class);
    toflyButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    target.handCountDownTv = Utils.findRequiredViewAsType(source, R.id.hand_count_down_tv, "field 'handCountDownTv'", TextView.class);
    target.videoTimeChronometer = Utils.findRequiredViewAsType(source, R.id.video_time_chronometer, "field 'videoTimeChronometer'", Chronometer.class);
    target.logcatTv = Utils.findRequiredViewAsType(source, R.id.logcat_tv, "field 'logcatTv'", TextView.class);
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_setting, "field 'buttonSetting' and method 'onClick'");
    target.buttonSetting = Utils.castView(view, R.id.button_setting, "field 'buttonSetting'", CustomButton.class);
    settingButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    target.layoutRight = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'layoutRight'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_flip, "field 'buttonFlip' and method 'onClick'");
    target.buttonFlip = Utils.castView(view, R.id.button_flip, "field 'buttonFlip'", CustomButton.class);
    flipButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutFunction = Utils.findRequiredViewAsType(source, R.id.layout_function, "field 'layoutFunction'", LinearLayout.class);
    target.layoutRocker = Utils.findRequiredViewAsType(source, R.id.layout_rocker, "field 'layoutRocker'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_stop, "field 'buttonStop' and method 'onClick'");
    target.buttonStop = Utils.castView(view, R.id.button_stop, "field 'buttonStop'", CustomButton.class);
    stopButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // If this container's type in the layout stops being a RelativeLayout, the cast throws here
    // and the constructor fails before the last two buttons are bound.
    target.layoutCenter = Utils.findRequiredViewAsType(source, R.id.layout_center, "field 'layoutCenter'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.button_nohand, "field 'buttonNohand' and method 'onClick'");
    target.buttonNohand = Utils.castView(view, R.id.button_nohand, "field 'buttonNohand'", CustomButton.class);
    nohandButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_calibration, "field 'buttonCalibration' and method 'onClick'");
    target.buttonCalibration = Utils.castView(view, R.id.button_calibration, "field 'buttonCalibration'", CustomButton.class);
    calibrationButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Marked CallSuper so that a subclass overriding unbind still runs this clearing.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the rest of the method can
    // still reach it. Once the field is null, any later unbind hits the null check and throws
    // IllegalStateException.
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is cleared, so the activity holds no views
    // afterwards; activity code that touches them after unbinding gets a NullPointerException.
    target.imageBg = null;
    target.trackFlyTv = null;
    target.trimLeft = null;
    target.trimRight = null;
    target.buttonBack = null;
    target.buttonPhoto = null;
    target.buttonReco = null;
    target.buttonAlbum = null;
    target.buttonSpeed = null;
    target.buttonAtmospheric = null;
    target.buttonG = null;
    target.buttonHide = null;
    target.rockerLeft = null;
    target.rockerRight = null;
    target.trimSide = null;
    target.buttonRev = null;
    target.button3d = null;
    target.buttonToland = null;
    target.buttonTofly = null;
    target.progressBar1 = null;
    target.handCountDownTv = null;
    target.videoTimeChronometer = null;
    target.logcatTv = null;
    target.hintText = null;
    target.buttonSetting = null;
    target.topLayout = null;
    target.layoutRight = null;
    target.buttonFlip = null;
    target.layoutFunction = null;
    target.layoutRocker = null;
    target.buttonStop = null;
    target.layoutCenter = null;
    target.buttonNohand = null;
    target.buttonCalibration = null;

    // Each listener is detached before its reference is dropped, so a late click cannot reach
    // target.onClick. These fields are not null-checked; that holds because the constructor either
    // sets all seventeen or throws, and a constructor that threw leaves no binding to unbind.
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;
    photoButtonClickView.setOnClickListener(null);
    photoButtonClickView = null;
    recoButtonClickView.setOnClickListener(null);
    recoButtonClickView = null;
    albumButtonClickView.setOnClickListener(null);
    albumButtonClickView = null;
    speedButtonClickView.setOnClickListener(null);
    speedButtonClickView = null;
    atmosphericButtonClickView.setOnClickListener(null);
    atmosphericButtonClickView = null;
    gButtonClickView.setOnClickListener(null);
    gButtonClickView = null;
    hideButtonClickView.setOnClickListener(null);
    hideButtonClickView = null;
    revButtonClickView.setOnClickListener(null);
    revButtonClickView = null;
    button3dClickView.setOnClickListener(null);
    button3dClickView = null;
    tolandButtonClickView.setOnClickListener(null);
    tolandButtonClickView = null;
    toflyButtonClickView.setOnClickListener(null);
    toflyButtonClickView = null;
    settingButtonClickView.setOnClickListener(null);
    settingButtonClickView = null;
    flipButtonClickView.setOnClickListener(null);
    flipButtonClickView = null;
    stopButtonClickView.setOnClickListener(null);
    stopButtonClickView = null;
    nohandButtonClickView.setOnClickListener(null);
    nohandButtonClickView = null;
    calibrationButtonClickView.setOnClickListener(null);
    calibrationButtonClickView = null;
  }
}
