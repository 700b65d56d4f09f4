/*
 * Stand-in for the welsatro ad SDK's video player (an ijkplayer wrapper; no video decoder runs here). It
 * decodes nothing: a clip is a black surface and a clock of CLIP_MILLIS, which reports its position each
 * second and its state changes (started, paused, resumed, stopped, completed) on the main thread.
 */
package com.welsatro.ad.vdplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoPlayer {
    public static final long CLIP_MILLIS = 15000;
    private static final int STARTED = 1, PAUSED = 2, RESUMED = 3, STOPPED = 4, COMPLETED = 5;

    public interface PlayerStateListener {
        void onStarted();

        void onPaused();

        void onResumed();

        void onStopped();
    }

    public interface PlayerLifecycleListener {
        void onCompleted();

        void onError(PlayerException e);
    }

    public interface PlayerPositionListener {
        void onGetCurrentPosition(long current, String duration, long total);
    }

    /** The clip being played: its address and whether it was released. */
    public static class Clip {
        public final String url;
        boolean released;

        Clip(String url) {
            this.url = url;
        }

        public void release() {
            released = true;
        }
    }

    /** Delivers state changes on the main thread to callback; once it is cleared they are dropped. */
    public static class StateHandler extends Handler {
        public VideoPlayer callback;

        StateHandler(VideoPlayer callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            if (callback != null) {
                callback.dispatch(message.what);
            }
        }
    }

    private final Context context;
    public final List<PlayerStateListener> stateListeners = new ArrayList<>();
    public final List<PlayerLifecycleListener> lifecycleListeners = new ArrayList<>();
    /** The SDK's other listener lists; no caller adds to them. */
    public final List<Object> prepareListeners = new ArrayList<>();
    public final List<Object> completeListeners = new ArrayList<>();
    public final List<Object> errorListeners = new ArrayList<>();
    public PlayerPositionListener positionListener;
    public Clip mediaPlayer;
    public final StateHandler handler = new StateHandler(this);
    /** The clock of the current run; cancelled when playing stops. */
    public CountDownTimer timer;
    private boolean playing;
    private long positionMillis;
    private long endsAt;
    private boolean completedAutoReset = true;
    private boolean resumeStatusBar;
    private boolean fullScreen;
    private int displayMode;
    private int mute;
    private String videoOriginalUrl;
    private String localPath;
    private String wrapUrl;

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public void setCompletedAutoReset(boolean completedAutoReset) {
        this.completedAutoReset = completedAutoReset;
    }

    public void addStateListener(PlayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void addLifecycleListener(PlayerLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void setResumeStatusBar(boolean resumeStatusBar) {
        this.resumeStatusBar = resumeStatusBar;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setOnGetCurrentPositionListener(PlayerPositionListener listener) {
        positionListener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** 0 plays the sound, 1 mutes it. */
    public void setPlayerMute(int mute) {
        this.mute = mute;
    }

    public void setUp(String url, FrameLayout container, FrameLayout fullScreenContainer) {
        videoOriginalUrl = url;
        mediaPlayer = new Clip(url);
        positionMillis = 0;
        View surface = new View(context);
        surface.setBackgroundColor(Color.BLACK);
        (fullScreen ? fullScreenContainer : container).addView(surface, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    public void start() {
        if (mediaPlayer != null && !mediaPlayer.released && !playing) {
            play();
            handler.sendEmptyMessage(STARTED);
        }
    }

    public void pause() {
        if (halt()) {
            handler.sendEmptyMessage(PAUSED);
        }
    }

    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.released && !playing && positionMillis < CLIP_MILLIS) {
            play();
            handler.sendEmptyMessage(RESUMED);
        }
    }

    public void stop() {
        if (halt()) {
            handler.sendEmptyMessage(STOPPED);
        }
    }

    public void reset() {
        halt();
        positionMillis = 0;
    }

    public void setVideoOriginalUrl(String url) {
        videoOriginalUrl = url;
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    public void setWrapUrl(String url) {
        wrapUrl = url;
    }

    private void play() {
        playing = true;
        endsAt = SystemClock.elapsedRealtime() + CLIP_MILLIS - positionMillis;
        timer = new CountDownTimer(CLIP_MILLIS - positionMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                positionMillis = CLIP_MILLIS - millisUntilFinished;
                if (positionListener != null) {
                    positionListener.onGetCurrentPosition(positionMillis, format(CLIP_MILLIS), CLIP_MILLIS);
                }
            }

            @Override
            public void onFinish() {
                playing = false;
                positionMillis = completedAutoReset ? 0 : CLIP_MILLIS;
                handler.sendEmptyMessage(COMPLETED);
            }
        }.start();
    }

    /** Stops the clock where it is; false when it was not running. */
    private boolean halt() {
        if (!playing) {
            return false;
        }
        playing = false;
        timer.cancel();
        positionMillis = Math.max(0, CLIP_MILLIS - (endsAt - SystemClock.elapsedRealtime()));
        return true;
    }

    private static String format(long millis) {
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    void dispatch(int what) {
        for (PlayerStateListener listener : new ArrayList<>(stateListeners)) {
            if (what == STARTED) listener.onStarted();
            else if (what == PAUSED) listener.onPaused();
            else if (what == RESUMED) listener.onResumed();
            else if (what == STOPPED) listener.onStopped();
        }
        if (what == COMPLETED) {
            for (PlayerLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
                listener.onCompleted();
            }
        }
    }
}
