package com.my.target;

import android.content.Context;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.my.target.common.models.BannerData;

/**
 * Tracks started and paused state from player callbacks and reports transitions to one listener.
 */
public class VideoPlayer implements com.google.android.exoplayer2.r.a_2 {
    private final Context context;
    /**
     * Progress is reported every 200 ms while playing.
     */
    private final Timer progressTimer = Timer.create(200);
    private final ProgressTask progressTask;
    private final com.google.android.exoplayer2.y player;
    private boolean started;
    private boolean paused;
    private VideoPlayerListener listener;
    private com.google.android.exoplayer2.source.k mediaSource;
    private BannerData currentVideo;

    private VideoPlayer(Context context) {
        this(context, com.google.android.exoplayer2.g.a(context, new DefaultTrackSelector()), new ProgressTask());
    }

    public static VideoPlayer create(Context context) {
        return new VideoPlayer(context);
    }

    public void seekTo(long position) {
        player.c(position);
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        progressTask.setListener(listener);
    }

    public void play(BannerData videoData, TextureView textureView) {
        // compared before overwriting so that a different video gets its own source
        boolean videoChanged = currentVideo != videoData;
        currentVideo = videoData;
        paused = false;

        if (listener != null) {
            listener.onVideoLoading();
        }

        player.P(textureView);

        // A fresh source is also built after an error, end or destroy, since those reset started.
        if (videoChanged || !started) {
            mediaSource = MediaSourceFactory.createSource(videoData, context);
            player.K(mediaSource);
        }

        // Playback actually begins when the player reports the ready state, not here.
        player.m(true);
    }

    public BannerData getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Sets volume to 0.2 without notifying the listener, unlike mute and unmute.
     */
    public void lowerVolume() {
        player.Q(0.2f);
    }

    public void mute() {
        player.Q(0.0f);
        if (listener != null) listener.onVolumeChanged(0.0f);
    }

    public void unmute() {
        player.Q(1f);
        if (listener != null) listener.onVolumeChanged(1f);
    }

    /**
     * Clears state first so a later play call always builds a new source.
     */
    public void destroy() {
        currentVideo = null;
        started = false;
        paused = false;
        player.P(null);
        player.R();
        player.a();
        // Detaches this class as the player's listener, so no further state callbacks arrive.
        player.k(this);
        this.progressTimer.cancel(progressTask);
    }

    @Override
    public void l(ExoPlaybackException error) {
        paused = false;
        started = false;
        if (listener != null) {
            String errorMsg = error.getMessage();
            if (errorMsg == null) {
                errorMsg = "Unknown video error";
            }
            listener.onVideoError(errorMsg);
        }
        // State flags are reset before the listener hears of the error, so isPlaying is already
        // false there.
        player.a();
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public boolean isMuted() {
        // Exact comparison; only a volume of 0.0, not a lowered one, counts as muted.
        return player.J() == 0.0f;
    }

    @Override
    public void j(boolean isLoading) {
    }

    public boolean isPaused() {
        return started && paused;
    }

    public boolean isPlaying() {
        return started && !paused;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void k(int state) {
    }

    @Override
    public void i(com.google.android.exoplayer2.q playbackParameters) {
    }

    @Override
    public void C(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.f trackSelections) {
    }

    @Override
    public void v(com.google.android.exoplayer2.z timeline, Object manifest, int reason) {
    }

    @Override
    public void m() {
    }

    /**
     * Playback states are numbered 1 idle, 3 ready and 4 ended; other states are ignored.
     */
    @Override
    public void s(boolean playWhenReady, int playbackState) {
        if (playbackState == 4) { // ended
            paused = false;
            started = false;
            // Durations are in milliseconds and reported in seconds, so 15000 becomes 15.0.
            float duration = player.getDuration() / 1000f;

            if (listener != null) {
                // Sends a final progress event at full duration so listeners see 100 percent even
                // if the last timer tick came earlier.
                listener.onVideoProgress(duration, duration);
                listener.onVideoCompleted();
            }

            progressTimer.cancel(progressTask);
        } else if (playbackState == 3) { // ready
            if (playWhenReady) {
                if (listener != null) {
                    // Fires on every transition into ready-and-playing, including resumes, not
                    // only on the first start.
                    listener.onVideoStarted();
                }

                if (!started) {
                    started = true;
                } else if (paused) {
                    paused = false;

                    if (listener != null) {
                        listener.onVideoResumed();
                    }
                }

                progressTimer.schedule(progressTask);
            } else { // paused
                if (!paused) {
                    paused = true;
                    if (listener != null) {
                        listener.onVideoPaused();
                    }
                }

                progressTimer.cancel(progressTask);
            }
        } else if (playbackState == 1) { // idle
            if (started) {
                started = false;

                if (listener != null) {
                    listener.onVideoStopped();
                }
            }

            progressTimer.cancel(progressTask);
        }
    }

    public void pause() {
        if (started && !paused) {
            player.m(false);
        }
    }

    public void resume() {
        // Without a started session, the last source is prepared again with both reset flags set,
        // restarting from the beginning.
        if (started) {
            player.m(true);
        } else if (mediaSource != null) {
            player.b(mediaSource, true, true);
        }
    }

    public void stop() {
        player.R();
    }

    VideoPlayer(
            Context context,
            com.google.android.exoplayer2.y player,
            ProgressTask progressTask) {
        this.context = context;
        this.player = player;
        this.progressTask = progressTask;
        // Registers for state callbacks before any playback can begin.
        player.i(this);
        progressTask.setPlayer(this.player);
    }

    public interface VideoPlayerListener {

        void onVideoLoading();

        void onVideoStarted();

        void onVideoResumed();

        void onVideoPaused();

        void onVideoCompleted();

        void onVideoStopped();

        void onVideoError(String error);

        void onVolumeChanged(float volume);

        void onVideoProgress(float position, float duration);
    }

    /**
     * Runs on the timer and reports position and duration in seconds; it does nothing until both
     * listener and player are set.
     */
    public static class ProgressTask implements Runnable {
        private VideoPlayerListener listener;
        private com.google.android.exoplayer2.y player;

        void setPlayer(com.google.android.exoplayer2.y player) {
            this.player = player;
        }

        void setListener(VideoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if ((listener != null) && (player != null)) {
                float position = player.getCurrentPosition() / 1000f;
                float duration = player.getDuration() / 1000f;
                listener.onVideoProgress(position, duration);
            }
        }
    }
}
