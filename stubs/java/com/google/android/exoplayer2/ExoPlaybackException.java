package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's playback error, as the stand-in player reports it. */
public final class ExoPlaybackException extends Exception {
	public ExoPlaybackException(String message) {
		super(message);
	}
}
