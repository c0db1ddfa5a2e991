package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's timeline; only the type is used. */
public abstract class Timeline {
}
