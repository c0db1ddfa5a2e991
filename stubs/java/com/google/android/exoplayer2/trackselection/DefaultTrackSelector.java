package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer's default track selector; the stand-in player has one track, so it selects nothing. */
public final class DefaultTrackSelector {
}
