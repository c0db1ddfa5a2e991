package com.google.android.exoplayer2.source;

import java.io.File;

/**
 * Stand-in for ExoPlayer's media source: the video file and its length, which
 * the stand-in player plays by the clock.
 */
public final class MediaSource {
	public final File file;
	public final long durationMs;

	public MediaSource(File file, long durationMs) {
		this.file = file;
		this.durationMs = durationMs;
	}
}
