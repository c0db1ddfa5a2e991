package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** Stand-in for ExoPlayer's player factory (obfuscated name). */
public final class g {
	private g() {}

	public static y a(Context context, DefaultTrackSelector trackSelector) {
		return new y();
	}
}
