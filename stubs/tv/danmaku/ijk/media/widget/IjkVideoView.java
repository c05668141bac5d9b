/*
 * Stand-in for ijkplayer's IjkVideoView (tv.danmaku.ijk.media), the RTSP video view: it keeps the
 * player state and reports prepared or error like the player, but decodes nothing.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

/**
 * Keeps the options, path and listeners the app sets and posts prepared or error from start, but
 * decodes nothing, so the completion, data, frame and RTCP listeners are never called, unlike
 * ijkplayer's view, which reports completion at stream end.
 */
public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView view);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView view, byte[] data, int width, int height, int format);
        }
    }

    private IVideoView.OnPreparedListener mOnPrepared;
    private IVideoView.OnErrorListener mOnError;
    private IVideoView.OnCompletionListener mOnCompletion;
    private IVideoView.OnReceivedRtcpSrDataListener mOnRtcpSrData;
    private IVideoView.OnReceivedDataListener mOnData;
    private IVideoView.OnReceivedFrameListener mOnFrame;
    private IjkMpOptions mOptions;
    private String mPath;
    private int mRender;
    private int mAspectRatio;
    private boolean mPlaying;
    private boolean mPrepared;
    private boolean mOutputVideo;
    private boolean mInBackground;

    public IjkVideoView(Context context) {
        super(context);
    }

    public void setRender(int render) {
        mRender = render;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setOptions(IjkMpOptions options) {
        mOptions = options;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mPrepared = false;
    }

    /** With a path, plays and reports prepared once (posted); without one, reports an error. */
    public void start() {
        if (mPath == null || mPath.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnError != null) {
                        mOnError.onError(IjkVideoView.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
            return;
        }
        mPlaying = true;
        // Only the first start after setVideoPath or stopPlayback posts onPrepared, and the posted
        // mPlaying check drops it if playback stopped first.
        if (!mPrepared) {
            mPrepared = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPlaying && mOnPrepared != null) {
                        mOnPrepared.onPrepared(IjkVideoView.this);
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void stopPlayback() {
        mPlaying = false;
        mPrepared = false;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            mPath = null;
        }
    }

    /** This player has no background play. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
        mInBackground = true;
    }

    public void stopBackgroundPlay() {
        mInBackground = false;
    }

    /** Whether decoded frames go to the OnReceivedFrameListener. */
    public void setOutputVideo(boolean outputVideo) {
        mOutputVideo = outputVideo;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        mOnPrepared = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        mOnError = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        mOnCompletion = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        mOnRtcpSrData = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        mOnData = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        mOnFrame = l;
    }
}
