/*
 * Drives a remote control screen: two on-screen rockers, three trim bars and a column of buttons
 * set values that a background thread packs into an 11-byte command and sends over UDP about every
 * 25 ms while the rocker panel is shown. Click handlers and the AnalysisListener callbacks write
 * plain int and boolean fields. SendThread reads those fields on its own thread. One-shot commands
 * (calibrate, take off, land, stop) set a field to 1 and post a delayed message to myHandler,
 * which clears it one second later, so the flag rides in roughly forty consecutive packets. Photo
 * and video actions go through FunctionUtils, and the live video comes from the OpenGL base
 * activity.
 */
package com.valdelix.macrochip.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.base.BaseOpenGlActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.GravityUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.baselibrary.widgets.TrackView;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;

/**
 * Listens for view clicks and for AnalysisListener data. It registers itself with the application
 * in onCreate and unregisters in onDestroy, so external commands reach it only while it exists.
 */
public class ControlActivity extends BaseOpenGlActivity implements View.OnClickListener, AnalysisListener {

    @BindView(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @BindView(R.id.hint_text)
    TextView hintText;
    @BindView(R.id.layout_function)
    LinearLayout layoutFunction;
    @BindView(R.id.layout_center)
    RelativeLayout layoutCenter;
    @BindView(R.id.button_back)
    CustomButton buttonBack;
    @BindView(R.id.logcat_tv)
    TextView logcatTv;
    @BindView(R.id.layout_rocker)
    LinearLayout layoutRocker;
    @BindView(R.id.video_time_chronometer)
    Chronometer videoTimeChronometer;
    @BindView(R.id.button_reco)
    CustomButton buttonReco;
    @BindView(R.id.button_photo)
    CustomButton buttonPhoto;
    @BindView(R.id.button_album)
    CustomButton buttonAlbum;
    @BindView(R.id.button_setting)
    CustomButton buttonSetting;
    @BindView(R.id.button_hide)
    CustomButton buttonHide;
    @BindView(R.id.button_rev)
    CustomButton buttonRev;
    @BindView(R.id.button_3d)
    CustomButton button3d;
    @BindView(R.id.layout_right)
    LinearLayout layoutRight;
    @BindView(R.id.button_flip)
    CustomButton buttonFlip;
    @BindView(R.id.button_g)
    CustomButton buttonG;
    @BindView(R.id.trim_left)
    TrimView trimLeft;
    @BindView(R.id.trim_side)
    VerticalTrimView trimSide;
    @BindView(R.id.trim_right)
    TrimView trimRight;
    @BindView(R.id.button_calibration)
    CustomButton buttonCalibration;
    @BindView(R.id.button_speed)
    CustomButton buttonSpeed;
    @BindView(R.id.button_nohand)
    CustomButton buttonNohand;
    @BindView(R.id.button_atmospheric)
    CustomButton buttonAtmospheric;
    @BindView(R.id.button_tofly)
    CustomButton buttonTofly;
    @BindView(R.id.button_toland)
    CustomButton buttonToland;
    @BindView(R.id.button_stop)
    CustomButton buttonStop;
    @BindView(R.id.track_fly_tv)
    TrackView trackFlyTv;
    @BindView(R.id.rocker_left)
    RockerView rockerLeft;
    @BindView(R.id.rocker_right)
    RockerView rockerRight;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.imageBg)
    ImageView imageBg;
    @BindView(R.id.progressBar1)
    ProgressBar progressBar1;

    /**
     * Null whenever no packets are being sent. openSendThread creates it and closeSendThread or
     * onDestroy cancels it and sets it back to null, so at most one sender runs at a time.
     */
    private SendThread mSendThread;
    /**
     * Moves rockerRight from the device's motion sensors while the G button is on.
     */
    private GravityUtils gravityUtils;

    private boolean isGuijiMode = false;

    /**
     * Message code that ends a 360 roll: the handler zeroes m360RollValue, restores the flip icon
     * and disarms isFlip.
     */
    private final static int NOTIFY_TO_360_ROLL_CLEAN = 5;
    private final static int NOTIFY_TO_CALIBRATION = 6;

    /**
     * Message codes for myHandler. NOTIFY_REFRESH fades out the cover image, and the three
     * NOTIFY_AIR_* codes clear their one-shot command flags after the one-second delay.
     */
    private static final int NOTIFY_REFRESH = 2004;
    private static final int NOTIFY_AIR_TO_FLY = 2005;
    private static final int NOTIFY_AIR_TO_LAND = 2006;
    private static final int NOTIFY_AIR_STOP = 2007;

    /**
     * Roll state is shared between SendThread and the handler. m360RollValue goes into bit 2 of
     * byte 9. m360RollValueCount counts the packets sent with it set. sendRoll stays true until
     * that count passes 10.
     */
    private int m360RollValue;
    private int m360RollValueCount = 0;
    private boolean sendRoll = false;

    /**
     * True while the rocker panel is visible. It decides whether SendThread runs, and it is also
     * copied into bit 7 of byte 6 of each packet.
     */
    private boolean isRocker = false;
    private boolean isAtmospheric = false;
    /**
     * Armed by the flip button. A roll is only triggered while this is true and the right stick is
     * pushed well off centre.
     */
    private boolean isFlip = false;
    /**
     * Mirrors mNoHeadValue. Unlike the one-shot commands, the headless bit stays set in every
     * packet until toggled off.
     */
    private boolean isNoHead = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setShowPhotoAnimation(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_main);
        ButterKnife.bind(this);
        initView();
        MyApplication.getInstance().setAnalysisListener(this);
        myHandler.sendEmptyMessageDelayed(NOTIFY_OUTPUT_VIDEO, 3000);
    }

    private void initView() {
        // setMJHideView receives the cover image and spinner, and NOTIFY_REFRESH later hides them
        // when the first callback of type 5 arrives.
        gravityUtils = new GravityUtils(getContext());
        setMJHideView(imageBg, progressBar1);
        // View tags serve as boolean state. imageBg true means the cover has not been faded yet,
        // buttonReco true means recording, and buttonG true means gravity control is on. Every
        // later getTag cast to boolean depends on these initial values.
        imageBg.setTag(true);
        buttonReco.setTag(false);
        buttonG.setTag(false);

        // Each rocker and the track view report values from 0 to 127, so a centred stick reads 127
        // / 2 = 63 by integer division.
        rockerLeft.setMaxX(127);
        rockerLeft.setMaxY(127);
        rockerRight.setMaxX(127);
        rockerRight.setMaxY(127);

        trackFlyTv.setMaxX(127);
        trackFlyTv.setMaxY(127);

        buttonRev.setOnClickListener(this);
        button3d.setOnClickListener(this);
        ViewUtils.setEnabledByAlpha(buttonAtmospheric, false);
        // Runs once after the first layout pass, when the rocker has a size. The left rocker is
        // made non-centring with Y at 0, so its vertical axis stays at the bottom (zero throttle)
        // until moved. The listener removes itself so later layouts do not reset the stick.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rockerLeft.setCentre(false);
                rockerLeft.setYV(0);
                rockerLeft.Refresh();
                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private long mPhotographLastTime;

    @OnClick({R.id.button_back, R.id.button_reco, R.id.button_photo, R.id.button_album, R.id.button_setting, R.id.button_hide, R.id.button_rev, R.id.button_3d, R.id.button_flip, R.id.button_g, R.id.button_calibration, R.id.button_atmospheric, R.id.button_tofly, R.id.button_toland, R.id.button_stop, R.id.button_nohand, R.id.button_speed})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_reco:
                // The tag holds the current recording state, so this toggles: not recording starts
                // a recording, and recording stops it.
                record(!((boolean) buttonReco.getTag()));
                break;
            case R.id.button_photo:
                photograph();
                break;
            case R.id.button_album:
                // The media screen is given this class so it can return here, and this activity
                // finishes instead of staying underneath.
                startActivity(MediaActivity.intent(getContext(), ControlActivity.class, MyApplication.SAVE_PATH));
                finish();
                break;
            case R.id.button_setting:
                if (layoutRight.getVisibility() == View.GONE) {
                    layoutRight.setVisibility(View.VISIBLE);
                    buttonSetting.setImageResource(R.drawable.ic_setting_on);
                } else {
                    layoutRight.setVisibility(View.GONE);
                    buttonSetting.setImageResource(R.drawable.ic_setting);
                }
                break;
            case R.id.button_hide://显示隐藏
                isRocker = !isRocker;
                hideClick(isRocker);
                break;
            case R.id.button_rev:
                FunctionUtils.switchRev(new OnRevListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd() {
                    }

                });
                break;
            case R.id.button_3d:
                FunctionUtils.switchRvMode(this, new FunctionUtils.OnSwitchRvModeListener() {
                    @Override
                    public void onOpen() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_on);
                    }

                    @Override
                    public void onClose() {
                        button3d.setBackgroundResource(R.drawable.ic_3d_off);
                    }
                });
                break;
            case R.id.button_flip:
                isFlip = true;
                buttonFlip.setBackgroundResource(R.drawable.ic_flip_no);
                break;

            case R.id.button_g:
                if (!(boolean) buttonG.getTag()) {
                    //开启重力感应控制
                    if (gravityUtils.startGravityControl(rockerRight)) {
                        // While tilt drives the stick, the right rocker must neither spring back
                        // to centre nor accept touches. The else branch restores both before
                        // releasing the sensors.
                        rockerRight.setCentre(false);
                        rockerRight.setManual(false);
                        buttonG.setTag(true);
                        buttonG.setImageResource(R.drawable.ic_g_on);
                    } else
                        showToast("device not support SensorManager");

                } else {
                    rockerRight.setCentre(true);
                    rockerRight.setManual(true);
                    gravityUtils.closeGravityControl();
                    buttonG.setTag(false);
                    buttonG.setImageResource(R.drawable.ic_g_off);
                }
                break;


            case R.id.button_calibration:
                //校准值置1，1秒后复位
                mCalibrationValue = 1;
                // The button stays disabled until NOTIFY_CONTINUE_DETECTOR clears the value, so a
                // second press cannot extend the pulse.
                ViewUtils.setEnabledByAlpha(buttonCalibration, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1000);
                break;
            case R.id.button_nohand://无头模式:1,需要一直发送
                isNoHead = !isNoHead;
                if (isNoHead) {
                    mNoHeadValue = 1;
                    buttonNohand.setImageResource(R.drawable.ic_nohand_no);
                } else {
                    buttonNohand.setImageResource(R.drawable.ic_nohand);
                    mNoHeadValue = 0;
                }

                break;
            case R.id.button_speed:
                // Cycles 0 → 1 → 2 → 0. The value lands in the low two bits of byte 9, and any
                // value other than 0 or 1 goes back to 0.
                if (mSpeedValue == 0) {
                    mSpeedValue = 1;
                    buttonSpeed.setImageResource(R.drawable.ic_speed_1);
                } else if (mSpeedValue == 1) {
                    mSpeedValue = 2;
                    buttonSpeed.setImageResource(R.drawable.ic_speed_2);
                } else {
                    mSpeedValue = 0;
                    buttonSpeed.setImageResource(R.drawable.ic_speed_0);
                }
                break;


            case R.id.button_atmospheric:
                isAtmospheric = !isAtmospheric;
                if (isAtmospheric) {
                    buttonAtmospheric.setImageResource(R.drawable.atmospheric_on);
                    // In this mode the left stick self-centres at 63 on both axes instead of
                    // resting at Y = 0. The take-off, land and stop buttons only appear here.
                    rockerLeft.setCentre(true);
                    rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                    rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                    rockerLeft.Refresh();
                    buttonTofly.setVisibility(View.VISIBLE);
                    buttonToland.setVisibility(View.VISIBLE);
                    buttonStop.setVisibility(View.VISIBLE);
                } else {
                    buttonAtmospheric.setImageResource(R.drawable.atmospheric_off);
                    // Back in manual mode the left stick again holds its position, and Y is
                    // dropped to 0 as after the first layout.
                    rockerLeft.setCentre(false);
                    rockerLeft.setYV(0);
                    rockerLeft.Refresh();
                    buttonTofly.setVisibility(View.GONE);
                    buttonToland.setVisibility(View.GONE);
                    buttonStop.setVisibility(View.GONE);

                }
                break;
            case R.id.button_tofly://起飞降落，停止：只发送一次
                mToFlyValue = 1;
                ViewUtils.setEnabledByAlpha(buttonTofly, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_AIR_TO_FLY, 1000);
                break;
            case R.id.button_toland:
                mToLandValue = 1;
                ViewUtils.setEnabledByAlpha(buttonToland, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_AIR_TO_LAND, 1000);
                break;
            case R.id.button_stop:
                mStopValue = 1;
                ViewUtils.setEnabledByAlpha(buttonStop, false);
                myHandler.sendEmptyMessageDelayed(NOTIFY_AIR_STOP, 1000);
                break;
        }
    }

    @Override
    public void onCbData(int type, byte[] data, int val) {
        super.onCbData(type, data, val);
        // Only callback type 5 is acted on here. It triggers the one-time fade of the cover image,
        // and every other type is left to the base class.
        if (type == 5) {
            myHandler.sendEmptyMessage(NOTIFY_REFRESH);
        }
    }

    private void photograph() {
        long now = System.currentTimeMillis();
        // Presses less than 600 ms after the last accepted one are ignored, for example at 1000
        // and 1400 ms only the first shot is taken. The timestamp only moves when a photo is
        // actually requested.
        if (now - mPhotographLastTime > 600) {
            mPhotographLastTime = now;
            FunctionUtils.photograph(this, null, new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                }
            });
        }
    }

    public void record(boolean b) {
        // State only changes in the callbacks, so buttonReco's tag reflects what FunctionUtils
        // reports rather than what was asked for.
        FunctionUtils.record(this, false, b, new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                // Photos are blocked while recording. The chronometer is rebased to the current
                // elapsed time so it counts from 00:00 for each clip.
                ViewUtils.setEnabledByAlpha(buttonPhoto, false);
                buttonReco.setTag(true);
                buttonReco.setImageResource(R.drawable.anim_reco);
                AnimationDrawable drawable = (AnimationDrawable) buttonReco.getDrawable();
                drawable.start();
                videoTimeChronometer.setVisibility(View.VISIBLE);
                videoTimeChronometer.setBase(SystemClock.elapsedRealtime());
                videoTimeChronometer.start();
            }

            @Override
            public void onStop() {
                ViewUtils.setEnabledByAlpha(buttonPhoto, true);
                buttonReco.setTag(false);
                buttonReco.setImageResource(R.drawable.ic_reco_off);
                videoTimeChronometer.stop();
                videoTimeChronometer.setVisibility(View.GONE);
            }
        });

    }


    private void hideClick(boolean isRocker) {
        // Showing the rockers starts the packet stream, and hiding them stops it. Packets are
        // therefore only sent while the rockers are on screen.
        layoutRocker.setVisibility(isRocker ? View.VISIBLE : View.GONE);
        layoutCenter.setVisibility(isRocker ? View.VISIBLE : View.GONE);
        if (isRocker) {
            buttonHide.setImageResource(R.drawable.ic_show);
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, true);
            // When atmospheric mode was left on while the panel was hidden, the centred stick and
            // its three command buttons are restored on reshow.
            if (isAtmospheric) {
                rockerLeft.setCentre(true);
                rockerLeft.setXV(rockerLeft.getMaxX() / 2);
                rockerLeft.setYV(rockerLeft.getMaxY() / 2);
                rockerLeft.Refresh();
                buttonTofly.setVisibility(View.VISIBLE);
                buttonToland.setVisibility(View.VISIBLE);
                buttonStop.setVisibility(View.VISIBLE);
            }
            openSendThread();
        } else {
            buttonHide.setImageResource(R.drawable.ic_hide);
            ViewUtils.setEnabledByAlpha(buttonAtmospheric, false);
            closeSendThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().setAnalysisListener(null);
        // Sensors are released, an active recording is stopped, and the sender thread is cancelled
        // so it stops writing UDP packets after the screen is gone.
        gravityUtils.closeGravityControl();
        if ((boolean) buttonReco.getTag())
            record(false);
        if (mSendThread != null) {
            mSendThread.cancel();
            mSendThread = null;
        }
    }


    private void openSendThread() {
        if (mSendThread == null) {
            mSendThread = new SendThread();
            mSendThread.start();
        }
    }

    private void closeSendThread() {
        if (mSendThread != null) {
            mSendThread.cancel();
            mSendThread = null;
        }
    }

    /**
     * These values are packed as bits into the outgoing packet: speed in bits 0–1 of byte 9, stop,
     * take-off and land in bits 5–7 of byte 9, headless in bit 4, and calibration in bit 6 of byte
     * 6.
     */
    private int mSpeedValue;
    private int mStopValue;
    private int mToFlyValue;
    private int mToLandValue;
    private int mCalibrationValue;
    private static final int NOTIFY_CONTINUE_DETECTOR = 2013;
    private static final int NOTIFY_OUTPUT_VIDEO = 2014;
    private int mNoHeadValue;


    /**
     * Created during field initialisation, so it is bound to the main thread's looper. Its cases
     * can touch views even when SendThread posts to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends the one-second calibration pulse and re-enables the button.
                case NOTIFY_CONTINUE_DETECTOR:
                    hintText.setText("");
                    mCalibrationValue = 0;
                    ViewUtils.setEnabledByAlpha(buttonCalibration, true);
                    break;
                case NOTIFY_REFRESH:
                    // The tag makes the fade run once, however many type-5 callbacks arrive. The
                    // alpha animation takes imageBg from opaque to transparent over 1000 ms.
                    if ((boolean) imageBg.getTag()) {
                        imageBg.setTag(false);
                        progressBar1.setVisibility(View.GONE);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageBg, "alpha", 1.0f, 0.0f);
                        objectAnimator.setDuration(1000);//被操作的动画持续的时间
                        objectAnimator.start();
                    }
                    break;
                case NOTIFY_AIR_STOP:
                    hintText.setText("");
                    mStopValue = 0;
                    ViewUtils.setEnabledByAlpha(buttonStop, true);
                    break;
                case NOTIFY_AIR_TO_FLY:
                    // There is no break after this case. Clearing take-off also clears
                    // mToLandValue and re-enables the land button.
                    mToFlyValue = 0;
                    hintText.setText("");
                    ViewUtils.setEnabledByAlpha(buttonTofly, true);
                    //起飞复位后继续执行降落复位
                case NOTIFY_AIR_TO_LAND:
                    mToLandValue = 0;
                    hintText.setText("");
                    ViewUtils.setEnabledByAlpha(buttonToland, true);
                    break;
                case NOTIFY_TO_360_ROLL_CLEAN:
                    m360RollValue = 0;
                    buttonFlip.setBackgroundResource(R.drawable.ic_flip);
                    isFlip = false;
                    break;
            }
        }
    };


    //发送数据到遥控器
    private class SendThread extends Thread {
        private boolean isRun = true;

        /**
         * Each pass builds a fresh packet from the current rocker, trim and flag values and then
         * sleeps 25 ms, which gives at most about 40 packets per second. checknum is a byte, so
         * the running sum wraps modulo 256.
         */
        public void run() {
            while (isRun) {
                byte checknum = 0;
                byte[] source = new byte[11];
                source[0] = (byte) 0xFF;    //命令头，不计入校验和
                source[1] = 8;   //长度
                checknum += source[1];
                // Y is doubled, so the 0–127 rocker range fills 0–254. For example, 100 becomes
                // 200, which is stored as the byte -56 and adds 200 to the checksum modulo 256.
                source[2] = (byte) (rockerLeft.getYV() * 2);//Y轴方向
                checknum += source[2];
                source[3] = (byte) rockerLeft.getXV();
                checknum += source[3];
                // The right stick's Y is inverted, so 0 on the rocker becomes 127 in the packet
                // and the reverse.
                source[4] = (byte) (rockerRight.getMaxY() - rockerRight.getYV());
                checknum += source[4];
                source[5] = (byte) rockerRight.getXV();
                checknum += source[5];

                LogUtils.d("前进后退值", source[4], source[5]);


                // Both right-stick bytes are 0–127 and so never negative. A value of 0x60 (96) or
                // more, or 0x20 (32) or less, means the stick is at least about 31 steps from the
                // 63 centre. Only then does an armed flip start a roll.
                if (source[4] >= 0x60 || source[4] <= 0x20 || source[5] >= 0x60 || source[5] <= 0x20) {
                    if (isFlip)
                        sendRoll = true;
                }

                // The roll bit is sent in 11 packets (count 1 through 11, roughly 275 ms) before
                // sendRoll drops. The handler then disarms isFlip on the main thread, and the next
                // pass zeroes the value and count.
                if (sendRoll) {
                    m360RollValue = 1;
                    m360RollValueCount++;
                    LogUtils.d("m360RollValueCount", m360RollValueCount);
                    if (m360RollValueCount > 10) {
                        myHandler.sendEmptyMessage(NOTIFY_TO_360_ROLL_CLEAN);
                        sendRoll = false;
                    }
                } else {
                    m360RollValue = 0;
                    m360RollValueCount = 0;
                }

                // Bit 7 carries isRocker and bit 6 the calibration flag. The trim position is
                // expected to fit in the low six bits, or it would mix with those flags.
                source[6] = (byte) (trimLeft.getPosition());
                if (isRocker)
                    source[6] |= 0x80;
                else
                    source[6] &= 0x7F;
                source[6] |= mCalibrationValue << 6;
                checknum += source[6];

                // The side trim is inverted against its maximum, in the same way as the right
                // stick's Y.
                source[7] = (byte) (trimSide.getMax() - trimSide.getPosition());
                checknum += source[7];
                source[8] = (byte) (trimRight.getPosition());
                checknum += source[8];
                source[9] = (byte) mSpeedValue;
                source[9] |= m360RollValue << 2;
                source[9] |= mNoHeadValue << 4;
                source[9] |= mStopValue << 5;
                source[9] |= mToFlyValue << 6;
                source[9] |= mToLandValue << 7;
                checknum += source[9];
                // The checksum covers bytes 1–9 only. Subtracting their wrapped sum from 0xFF
                // makes bytes 1–10 add up to 0xFF modulo 256.
                source[10] = (byte) (0xff - checknum);
                LogUtils.d(" SpeedV:" + mSpeedValue + " RollV:" + m360RollValue + " StopV:" + mStopValue + " FlyV:" + mToFlyValue + "  LandV:" + mToLandValue, sendRoll);
                MyApplication.getInstance().writeUDPCmd(source);

                try {
                    // cancel interrupts this sleep. The exception is caught, and the loop then
                    // sees isRun false and ends.
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            // Clearing the flag stops the loop after the current pass, and the interrupt cuts
            // short any 25 ms sleep in progress.
            isRun = false;
            interrupt();
        }

        public boolean getRun() {
            return isRun;
        }
    }

    @Override
    public void data(int what, byte[] res) {
        // External commands arrive as codes: 2008 takes a photo, 2009 toggles recording from the
        // current tag, and 2010 and 2011 force recording on or off. Any other code is ignored.
        switch (what) {
            case 2008://拍照
                photograph();
                break;
            case 2009://切换录像
                record(!((boolean) buttonReco.getTag()));
                break;
            case 2010://开始录像
                record(true);
                break;
            case 2011://停止录像
                record(false);
                break;
        }
    }


}
