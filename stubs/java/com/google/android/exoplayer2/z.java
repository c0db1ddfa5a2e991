package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's timeline (obfuscated name); only the type is used. */
public abstract class z {
}
