package com.my.target;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.my.target.common.models.BannerData;

import java.io.File;

/** Stand-in for myTarget's media source factory: the video's file and duration for the stand-in player. */
public final class MediaSourceFactory {
	private MediaSourceFactory() {}

	public static MediaSource createSource(BannerData video, Context context) {
		return new MediaSource(new File(video.getUrl()), (long) (video.getDuration() * 1000));
	}
}
