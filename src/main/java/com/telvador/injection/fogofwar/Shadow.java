package com.telvador.injection.fogofwar;

/**
 * A span of slopes across an octant, from start to end, that a blocking tile hides.
 */
public class Shadow {

    public float start, end;

    public Shadow(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /**
     * True when other lies wholly inside this shadow.
     */
    public boolean contains(Shadow other) {
        return start <= other.start && end >= other.end;
    }

}
