package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;

/**
 * Represents a portion to be broken up into a sub-room by BSP Level Generation
 */
public class BSPLeaf {

    public int x, y, width, height;

    public BSPLeaf left, right;
    public int roomX, roomY, roomWidth, roomHeight;

    private int min_leaf_size;

    public BSPLeaf(int x, int y, int width, int height, int min_leaf_size) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.min_leaf_size = min_leaf_size;
    }

    /*
     * Splits the current leaf either vertically or horizontally,
     * decided mostly by the ratio of the leaf's width to its height
     */
    public boolean split() {

        // If we already split this leaf
        if (left != null)
            return false;

        // A side at least 1.25 times the other is always the one cut. For example, 20 by 15 gives
        // 1.33, so the width is split. The float cast avoids integer division.
        boolean splitWidth;

        // First, randomly decide which direction to split the leaf
        if (MathUtils.random(1) == 0)
            splitWidth = true;
        else
            splitWidth = false;

        // Next, check if we are already too wide or tall
        // and force a split in the proper direction
        if (width > height && (float) width / height >= 1.25)
            splitWidth = true;
        else if (height > width && (float) height / width >= 1.25)
            splitWidth = false;

        // Both children must get at least min_leaf_size. For example, with width 20 and minimum 6,
        // splitLoc is 6 to 14, so each child is 6 to 14 wide. A dimension under twice the minimum
        // cannot split, and only the chosen axis is tried.
        int max = (splitWidth ? width : height) - min_leaf_size;
        if (max < min_leaf_size) {
            // We can't split any more
            return false;
        }
        int splitLoc = MathUtils.random(min_leaf_size, max);

        if (splitWidth) {
            left = new BSPLeaf(x, y, splitLoc, height, min_leaf_size);
            right = new BSPLeaf(x + splitLoc, y, width - splitLoc, height, min_leaf_size);
        } else {
            left = new BSPLeaf(x, y, width, splitLoc, min_leaf_size);
            right = new BSPLeaf(x, y + splitLoc, width, height - splitLoc, min_leaf_size);
        }

        return true;
    }

    /**
     * Create rectangular room(s) from leaves along the bsp tree
     */
    public void createRooms() {

        // Recursively traverse to the last leaves and start instantiating rooms
        if (left != null) {
            // left and right are always set together, so checking left is enough.
            left.createRooms();
            right.createRooms();
        } else {
            // If there's no child in each direction, we're not subdivided further
            // Create a room which fills in random amounts of the leaf
            roomWidth = MathUtils.random(width / 2 + 1, width - 2);
            // The room takes over half the leaf but leaves at least one tile on each side, with
            // offsets relative to the leaf. For example, width 10 gives roomWidth 6 to 8 and roomX
            // from 1 to 9 minus roomWidth. The leaf needs width and height of at least 5 for these
            // ranges to hold.
            roomHeight = MathUtils.random(height / 2 + 1, height - 2);
            roomX = MathUtils.random(1, width - roomWidth - 1);
            roomY = MathUtils.random(1, height - roomHeight - 1);
        }
    }

    /**
     * These give the bounding box of all rooms in this subtree in level coordinates, with
     * inclusive maxima. They are only meaningful after createRooms.
     */
    public int getMinX() {
        return left == null ? x + roomX : Math.min(left.getMinX(), right.getMinX());
    }

    public int getMaxX() {
        return left == null ? x + roomX + roomWidth - 1 : Math.max(left.getMaxX(), right.getMaxX());
    }

    public int getMinY() {
        return left == null ? y + roomY : Math.min(left.getMinY(), right.getMinY());
    }

    public int getMaxY() {
        return left == null ? y + roomY + roomHeight - 1 : Math.max(left.getMaxY(), right.getMaxY());
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + width + ", " + height + " (" + roomWidth + ", " + roomHeight + ")";
    }
}
