package com.my.target;

import com.my.target.common.models.ImageData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for myTarget's ad model base: the fields the promo models copy, the images, and one
 * holder of the ad's stats. AdSource fills it from the ad file.
 */
public class AdObject {
	public String id = "";
	public String type;
	public String trackingLink;
	public String url;
	public String deeplink;
	public String bundleId;
	public String urlScheme;
	public String navigationType = "web";
	public AdConfig adConfig;
	public String title = "";
	public String description = "";
	public String ctaText = "";
	public String domain = "";
	public String category;
	float rating;
	String ageRestrictions;
	String sourceType;
	String sourceUrl;
	ImageData icon;
	ImageData imageData;
	private final Stats stats = new Stats();

	public String getId() {
		return id;
	}

	public Stats getStats() {
		return stats;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public ImageData getIcon() {
		return icon;
	}

	public float getRating() {
		return rating;
	}

	public String getAgeRestrictions() {
		return ageRestrictions;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	/** The ad's stats, by event name. */
	public static final class Stats {
		private final List<Stat> stats = new ArrayList<>();
		private final Set<ProgressStat> progressStats = new LinkedHashSet<>();

		void add(Stat stat) {
			stats.add(stat);
			if (stat instanceof ProgressStat) progressStats.add((ProgressStat) stat);
		}

		public List<Stat> getStatsByEvent(String event) {
			List<Stat> result = new ArrayList<>();
			for (Stat stat : stats) {
				if (event.equals(stat.getType())) result.add(stat);
			}
			return result;
		}

		/** The progress stats not yet sent; the caller removes those it sends. */
		public Set<ProgressStat> getProgressStats() {
			return progressStats;
		}
	}
}
