/*
 * Wraps a SimpleExoPlayer and turns its state changes into VideoPlayerListener callbacks. Two
 * flags track the playback phase: started is set on the first READY-while-playing state and
 * cleared on end, idle or error; paused is set on READY-while-not-playing. pause(), resume() and
 * stop() only change the player, and the flags follow later through onPlayerStateChanged. A Timer
 * runs ProgressTask while playback is active and stops it on pause, end, idle or destroy.
 */
package com.my.target;

import android.content.Context;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.my.target.common.models.BannerData;

public class VideoPlayer implements Player.EventListener {
    private final Context context;
    /**
     * Created with 200; progressTask is scheduled on it only from the READY-and-playing branch.
     */
    private final Timer progressTimer = Timer.create(200);
    private final ProgressTask progressTask;
    private final SimpleExoPlayer player;
    /**
     * started and paused are read together: isPlaying is started && !paused, and isPaused is
     * started && paused.
     */
    private boolean started;
    private boolean paused;
    private VideoPlayerListener listener;
    /**
     * Kept so that resume() can prepare the last source again after playback stopped or ended.
     */
    private MediaSource mediaSource;
    private BannerData currentVideo;

    private VideoPlayer(Context context) {
        // The package-private constructor does the wiring; this one only builds a player with a
        // DefaultTrackSelector.
        this(context, ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector()), new ProgressTask());
    }

    public static VideoPlayer create(Context context) {
        return new VideoPlayer(context);
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
        // Passed on to the progress task as well, so progress ticks reach the same listener as the
        // state callbacks.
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

        // The view is attached on every call, so the same video can move to a new TextureView.
        player.setVideoTextureView(textureView);

        // Replaying the same BannerData while started only sets playWhenReady. After an end, stop
        // or error, started is false, so a new source is built and prepared.
        if (videoChanged || !started) {
            mediaSource = MediaSourceFactory.createSource(videoData, context);
            player.prepare(mediaSource);
        }

        player.setPlayWhenReady(true);
    }

    public BannerData getCurrentVideo() {
        return currentVideo;
    }

    public void lowerVolume() {
        // Unlike mute/unmute this sends no onVolumeChanged, and isMuted stays false at 0.2.
        player.setVolume(0.2f);
    }

    public void mute() {
        player.setVolume(0.0f);
        if (listener != null) listener.onVolumeChanged(0.0f);
    }

    public void unmute() {
        player.setVolume(1f);
        if (listener != null) listener.onVolumeChanged(1f);
    }

    public void destroy() {
        currentVideo = null;
        started = false;
        paused = false;
        // After release() the wrapped player cannot play again, so a new VideoPlayer is needed.
        player.setVideoTextureView(null);
        player.stop();
        player.release();
        player.removeListener(this);
        this.progressTimer.cancel(progressTask);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        paused = false;
        started = false;
        if (listener != null) {
            String errorMsg = error.getMessage();
            // ExoPlaybackException may have no message, so a fixed fallback text is sent instead.
            if (errorMsg == null) {
                errorMsg = "Unknown video error";
            }
            listener.onVideoError(errorMsg);
        }
        // The player is released on any playback error, just as in destroy().
        player.release();
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public boolean isMuted() {
        // Exact comparison, so only a volume of exactly 0 counts as muted.
        return player.getVolume() == 0.0f;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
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
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onSeekProcessed() {
    }

    /**
     * Only the idle, ready and ended states are handled; other states are ignored.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            paused = false;
            started = false;
            // Duration arrives in milliseconds and is converted to seconds, e.g. 15000 becomes
            // 15.0. Sending it as both position and duration reports full progress before
            // completion.
            float duration = player.getDuration() / 1000f;

            if (listener != null) {
                listener.onVideoProgress(duration, duration);
                listener.onVideoCompleted();
            }

            progressTimer.cancel(progressTask);
        } else if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                if (listener != null) {
                    // Fires on every READY-while-playing callback, not only the first, so resumes
                    // also trigger it.
                    listener.onVideoStarted();
                }

                // The first READY sets started; a later one while paused clears paused and also
                // reports onVideoResumed.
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
                // The guard stops repeated not-playing READY callbacks from sending duplicate
                // onVideoPaused.
                if (!paused) {
                    paused = true;
                    if (listener != null) {
                        listener.onVideoPaused();
                    }
                }

                progressTimer.cancel(progressTask);
            }
        } else if (playbackState == Player.STATE_IDLE) {
            // onVideoStopped fires only if playback had started; if onPlayerError already cleared
            // started, no stop callback follows.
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
        // Only requests the pause; the paused flag and onVideoPaused follow from the next READY
        // state change.
        if (started && !paused) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        // When not started, the saved source is prepared with resetPosition and resetState both
        // true, so playback begins again from the start.
        if (started) {
            player.setPlayWhenReady(true);
        } else if (mediaSource != null) {
            player.prepare(mediaSource, true, true);
        }
    }

    public void stop() {
        // The IDLE state that follows clears started and reports onVideoStopped if playback had
        // begun.
        player.stop();
    }

    VideoPlayer(
            Context context,
            SimpleExoPlayer player,
            ProgressTask progressTask) {
        this.context = context;
        this.player = player;
        this.progressTask = progressTask;
        // Registers for player events here; destroy() removes the registration.
        player.addListener(this);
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
     * Each run reads position and duration in milliseconds and reports them in seconds, e.g. 2500
     * becomes 2.5.
     */
    public static class ProgressTask implements Runnable {
        private VideoPlayerListener listener;
        private SimpleExoPlayer player;

        void setPlayer(SimpleExoPlayer player) {
            this.player = player;
        }

        void setListener(VideoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Does nothing until both the player (set by the constructor) and a listener (set by
            // setListener) are present.
            if ((listener != null) && (player != null)) {
                float position = player.getCurrentPosition() / 1000f;
                float duration = player.getDuration() / 1000f;
                listener.onVideoProgress(position, duration);
            }
        }
    }
}
