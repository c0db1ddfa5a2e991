package com.my.target;

import java.util.ArrayList;

public abstract class MetricCollection {
    private final ArrayList<Metric> items = new ArrayList<>();

    public void addItems(ArrayList<Metric> items) {
        this.items.addAll(items);
    }

    /**
     * Returns a new list, so callers may modify it; an empty list comes back when nothing matches,
     * and a null type throws.
     */
    public ArrayList<Metric> getItemsByType(String type) {
        ArrayList<Metric> result = new ArrayList<>();

        for (Metric metric : items) {
            if (type.equals(metric.getType())) {
                result.add(metric);
            }
        }

        return result;
    }

    public abstract int getType();
}
