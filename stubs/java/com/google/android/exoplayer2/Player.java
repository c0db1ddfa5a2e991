package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer's player interface as the myTarget video player sees it: its playback
 * states and its nested event listener.
 */
public interface Player {
	int STATE_IDLE = 1;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener {
		void onPlayerError(ExoPlaybackException error);

		void onLoadingChanged(boolean isLoading);

		void onRepeatModeChanged(int repeatMode);

		void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

		void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

		void onTimelineChanged(Timeline timeline, Object manifest, int reason);

		void onSeekProcessed();

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);
	}
}
