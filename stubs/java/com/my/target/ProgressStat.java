package com.my.target;

/**
 * Stands in for myTarget's progress stat: sent at a point in seconds, or (point below 0) at a
 * percent of the time.
 */
public final class ProgressStat extends Stat {
	private final float point;
	private final float percent;

	public ProgressStat(String url, String type, float point, float percent) {
		super(url, type);
		this.point = point;
		this.percent = percent;
	}

	public float getPoint() {
		return point;
	}

	public float getPercent() {
		return percent;
	}
}
