/*
 * Start screen with three tap targets and a background refresh loop. The start button asks for
 * storage permissions; only if they are granted does it create the app's file path and open
 * ControlActivity. The help button opens the help pages, and rapid taps on the version text open a
 * log list. Handler message 1701, first posted 200 ms after creation, rewrites the version text.
 * The first time a country code is present, it sends 458, which requests location permissions and,
 * on a grant, sends 459 to set up a country check through CountrySettingUtils.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.galvovo.geocodinglibrary.utils.CountrySettingUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

  private TextView versionTv;

  /**
   * One-shot latch, cleared the first time 1701 sees a non-empty country code, so 458 and the
   * location request run at most once per activity instance.
   */
  private boolean settingCountry =  true;

  /**
   * Count of quick taps and the time of the last tap on the version text; both are used only by
   * the log-list shortcut.
   */
  private int versionTvClickCount;
  private long versionTvClickTime;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullscreen();
    setContentView(R.layout.activity_welcome);
    versionTv=findViewById(R.id.version_tv);
    findViewById(R.id.button_start).setOnClickListener(this);
    findViewById(R.id.button_help).setOnClickListener(this);
    versionTv.setOnClickListener(this);
    myHandler.sendEmptyMessageDelayed(1701,200);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the 1701 loop, which would otherwise keep this screen alive.
    myHandler.removeCallbacksAndMessages(null);
  }



  @SuppressLint("CheckResult")
  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.button_start){
      RxPermissions rxPermissions=new RxPermissions(this);
      // RxPermissions emits a single true only when both permissions are granted, so a partial
      // grant takes the toast branch.
      rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                  if (granted) {
                    // Runs only on a grant, and before ControlActivity is opened.
                    MyApplication.getInstance().createFilePath();
                    startActivity(ControlActivity.class);
                  }else{
                    Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                  }
                }
              }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  LogUtils.e(throwable);
                  Toast.makeText(getContext(), "Error! Please open permissions", Toast.LENGTH_LONG).show();
                }
              });
    }else if(v.getId() == R.id.button_help){
      startActivity(HelpImagePageActivity.class);
    }else if(v.getId() == R.id.version_tv){
      // five quick taps on the version text open the log list
      long now = System.currentTimeMillis();
      // A tap within 500 ms of the previous one adds one; a slower tap resets the count to zero,
      // and a tap that starts a run only records its time. For example, taps at 0, 300, 600, 900,
      // 1200 and 1500 ms give counts 0, 1, 2, 3, 4, 5, and the last tap opens the list and resets
      // the count.
      if ((now - versionTvClickTime) < 500){
        versionTvClickCount++;
        if(versionTvClickCount >= 5){
          versionTvClickCount = 0;
          startActivity(LogListActivity.class);
        }
      }else{
        versionTvClickCount = 0;
      }
      versionTvClickTime = now;
    }
  }

  @SuppressLint("HandlerLeak")
  private Handler myHandler=new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Message 1701 drives the refresh loop, 458 asks for location access, and 459 starts the
      // country check. Each step posts the next, so 459 only follows a granted 458.
      switch (msg.what){
        case 1701:
          if(versionTv != null){
            // The text is rebuilt from scratch on every pass, so the firmware line appears once
            // PlayInfo.firmwareVer becomes non-empty and is never appended twice.
            versionTv.setText("app ver: 1.0.4");
            if(PlayInfo.firmwareVer != null  && !PlayInfo.firmwareVer.isEmpty()){
              versionTv.append("\nfirmware ver: "+PlayInfo.firmwareVer);
            }
            if(MyApplication.countryCode != null && !MyApplication.countryCode.isEmpty() && settingCountry){
              settingCountry = false;
              myHandler.sendEmptyMessage(458);
              LogUtils.i(MyApplication.countryCode);
            }
          }

          // Re-posted unconditionally until onDestroy, so the text keeps refreshing every 500 ms
          // even while versionTv is null.
          myHandler.sendEmptyMessageDelayed(1701,500);
          break;
        case 458:
          // 申请定位权限
          new RxPermissions(WelcomeActivity.this)
                  .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                      if (granted) {
                        myHandler.sendEmptyMessage(459);
                      } else {
                        showToast("错误! 请开启权限");
                      }
                    }
                  }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                      LogUtils.e(throwable);
                      showToast("错误! 请开启权限");
                    }
                  });
          break;
        case 459:
          try {
            // Built with the current country code. A SecurityException during this setup is caught
            // and printed, so the handler keeps running.
            CountrySettingUtils countrySettingUtils = new CountrySettingUtils(getApplicationContext(), MyApplication.countryCode);
            countrySettingUtils.setDissimilarityListener(new CountrySettingUtils.DissimilarityListener() {
              @Override
              public void onDissimilarity(String countryCode) {
                new Thread() {
                  @Override
                  public void run() {
                    super.run();
                    // i counts down from 3 to 0, so the code is written four times, one second
                    // apart, on a separate thread; an interrupt only cuts one sleep short.
                    int i = 3;
                    while (i >= 0) {
                      LogUtils.i(countryCode);
                      i--;
                      MyApplication.getInstance().setCountryCode(countryCode);

                      try {
                        Thread.sleep(1000);
                      } catch (InterruptedException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }.start();
              }
            });
          } catch (SecurityException e) {
            e.printStackTrace();
          }
          break;
        default:
          break;
      }
    }
  };
}
