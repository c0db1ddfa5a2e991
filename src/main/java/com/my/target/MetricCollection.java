/*
 * Holds Stat items appended in bulk and returns them filtered by their string type. Subclasses
 * supply a separate int type through getType().
 */
package com.my.target;

import java.util.ArrayList;

public abstract class MetricCollection {
    private final ArrayList<Stat> items = new ArrayList<>();

    /**
     * Appends in order and keeps duplicates; a null list throws NullPointerException from addAll.
     */
    public void addItems(ArrayList<Stat> items) {
        this.items.addAll(items);
    }

    /**
     * Returns a new list in insertion order, empty when nothing matches. A null type throws
     * because equals is called on it, while Stats with a null type simply never match.
     */
    public ArrayList<Stat> getItemsByType(String type) {
        ArrayList<Stat> result = new ArrayList<>();

        for (Stat metric : items) {
            if (type.equals(metric.getType())) {
                result.add(metric);
            }
        }

        return result;
    }

    public abstract int getType();
}
