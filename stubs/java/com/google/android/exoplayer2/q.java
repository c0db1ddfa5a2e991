package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's playback parameters (obfuscated name); only the type is used. */
public final class q {
}
