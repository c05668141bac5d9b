/*
 * Runs the device link for the whole process: onCreate publishes the singleton and starts a daemon
 * thread that keeps one TCP connection and feeds every read into onTcpReceiveData. Outgoing UDP
 * and TCP commands are queued on one sender thread in call order. Incoming bytes are buffered
 * under a lock and cut into frames, and each frame that passes the check either reaches the
 * AnalysisListener on the main thread or sets the static countryCode. The link thread, the sender
 * and callers share only the volatile socket and listener references and the locked receive
 * buffer.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the link to the device: control packets go by UDP, messages go both ways on one TCP
 * connection that is kept open (retried every second) by a background thread.
 * A message is 0xFF, length n, n payload bytes, checksum (bytes 1..end sum to 0xFF); payload[0]
 * is its type.
 */
public class BaseApplication extends Application {
    /**
     * Folder handed to the SDK by initMainSaveFilePath; nothing is passed while it is null.
     */
    public static String SAVE_PATH;
    /** The device's country, lower case; null until the device reports it. */
    public static String countryCode;

    private static BaseApplication sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Sends one packet after another, off the caller's thread. */
    private final Executor mSender = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "device-send");
            // Daemon, so a pending send never keeps the process from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Object mRxLock = new Object();
    /**
     * Bytes received but not yet part of a whole frame sit in mRx[0..mRxLen); the array grows as
     * needed and never shrinks.
     */
    private byte[] mRx = new byte[512];
    private int mRxLen;
    private DatagramSocket mUdpSocket;
    /**
     * Set only while connected; writers read it once, and a null means their frame is dropped.
     */
    private volatile Socket mTcpSocket;
    private volatile AnalysisListener mAnalysisListener;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before openLink: the link thread loops only while sInstance is this instance.
        sInstance = this;
        if (ConfigureInfo.CAUGHT_EXCEPTION) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    LogRecordUtils.addLog("crash in " + t.getName() + ": " + Log.getStackTraceString(e));
                    if (previous != null) {
                        // Chaining keeps the platform's normal crash handling after the record is
                        // written.
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
        openLink();
    }

    private void openLink() {
        Thread linkThread = new Thread("device-link") {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                // a newer application instance takes the link over
                while (sInstance == BaseApplication.this) {
                    Socket socket = new Socket();
                    try {
                        // Connect waits at most 3 s; a failure lands in the catch and the loop
                        // retries after the pause.
                        socket.connect(new InetSocketAddress(ConfigureInfo.DEVICE_IP, ConfigureInfo.TCP_PORT), 3000);
                        mTcpSocket = socket;
                        InputStream in = socket.getInputStream();
                        int n;
                        // read returns -1 when the device closes the connection, ending the inner
                        // loop; each chunk is copied because buf is reused for the next read.
                        while ((n = in.read(buf)) > 0) {
                            onTcpReceiveData(Arrays.copyOf(buf, n));
                        }
                    } catch (IOException e) {
                        // the device is away; try again below
                    } finally {
                        // Cleared before closing, so queued writes see no socket rather than a
                        // closed one.
                        mTcpSocket = null;
                        closeTcp(socket);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interrupting the thread during the pause ends the link for good.
                        return;
                    }
                }
            }
        };
        linkThread.setDaemon(true);
        linkThread.start();
    }

    private static void closeTcp(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Sends one UDP datagram to the device. */
    public void writeUDPCmd(final byte[] data) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mUdpSocket == null) {
                        // Created on the first send and then reused; only sender tasks touch it.
                        mUdpSocket = new DatagramSocket();
                    }
                    mUdpSocket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(ConfigureInfo.DEVICE_IP), ConfigureInfo.UDP_PORT));
                } catch (IOException e) {
                    LogUtils.print("udp: " + e);
                }
            }
        });
    }

    /** Frames the payload and sends it on the TCP link; dropped while not connected. */
    public void writeTcpCmd(byte... payload) {
        // Frame length is payload + 3 (0xFF, length, checksum), and the length goes in one byte.
        final byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) payload.length;
        int sum = payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 2] = payload[i];
            sum += payload[i];
        }
        // For setCountryCode("us"): payload 02 75 73, sum 3+2+0x75+0x73 = 0xED, checksum 0xFF-0xED
        // = 0x12, frame FF 03 02 75 73 12, whose bytes 1..end add to 0xFF. Signed bytes give the
        // same result mod 256.
        frame[frame.length - 1] = (byte) (0xFF - sum);
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // Read once, so a disconnect during the write can't swap the socket mid-call.
                Socket socket = mTcpSocket;
                if (socket != null) {
                    try {
                        socket.getOutputStream().write(frame);
                    } catch (IOException e) {
                        LogUtils.e(e);
                    }
                }
            }
        });
    }

    /** Tells the device its country (two letters). */
    public void setCountryCode(String code) {
        // Needs at least two characters; each char is cut to its low byte.
        writeTcpCmd((byte) 0x02, (byte) code.charAt(0), (byte) code.charAt(1));
    }

    public void requestVideoData(boolean on) {
        // Payload 03 then 01 for true, 00 for false.
        writeTcpCmd((byte) 0x03, (byte) (on ? 1 : 0));
    }

    /** Asks the device for a key frame. */
    public void requestIFrame() {
        writeTcpCmd((byte) 0x04);
    }

    /** Gives the SDK handle the folder for photos and videos. */
    public void initMainSaveFilePath() {
        if (SAVE_PATH != null) {
            FHSDK.setShotPath(FHSDK.handle, SAVE_PATH);
        }
    }

    public void setAnalysisListener(AnalysisListener listener) {
        mAnalysisListener = listener;
    }

    /** Collects what the link read (frames may be split or joined) and handles whole frames. */
    public void onTcpReceiveData(byte[] data) {
        synchronized (mRxLock) {
            // Grows to exactly the needed size when a chunk won't fit.
            if (mRxLen + data.length > mRx.length) {
                mRx = Arrays.copyOf(mRx, mRxLen + data.length);
            }
            System.arraycopy(data, 0, mRx, mRxLen, data.length);
            mRxLen += data.length;
            int start = 0;
            while (true) {
                // Bytes before the next 0xFF can't start a frame and are skipped; with no 0xFF at
                // all, everything is discarded below.
                while (start < mRxLen && mRx[start] != (byte) 0xFF) {
                    start++;
                }
                // Stops when the length byte or the rest of the frame hasn't arrived; those bytes
                // stay for the next call. Example: FF 02 01 03 F9 needs 2+3 = 5 bytes from its
                // start.
                if (mRxLen - start < 2 || mRxLen - start < (mRx[start + 1] & 0xFF) + 3) {
                    break;
                }
                int end = start + (mRx[start + 1] & 0xFF) + 3;
                // A frame whose checksum fails is still consumed, so parsing moves on past it.
                handleFrame(Arrays.copyOfRange(mRx, start, end));
                start = end;
            }
            // Moves the unconsumed tail to the front of the buffer.
            System.arraycopy(mRx, start, mRx, 0, mRxLen - start);
            mRxLen -= start;
        }
    }

    private void handleFrame(final byte[] frame) {
        if (ConfigureInfo.checkTcp) {
            int sum = 0;
            for (int i = 1; i < frame.length; i++) {
                // Summing signed bytes and masking with 0xFF gives the same low byte as unsigned
                // addition.
                sum += frame[i];
            }
            if ((sum & 0xFF) != 0xFF) {
                return;
            }
        }
        int n = frame.length - 3;
        // Type 0x01 with a second byte of 1 to 4 maps to what 2008 to 2011; for FF 02 01 03 F9 the
        // listener gets 2010 and the whole frame.
        if (n >= 2 && frame[2] == 0x01 && frame[3] >= 1 && frame[3] <= 4) {
            final int what = 2007 + frame[3];
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnalysisListener listener = mAnalysisListener;
                    if (listener != null) {
                        // The listener is read on the main thread at delivery time, so one set in
                        // between receives it; with none set, the message is dropped.
                        listener.data(what, frame);
                    }
                }
            });
        } else if (n >= 3 && frame[2] == 0x02) {
            // Bytes 3 and 4 as two letters, lower-cased with a fixed locale so the result doesn't
            // depend on the phone's language.
            countryCode = new String(frame, 3, 2).toLowerCase(Locale.US);
            LogRecordUtils.addLog("device country: " + countryCode);
        }
    }
}
