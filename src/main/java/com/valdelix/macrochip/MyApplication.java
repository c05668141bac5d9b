/*
 * Application subclass that, at start-up, sets shared base-library flags, starts Bugly crash
 * reporting and logging based on the debug state, and sets up the photo album plugin. It also
 * keeps itself in a static field. It offers createFilePath to build an app folder on external
 * storage for saved files and screenshots.
 */
package com.valdelix.macrochip;

import android.os.Environment;

import com.fh.lib.FHSDK;
import com.photoalbum.entity.Setting;
import com.tencent.bugly.crashreport.CrashReport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.util.Locale;

public class MyApplication extends BaseApplication {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        // Must come before the AppUtils.isDebug() calls below that pick crash-report and log
        // modes.
        AppUtils.init(this);
        ConfigureInfo.CAUGHT_EXCEPTION = false;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppUtils.isDebug());
        super.onCreate();
        // Assigned only after super.onCreate(), so getInstance() returns null until then.
        instance = this;
        ConfigureInfo.checkTcp = false;
        ConfigureInfo.RTSP_1080_DECODE_TYPE = 1;
        LogUtils.setShowLog(AppUtils.isDebug());
        initAlbum();
    }

    public void createFilePath() {
        //创建文件根目录
        String storePath = Environment.getExternalStorageDirectory().getPath();
        // mkdir creates just this one level and its result is not checked.
        File appDir = new File(storePath, getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // SAVE_PATH keeps a trailing slash, while the SDK shot path below is given without one.
        SAVE_PATH = appDir.getAbsolutePath() + "/";//保存文件目录
        FHSDK.setShotPath(FHSDK.handle, appDir.getAbsolutePath());
    }

    @Override
    public void onTcpReceiveData(byte[] data) {
        super.onTcpReceiveData(data);
    }


    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 初始化相册插件
     */
    private void initAlbum() {
        // Uses the device's current locale.
        Setting.init(Locale.getDefault(), null, null, false, true);
    }

}
