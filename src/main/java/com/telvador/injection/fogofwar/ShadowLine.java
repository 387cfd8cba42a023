package com.telvador.injection.fogofwar;

import com.badlogic.gdx.utils.Array;

/**
 * Represents a collection of shadows which block vision
 */
public class ShadowLine {

    /**
     * Kept sorted by start, with overlapping shadows merged.
     */
    public Array<Shadow> shadows = new Array<Shadow>();

    public void add(Shadow shadow) {

        // Find first shadow with a starting index not less than this shadow's starting index
        int index = 0;
        // If every stored start is smaller, index ends at size and the new shadow goes last.
        for (; index < shadows.size; index++) {
            if (shadows.get(index).start >= shadow.start)
                break;
        }

        // Check if the added shadow intersects its neighbors
        Shadow overlappingPrevious = null;
        // The comparisons are strict, so shadows that only touch at an edge stay separate.
        if (index > 0 && shadows.get(index - 1).end > shadow.start)
            overlappingPrevious = shadows.get(index - 1);

        Shadow overlappingNext = null;
        if (index < shadows.size && shadows.get(index).start < shadow.end)
            overlappingNext = shadows.get(index);

        // Add the new shadow based on how it overlaps with its neighbors.
        if (overlappingNext != null) {
            if (overlappingPrevious != null) {

                // Shadow overlaps the previous and the next shadow
                overlappingPrevious.end = overlappingNext.end;
                shadows.removeIndex(index);

            } else {

                // Overlaps the next shadow
                overlappingNext.start = shadow.start;

            }

        } else if (overlappingPrevious != null) {

            // Overlaps the previous shadow
            overlappingPrevious.end = shadow.end;

        } else {
            // does not overlap
            shadows.insert(index, shadow);
        }
    }

    public boolean isInShadow(Shadow projection) {
        // A projection is hidden only when one single stored shadow contains it. A tile straddling
        // two separate shadows still counts as visible.
        for (Shadow shadow : shadows) {
            if (shadow.contains(projection))
                return true;
        }
        return false;
    }

    public boolean isFullShadow() {
        // The tolerance absorbs float rounding of the slopes. One shadow spanning about 0 to 1
        // covers the whole octant.
        return shadows.size == 1 && shadows.get(0).start <= 0.01 && shadows.get(0).end >= 0.99;
    }

}
