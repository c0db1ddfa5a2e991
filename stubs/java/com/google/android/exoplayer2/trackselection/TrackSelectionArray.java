package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer's track selection array; only the type is used. */
public final class TrackSelectionArray {
}
