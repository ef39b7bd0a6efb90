// Stand-in for the Lechange (Dahua) play window (com.lechange.opensdk.media.LCOpenSDK_PlayWindow).
// A camera is a device and its video a renderer, neither of which can be had here: the window is
// an empty black view in the given container, and a stream plays without a picture. playRtspReal
// reports play success to the listener on the main thread (onPlayerResult with "4", then
// onPlayBegan); audio starts and stops while a stream plays (1: done, 0: not done). A tap on the
// window is a control click and a double tap a double click, read with the framework's
// GestureDetector once openTouchListener is called.
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;

public class LCOpenSDK_PlayWindow {
    private static final String RESULT_PLAY_SUCCESS = "4";
    private static final int STREAM_TYPE_RTSP = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View window;
    private ViewGroup container;
    private int index;
    private LCOpenSDK_EventListener listener;
    private boolean playing;
    private boolean audioOn;
    private float scale = 1.0f;

    public void initPlayWindow(Context context, ViewGroup container, int index) {
        this.container = container;
        this.index = index;
        window = new View(context);
        window.setBackgroundColor(Color.BLACK);
        container.addView(window, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void uninitPlayWindow() {
        stopRtspReal();
        if (container != null && window != null) {
            container.removeView(window);
        }
        window = null;
        container = null;
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    public void openTouchListener() {
        if (window == null) {
            return;
        }
        final GestureDetector detector = new GestureDetector(window.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onControlClick(index, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onWindowDBClick(index, e.getX(), e.getY());
                }
                return true;
            }
        });
        window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    /** Opens a device's live stream with its access token and key; it always opens here. */
    public int playRtspReal(String token, String deviceId, String key, int channel, int streamType) {
        playing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && listener != null) {
                    listener.onPlayerResult(index, RESULT_PLAY_SUCCESS, STREAM_TYPE_RTSP);
                    listener.onPlayBegan(index);
                }
            }
        });
        return 0;
    }

    public int stopRtspReal() {
        playing = false;
        audioOn = false;
        return 0;
    }

    public int playAudio() {
        if (!playing) {
            return 0;
        }
        audioOn = true;
        return 1;
    }

    public int stopAudio() {
        if (!audioOn) {
            return 0;
        }
        audioOn = false;
        return 1;
    }

    public void doScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** Moves the zoomed picture; there is no picture, so nothing moves. */
    public void doTranslate(float x, float y) {
    }
}
