package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's playback parameters; only the type is used. */
public final class PlaybackParameters {
}
