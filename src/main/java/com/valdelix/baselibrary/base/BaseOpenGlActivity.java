/*
 * Plays a device video stream full screen and lets subclasses lay their own views over it.
 * onCreate creates a native play handle in FHSDK.handle. It then picks a display from the static
 * PlayInfo settings: an IjkVideoView on an RTSP URL, a MyGLSurfaceView, or a GLFrameSurface with
 * its GLFrameRenderer, unless udpDevType is 10. It puts that view at the bottom of the root
 * FrameLayout and starts playback on a background thread. showDoubleWindow and switchCamera
 * replace the handle by stopping, unregistering and cleaning the old one before creating,
 * configuring and starting a new one, and onDestroy stops and cleans it without a replacement. A
 * main-thread Handler sequences startup, the snapshot thumbnail animation and the follow-up to the
 * location permission request, while native callbacks arrive through cb_data.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.YUV2JPEG;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.opengles.GLFrameSurface;
import com.valdelix.baselibrary.opengles.MagicEngine;
import com.valdelix.baselibrary.opengles.gl.MyGLSurfaceView;
import com.valdelix.baselibrary.opengles.glRecorder.GLRecorder;
import com.valdelix.baselibrary.surface.CameraSurfaceView;
import com.valdelix.baselibrary.surface.XsSurfaceView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class BaseOpenGlActivity extends BaseActivity implements Define.CbDataInterface {

    /**
     * Root FrameLayout installed as the content view; the video surface sits at index 0 so
     * snapshotIv and the inflated content view draw above it, and the switching methods insert
     * replacement surfaces at index 0 for the same reason.
     */
    protected ViewGroup mLayout;
    private GLSurfaceView glSurfaceView;

    /**
     * Replaced by switchOpenGlFilter mode 2, so a reference kept elsewhere can point to a detached
     * view after a switch.
     */
    public CameraSurfaceView cameraSurfaceView;
    private XsSurfaceView xsSurfaceView;
    private GLFrameSurface glFrameSurface;
    /**
     * Null when udpDevType is 7 or 10 or decodeType is 4, which setOutputVideo and switchCamera
     * check; showDoubleWindow(false) and switchOpenGlFilter's default branch replace it with a new
     * renderer.
     */
    public GLFrameRenderer mFrameRender;
    public MagicEngine magicEngine;

    public View contentView;
    /**
     * Views faded out once the Ijk player reports it is prepared; set through setMJHideView.
     */
    private View[] mjHideView;
    public IjkVideoView mjVideoView;
    private MyGLSurfaceView glSurface;
    // The stream-0 handle of the double window; FHSDK.handle holds the stream-1 one.
    private long doubleWindowHandle;
    private final static int VIDEO_VIEW_ASPECT = 1;
    private final static int VIDEO_VIEW_RENDER = 2;
    /**
     * Delay in milliseconds between tearing down the Ijk player after an error and starting it
     * again.
     */
    private static final int RECONNECT_INTERVAL = 1500;
    protected ImageView snapshotIv;
    private ScaleAnimation photoScaleAnimation;

    /**
     * Checked by initPermissions; any not granted are requested together under request code 2019.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Filled by initPermissions with the permissions not yet granted; its contents become the
     * request array.
     */
    protected List<String> failPermissions = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2017:
                    // Polls once a second until the static device id is filled in, then recreates
                    // the activity so onCreate runs again with the id present and posts 2018
                    // instead.
                    if (PlayInfo.deviceId == null || PlayInfo.deviceId.isEmpty()) {
                        myHandler.sendEmptyMessageDelayed(2017, 1000);
                    } else {
                        myHandler.removeMessages(2017);
                        BaseOpenGlActivity.this.recreate();
                    }
                    break;
                case 2018:
                    // Video data is requested only for transMode 0; onDestroy sends the matching
                    // request with false unconditionally.
                    if (PlayInfo.transMode == 0) {
                        BaseApplication.getInstance().requestVideoData(true);
                    }
                    initPermissions();
                    // "720Y" gets sensor listening plus TouchMode.YU_YAN, "MJVGA" and "VSVGA" keep
                    // the surface's current touch mode, and any other id gets ROUTINE;
                    // glFrameSurface is null outside the GLFrameSurface path, so these steps are
                    // skipped there.
                    if ("720Y".equals(PlayInfo.deviceId)) {
                        if (glFrameSurface != null) {
                            glFrameSurface.registerListener();
                            glFrameSurface.setTouchMode(GLFrameSurface.TouchMode.YU_YAN);
                        }
                    } else if (!"MJVGA".equals(PlayInfo.deviceId) && !"VSVGA".equals(PlayInfo.deviceId)) {
                        if (glFrameSurface != null) {
                            glFrameSurface.setTouchMode(GLFrameSurface.TouchMode.ROUTINE);
                        }
                    }
                    break;
                case 2019:
                    // The bitmap reference is dropped and fill-after stays off until message 2021
                    // turns it on again.
                    snapshotIv.setVisibility(View.GONE);
                    photoScaleAnimation.setFillAfter(false);
                    snapshotIv.setImageBitmap(null);
                    break;
                case 2020:
                    // The view is made visible first; the bitmap and animation follow 50 ms later
                    // as message 2021, which carries the same Bitmap in obj.
                    snapshotIv.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.obj = msg.obj;
                    message.what = 2021;
                    sendMessageDelayed(message, 50);
                    break;
                case 2021:
                    // obj must be the Bitmap delivered by the YUV2JPEG save listener through 2020;
                    // fill-after keeps the shrunken thumbnail on screen until 2019 hides it.
                    snapshotIv.setImageBitmap((Bitmap) msg.obj);
                    photoScaleAnimation.setFillAfter(true);
                    snapshotIv.startAnimation(photoScaleAnimation);
                    break;
            }
        }
    };
    private boolean showPhotoAnimation = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.print("--onCreate--");
        super.onCreate(savedInstanceState);

        setFullscreen();

        // The notify registration, setPlayInfo and the playback thread below all use FHSDK.handle,
        // so it is created first.
        FHSDK.handle = FHSDK.createPlayHandle();

        BaseApplication.getInstance().initMainSaveFilePath();

        // Display views and the content view all go into this layout, which is installed with
        // setContentView(View) further down, so subclass calls to setContentView(int) must come
        // after super.onCreate.
        mLayout = new FrameLayout(BaseOpenGlActivity.this);

        // udpDevType 7 plays PlayInfo.RTSPUrl through ijkplayer; 10 adds no video view and skips
        // init; every other value uses the native handle with MyGLSurfaceView for decodeType 4 or
        // GLFrameSurface otherwise.
        if (PlayInfo.udpDevType == 7) {
            // profileBegin here is matched by profileEnd in onDestroy under the same udpDevType
            // check.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            mjVideoView = new IjkVideoView(this);
            mjVideoView.setBackgroundColor(Color.BLACK);
            mjVideoView.setRender(VIDEO_VIEW_RENDER);
            mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mLayout.addView(mjVideoView);
            // Listeners and options are set before setVideoPath and start, so the prepared, error
            // and frame callbacks are in place for the first connection.
            initMjListener();
            applyOptionsToVideoView(mjVideoView);
            mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
            mjVideoView.start();
        } else if (PlayInfo.udpDevType != 10) {
            if (PlayInfo.decodeType == 4) {
                glSurface = new MyGLSurfaceView(BaseOpenGlActivity.this);
                mLayout.addView(glSurface);
            } else {
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

                glFrameSurface = new GLFrameSurface(BaseOpenGlActivity.this);
                // GLSurfaceView needs the client version and config chooser set before
                // setRenderer.
                glFrameSurface.setEGLContextClientVersion(2);
                glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
                mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, dm);
                glFrameSurface.setRenderer(mFrameRender);
                mLayout.addView(glFrameSurface);

                // cameraSurfaceView and xsSurfaceView are built but not attached here;
                // switchOpenGlFilter attaches one of them on request.
                cameraSurfaceView = new CameraSurfaceView(BaseOpenGlActivity.this);
                AppUtils.HEIGHT_PIXELS = ScreenUtils.getPxHeight(getContext());
                // Width adds the navigation bar height; e.g. 2030 px plus a 130 px bar over a 1080
                // px height gives 2160 / 1080 = 2.0. switchOpenGlFilter mode 2 reuses these
                // statics.
                AppUtils.WIDTH_PIXELS = ScreenUtils.getPxWidth(getContext()) + ScreenUtils.getNavigationBarHeight(getContext());
                float aspect = (float) AppUtils.WIDTH_PIXELS / AppUtils.HEIGHT_PIXELS;
                cameraSurfaceView.setAspect(aspect);
                cameraSurfaceView.setmScreenHeigh(AppUtils.HEIGHT_PIXELS);
                cameraSurfaceView.setmScreenWidth(AppUtils.WIDTH_PIXELS);

                xsSurfaceView = new XsSurfaceView(BaseOpenGlActivity.this);

                // A 50 px padding over the white background leaves a white frame around the FIT_XY
                // snapshot; it starts INVISIBLE until message 2020 arrives.
                snapshotIv = new ImageView(BaseOpenGlActivity.this);
                mLayout.addView(snapshotIv);
                snapshotIv.setBackgroundColor(Color.WHITE);
                snapshotIv.setScaleType(ImageView.ScaleType.FIT_XY);
                snapshotIv.setPadding(50, 50, 50, 50);
                snapshotIv.setVisibility(View.INVISIBLE);

                // showPhotoAnimation is read only here, so setShowPhotoAnimation takes effect only
                // when called before this point.
                if (showPhotoAnimation) {
                    initAnimation();
                }
            }
            // init hands mFrameRender to the decoder, so it must follow the renderer's creation.
            init();
        }

        setContentView(mLayout);
        // This activity receives native callbacks through cb_data on the first handle.
        FHSDK.registerNotifyCallBack(FHSDK.handle, BaseOpenGlActivity.this);
        // Setup message 2018 is queued on the main looper and runs after onCreate returns, once
        // the views are installed.
        if (PlayInfo.deviceId == null || PlayInfo.deviceId.isEmpty()) {
            myHandler.sendEmptyMessageDelayed(2017, 1000);
        } else {
            myHandler.sendEmptyMessage(2018);
        }
        FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());

        // The thread reads FHSDK.handle when it runs, so startPlay uses whatever handle the static
        // holds at that moment.
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogUtils.print("--startPlay--");
                FHSDK.startPlay(FHSDK.handle);
            }
        }.start();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates without a parent and stacks the view on top of mLayout instead of replacing the
        // content, keeping the video surface underneath.
        contentView = LayoutInflater.from(BaseOpenGlActivity.this).inflate(layoutResID, null);
        mLayout.addView(contentView);
    }

    /**
     * true shows two half-width views fed by separate handles for stream modes 0 and 1. false
     * returns to one GL surface on mode 0. The false branch expects index 0 to hold the
     * LinearLayout added by a previous true call. Each replaced handle is stopped and cleaned.
     */
    public void showDoubleWindow(boolean isDouble) {
        XsSurfaceView view1 = new XsSurfaceView(BaseOpenGlActivity.this);
        XsSurfaceView view2 = new XsSurfaceView(BaseOpenGlActivity.this);
        LinearLayout linearLayout = new LinearLayout(BaseOpenGlActivity.this);
        if (isDouble) {
            // glFrameSurface is detached but kept in its field; the two-pane LinearLayout then
            // takes index 0.
            mLayout.removeView(glFrameSurface);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            view1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            linearLayout.addView(view1);
            view2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            linearLayout.addView(view2);
            mLayout.addView(linearLayout, 0);

            // Both the current handle and any earlier stream-0 handle are released, so a repeated
            // true call also ends both handles of the earlier pair.
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            releaseDoubleWindowHandle();

            // streamMode is set to 0 before the first handle is configured and to 1 before the
            // second, and is left at 1; the stream-0 handle is parked in doubleWindowHandle
            // because FHSDK.handle is overwritten next.
            PlayInfo.streamMode = 0;
            FHSDK.handle = FHSDK.createPlayHandle();
            doubleWindowHandle = FHSDK.handle;
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            // Frame data and size changes of each handle go straight to its own XsSurfaceView;
            // neither handle gets registerNotifyCallBack here.
            FHSDK.registerUpdateCallBack(FHSDK.handle, new Define.YUVDataCallBackInterface() {
                @Override
                public void update(byte[] data) {
                    view1.update(data);
                }

                @Override
                public void update(int imgWidth, int imgHeight) {
                    view1.update(imgWidth, imgHeight);
                }
            });
            FHSDK.startPlay(FHSDK.handle);
            PlayInfo.streamMode = 1;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            FHSDK.registerUpdateCallBack(FHSDK.handle, new Define.YUVDataCallBackInterface() {
                @Override
                public void update(byte[] data) {
                    view2.update(data);
                }

                @Override
                public void update(int imgWidth, int imgHeight) {
                    view2.update(imgWidth, imgHeight);
                }
            });
            FHSDK.startPlay(FHSDK.handle);
        } else {
            // A new GL surface and renderer replace the previous ones; the new handle is
            // configured with streamMode 0 and this activity is registered for its notify callback
            // again.
            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
            glFrameSurface = new GLFrameSurface(BaseOpenGlActivity.this);
            glFrameSurface.setEGLContextClientVersion(2);
            glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
            mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, dm);
            glFrameSurface.setRenderer(mFrameRender);

            // The current handle is stopped, unregistered and cleaned before the slot is
            // overwritten, and so is the stream-0 handle of the double window.
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            releaseDoubleWindowHandle();

            PlayInfo.streamMode = 0;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            FHSDK.registerNotifyCallBack(FHSDK.handle, BaseOpenGlActivity.this);
            // Runs on the new renderer after FHSDK.handle has been replaced and configured, and
            // before startPlay.
            mFrameRender.updateCallBack();
            FHSDK.startPlay(FHSDK.handle);

            // Whatever view sits at index 0 is the one removed, and the new GL surface takes its
            // place.
            mLayout.removeViewAt(0);
            mLayout.addView(glFrameSurface, 0);
        }
    }

    /**
     * Swaps the bottom view of mLayout: mode 1 attaches the existing xsSurfaceView driven by a new
     * MagicEngine, mode 2 a freshly built CameraSurfaceView, and any other value a new
     * GLFrameSurface with a new renderer. Each branch first removes the other candidates, which
     * removeView ignores when they are not children, and unregisters the notify callback from the
     * current handle without stopping playback.
     */
    public void switchOpenGlFilter(final int mode) {//Camera OpenGl Magic
        if (mode == 1) {
            mLayout.removeView(glFrameSurface);
            mLayout.removeView(cameraSurfaceView);
            mLayout.removeView(xsSurfaceView);
            mLayout.addView(xsSurfaceView, 0);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            magicEngine = new MagicEngine.Builder()
                    .build(xsSurfaceView);
        } else if (mode == 2) {
            mLayout.removeView(glFrameSurface);
            mLayout.removeView(xsSurfaceView);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            mLayout.removeView(cameraSurfaceView);
            cameraSurfaceView = new CameraSurfaceView(BaseOpenGlActivity.this);
            // Uses the screen size stored in AppUtils by onCreate's GLFrameSurface branch.
            float aspect = (float) AppUtils.WIDTH_PIXELS / AppUtils.HEIGHT_PIXELS;
            cameraSurfaceView.setAspect(aspect);
            cameraSurfaceView.setmScreenHeigh(AppUtils.HEIGHT_PIXELS);
            cameraSurfaceView.setmScreenWidth(AppUtils.WIDTH_PIXELS);
            mLayout.addView(cameraSurfaceView, 0);
        } else {
            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
            mLayout.removeView(glFrameSurface);
            glFrameSurface = new GLFrameSurface(BaseOpenGlActivity.this);
            glFrameSurface.setEGLContextClientVersion(2);
            glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
            mFrameRender = new GLFrameRenderer(getContext(), glFrameSurface, dm);
            glFrameSurface.setRenderer(mFrameRender);
            mLayout.removeView(cameraSurfaceView);
            mLayout.removeView(xsSurfaceView);
            mLayout.addView(glFrameSurface, 0);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
        }
    }

    /**
     * Gives the hardware decoder its output: null for decodeType 4, where MyGLSurfaceView is used,
     * otherwise mFrameRender; onDestroy calls unInit.
     */
    private void init() {
        //初始化硬解码
        if (PlayInfo.decodeType == 4) {
            MyMediaCodec.getInstance().init(null);
        } else {
            MyMediaCodec.getInstance().init(mFrameRender);
        }
    }

    private void initMjListener() {

        mjVideoView.setOnPreparedListener(new IjkVideoView.IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkVideoView iVideoView) {
                // Each view's alpha animates from 1 to 0 over one second and stays at 0
                // afterwards; visibility is left unchanged.
                if (mjHideView != null && mjHideView.length > 0) {
                    for (View v : mjHideView) {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                        alpha.setDuration(1 * 1000);
                        alpha.start();
                    }
                }
            }
        });

        mjVideoView.setOnErrorListener(new IjkVideoView.IVideoView.OnErrorListener() {
            @Override
            public boolean onError(IjkVideoView iVideoView, int what, int extra) {
                // Teardown is posted to the view's queue and the restart is delayed by
                // RECONNECT_INTERVAL, so release runs before the new start. The restart repeats
                // the render, aspect and path from onCreate, and returning true reports the error
                // as handled.
                mjVideoView.post(new Runnable() {//停止播放
                    @Override
                    public void run() {
                        mjVideoView.stopPlayback();
                        mjVideoView.release(true);
                        mjVideoView.stopBackgroundPlay();
                    }
                });
                mjVideoView.postDelayed(new Runnable() { //重新播放
                    @Override
                    public void run() {
                        mjVideoView.setRender(VIDEO_VIEW_RENDER);
                        mjVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                        mjVideoView.setVideoPath(PlayInfo.RTSPUrl);
                        mjVideoView.start();
                    }
                }, RECONNECT_INTERVAL);
                return true;
            }
        });

        // RTCP sender reports and received data are accepted and ignored.
        mjVideoView.setOnReceivedRtcpSrDataListener(new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(IjkVideoView iVideoView, byte[] bytes) {

            }
        });

        mjVideoView.setOnReceivedDataListener(new IjkVideoView.IVideoView.OnReceivedDataListener() {
            @Override
            public void onReceivedData(IjkVideoView iVideoView, byte[] bytes) {

            }
        });

        mjVideoView.setOnCompletionListener(new IjkVideoView.IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkVideoView iVideoView) {
                // Completion stops and releases the player without the delayed restart used on
                // error.
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            }
        });

        mjVideoView.setOnReceivedFrameListener(new IjkVideoView.IVideoView.OnReceivedFrameListener() {
            @Override
            public void onReceivedFrame(IjkVideoView iVideoView, byte[] bytes, int width, int height, int format) {
                // Each frame goes to onUpdateFrame with its size; the format value is dropped.
                onUpdateFrame(bytes, width, height);
            }
        });
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // Starts from the library defaults and applies all settings in one setOptions call;
        // onCreate calls this before setVideoPath.
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0);//是否开硬解
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 2);
        options.setPlayerOption("readtimeout", 5000000);
        options.setPlayerOption("preferred-image-type", 0);
        options.setPlayerOption("image-quality-min", 2);
        options.setPlayerOption("image-quality-max", 20);
        options.setPlayerOption("preferred-video-type", 2);
        options.setPlayerOption("video-need-transcoding", 1);
        options.setPlayerOption("mjpeg-pix-fmt", 1);
        options.setPlayerOption("video-quality-min", 2);
        options.setPlayerOption("video-quality-max", 20);
        options.setPlayerOption("x264-option-preset", 0);
        options.setPlayerOption("x264-option-tune", 5);
        options.setPlayerOption("x264-option-profile", 1);
        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }

    private void initAnimation() {
        // Each saved Bitmap is forwarded to the main thread as message 2020, so the view work
        // happens on the handler's thread.
        YUV2JPEG.setOnBitmapSaveListener(new YUV2JPEG.OnBitmapSaveListener() {
            @Override
            public void saveSuccess(Bitmap obj) {
                Message message = new Message();
                message.what = 2020;
                message.obj = obj;
                myHandler.sendMessage(message);
            }
        });
        // An animation supplied through setPhotoScaleAnimation is kept as is; only the one built
        // here gets the end listener.
        if (photoScaleAnimation == null) {
            // Scales both axes from 1 to 0.2 around an absolute pivot 200 px left of
            // GLFrameRenderer.mScreenWidth and 200 px down, read once here; e.g. with a width of
            // 1920 the image shrinks toward (1720, 200).
            photoScaleAnimation = new ScaleAnimation(
                    1, 0.2f, 1f, 0.2f,
                    GLFrameRenderer.mScreenWidth - 200, 200);

            photoScaleAnimation.setDuration(300);//设置动画持续时间
            photoScaleAnimation.setInterpolator(new DecelerateInterpolator());//设置插入器
            photoScaleAnimation.setFillAfter(true);
            photoScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The thumbnail is hidden 800 ms after the 300 ms shrink ends, about 1.1 s
                    // after message 2021 started it.
                    myHandler.sendEmptyMessageDelayed(2019, 800);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
//        设置监听
        if (glFrameSurface != null && "720Y".equals(PlayInfo.deviceId)) {
            glFrameSurface.registerListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
//        设置解除监听
        if (glFrameSurface != null) {
            glFrameSurface.unregisterListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mjVideoView exists only on the udpDevType 7 path; once released here, onResume does not
        // restart it.
        if (mjVideoView != null) {
            if (!mjVideoView.isBackgroundPlayEnabled()) {
                mjVideoView.stopPlayback();
                mjVideoView.release(true);
                mjVideoView.stopBackgroundPlay();
            } else {
                mjVideoView.enterBackground();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending device-id poll would recreate this destroyed activity.
        myHandler.removeMessages(2017);
        YUV2JPEG.setOnBitmapSaveListener(null);
        // Callbacks are removed from the current handle before it is stopped and cleaned.
        FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
        // Sent regardless of transMode, whereas message 2018 sends the true request only for
        // transMode 0.
        BaseApplication.getInstance().requestVideoData(false);
        MyMediaCodec.getInstance().unInit();
        if (PlayInfo.udpDevType == 7) {
            IjkMediaPlayer.native_profileEnd();
        }
        LogUtils.print("--stopPlay--");
        FHSDK.stopPlay(FHSDK.handle);
        FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
        FHSDK.cleanPlayHandle(FHSDK.handle);
        releaseDoubleWindowHandle();
    }

    private void releaseDoubleWindowHandle() {
        // 0 marks the absence of a stream-0 handle; resetting it after cleaning makes later calls
        // from showDoubleWindow or onDestroy do nothing.
        if (doubleWindowHandle != 0) {
            FHSDK.stopPlay(doubleWindowHandle);
            FHSDK.unRegisterUpdateCallBack(doubleWindowHandle);
            FHSDK.cleanPlayHandle(doubleWindowHandle);
            doubleWindowHandle = 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2019 is the request code from initPermissions; setCountryCode runs whatever the grant
        // results, and does nothing without a last known location.
        if (2019 == requestCode) {
            setCountryCode();
        }
    }

    public void setMJHideView(View... view) {
        // Must be set before the Ijk player prepares for the views to fade; the varargs array is
        // stored as passed.
        this.mjHideView = view;
    }

    public void onCbData(int type, byte[] dat, int val) {
        // Type 0 carries a path as bytes, decoded with the platform default charset, and a
        // non-empty path is handed to FileUtils.refreshMediaFile. Type 4 asks the application for
        // an I-frame, and other types are ignored.
        switch (type) {
            case 0:
                String str = new String(dat, 0, dat.length);
                if (!ObjectUtils.isEmpty(str)) {
                    FileUtils.refreshMediaFile(getContext(), new File(str));
                }
                break;
            case 4:
                BaseApplication.getInstance().requestIFrame();
                break;
        }
    }

    @Override
    public void cb_data(int type, byte[] dat, int val) {
        // Forwards unchanged to the overridable onCbData.
        onCbData(type, dat, val);
    }

    public void setOutputVideo(boolean b) {
        // The Ijk view's own switch takes precedence when it exists; otherwise a YUV listener on
        // the renderer is set or cleared, and with neither nothing happens.
        if (mjVideoView != null) {
            mjVideoView.setOutputVideo(b);
        } else if (mFrameRender != null) {
            if (b) {
                mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {
                    @Override
                    public void onUpdate(byte[] data, int width, int height) {
                        onUpdateFrame(data, width, height);
                    }
                });
            } else {
                mFrameRender.setOnYuvUpdateListener(null);
            }
        }
    }

    /**
     * Empty here; receives raw frame bytes and their size from whichever source setOutputVideo or
     * the Ijk frame listener enables.
     */
    public void onUpdateFrame(byte[] bytes, int width, int height) {

    }

    protected void initPermissions() {
        // Runs only when PlayInfo.is5G() is true; with every location permission granted the
        // country code is set at once, otherwise the missing ones are requested and
        // onRequestPermissionsResult continues.
        if (PlayInfo.is5G()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    failPermissions.add(permission);
                }
            }
            if (ObjectUtils.isEmpty(failPermissions)) {
                setCountryCode();
            } else {
                ActivityCompat.requestPermissions(this, failPermissions.toArray(new String[failPermissions.size()]), 2019);
            }
        }
    }

    protected void setCountryCode() {
        // A null last known location or an unresolved country ends the method with nothing sent.
        LocationUtils locationUtils = new LocationUtils(getContext());
        Location lastKnownLocation = locationUtils.getLastKnownLocation();
        if (lastKnownLocation != null) {
            LogRecordUtils.addLog(lastKnownLocation.toString());
            Country country = ReverseGeocodingUtils.getCountry(getContext(), lastKnownLocation);
            if (country != null) {
                String countryCode = country.getId().toLowerCase();
                // The id is lowercased before the comparison, so it is pushed only when it differs
                // from the stored code.
                if (!countryCode.equals(BaseApplication.countryCode)) {
                    LogRecordUtils.addLog("设置国家码:" + countryCode);
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // i-- >= 0 tests 3, 2, 1 and 0 before failing at -1, so setCountryCode
                            // is sent four times about one second apart on this worker thread; an
                            // interrupt is printed and the loop continues.
                            int i = 3;
                            while (i-- >= 0) {
                                BaseApplication.getInstance().setCountryCode(countryCode);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }
        }
    }

    public void setPhotoScaleAnimation(ScaleAnimation photoScaleAnimation) {
        // initAnimation keeps a non-null animation as is, so this must be called before onCreate
        // reaches initAnimation to replace the default.
        this.photoScaleAnimation = photoScaleAnimation;
    }

    public void setShowPhotoAnimation(boolean showPhotoAnimation) {
        this.showPhotoAnimation = showPhotoAnimation;
    }

    public void switchCamera() {
        // Only on the GLFrameSurface path, where mFrameRender exists. streamMode flips between 0
        // and 1, and the handle is swapped with the same stop, unregister, clean, create and start
        // order as showDoubleWindow.
        if (mFrameRender != null) {
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);

            PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            FHSDK.registerNotifyCallBack(FHSDK.handle, BaseOpenGlActivity.this);
            mFrameRender.updateCallBack();
            FHSDK.startPlay(FHSDK.handle);
            // The save path is initialised again after the switch, as onCreate does at startup.
            BaseApplication.getInstance().initMainSaveFilePath();
        }
    }
}
