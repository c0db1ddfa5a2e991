package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer's track group array; only the type is used. */
public final class TrackGroupArray {
}
