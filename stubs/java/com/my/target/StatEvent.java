package com.my.target;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for myTarget's "onStat" page event: the stat URLs the page asks to send.
 */
public final class StatEvent extends BaseEvent {
	private final List<Stat> stats = new ArrayList<>();

	public StatEvent(List<String> urls) {
		super("onStat");
		for (String url : urls) stats.add(new Stat(url, "onStat"));
	}

	public List<Stat> getStats() {
		return stats;
	}
}
