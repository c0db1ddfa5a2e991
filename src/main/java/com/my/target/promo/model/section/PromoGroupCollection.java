/*
 * Collects promo groups in the order they are added and records each added group's id in a static
 * LRU cache that every instance shares. getType reports how many groups this instance holds, and
 * getGroups gives callers a copy of them.
 */
package com.my.target.promo.model.section;

import android.util.LruCache;

import com.my.target.MetricCollection;
import com.my.target.interstitial.model.PromoGroup;

import java.util.ArrayList;
import java.util.List;

public final class PromoGroupCollection extends MetricCollection {
    // Ids of the groups added to any collection, shared across instances
    private static final LruCache<String, String> cache;

    final private ArrayList<PromoGroup> groups;

    private PromoGroupCollection() {
        super();
        this.groups = new ArrayList<>();
    }

    public static PromoGroupCollection create() {
        return new PromoGroupCollection();
    }

    public static LruCache<String, String> getCache() {
        return cache;
    }

    @Override
    public final int getType() {
        // The type is the group count, so an empty collection reports 0.
        return this.groups.size();
    }

    public final PromoGroup getFirst() {
        if (this.groups.size() > 0) {
            return this.groups.get(0);
        }
        return null;
    }

    public final List<PromoGroup> getGroups() {
        // Returns a copy, so changes a caller makes to the list never reach the stored groups.
        return new ArrayList<>(this.groups);
    }

    public final void addGroup(PromoGroup group) {
        this.groups.add(group);
        // The id is both key and value. Putting an id that is already present keeps one entry and
        // marks it recently used.
        cache.put(group.getId(), group.getId());
    }

    static {
        // With LruCache's default size of one per entry, at most ten ids are kept; adding an
        // eleventh distinct id evicts the least recently used one.
        cache = new LruCache<>(10);
    }
}
