package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player interface as the myTarget video player sees it (obfuscated
 * name): only its nested event listener is used.
 */
public interface r {
	interface a_2 {
		void l(ExoPlaybackException error);

		void j(boolean isLoading);

		void k(int repeatMode);

		void i(q playbackParameters);

		void C(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.f trackSelections);

		void v(z timeline, Object manifest, int reason);

		void m();

		void s(boolean playWhenReady, int playbackState);
	}
}
