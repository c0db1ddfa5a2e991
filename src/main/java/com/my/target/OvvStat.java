/*
 * A Stat named "ovvStat" that carries a boolean value; instances come only from create(type).
 */
package com.my.target;

public class OvvStat extends Stat {

    /**
     * Defaults to false until setValue is called.
     */
    private boolean value;

    private OvvStat(String name, String type) {
        super(name, type);
    }

    public static OvvStat create(String type) {
        return new OvvStat("ovvStat", type);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
