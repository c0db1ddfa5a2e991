/*
 * A Stat named "mrcStat" that carries a float value; instances come only from create(type).
 */
package com.my.target;

public class MrcStat extends Stat {

    /**
     * Stays -1 until setValue is called.
     */
    private float value = -1;

    private MrcStat(String name, String type) {
        super(name, type);
    }

    public static MrcStat create(String type) {
        return new MrcStat("mrcStat", type);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
