package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;

import java.util.Arrays;

public class BSPLevelGenerator extends LevelGenerator {

    public Array<BSPLeaf> leaves = new Array<BSPLeaf>();
    private int min_leaf_size;
    private boolean extraHalls;

    public BSPLevelGenerator(int width, int height, int min_leaf_size, boolean extraHalls) {
        super(width, height);
        this.min_leaf_size = min_leaf_size;
        this.extraHalls = extraHalls;
    }

    @Override
    public void generateFloor() {
        // Halls are found by scanning the grid for floor, so rooms must be written to the grid
        // before addHalls runs.
        createLeaves();
        leaves.get(0).createRooms();
        makeGridFromRooms();
        addHalls();
        addDoors();

    }

    // Keeps splitting unsplit leaves until none of them can be split any further.
    public void createLeaves() {

        leaves.clear();
        // The root is inset by one tile on every side.
        leaves.add(new BSPLeaf(1, 1, width-2, height-2, min_leaf_size));
        Array<BSPLeaf> toAdd = new Array<BSPLeaf>();

        boolean done = false;
        while (!done) {
            done = true;
            toAdd.clear();
            // Children wait in toAdd and are appended after the pass, so leaves is not changed
            // while it is iterated. The root stays at index 0, and the new leaves are tried on the
            // next pass.
            for (BSPLeaf leaf : leaves) {
                if (leaf.left == null) {
                    if (leaf.split()) {
                        toAdd.add(leaf.left);
                        toAdd.add(leaf.right);
                        done = false;
                    }
                }
            }
            for (BSPLeaf leafToAdd : toAdd) {
                leaves.add(leafToAdd);
            }

        }


    }

    public void makeGridFromRooms() {
        for (BSPLeaf leaf : leaves) {
            // Only unsplit leaves hold rooms. roomX and roomY are offsets from the leaf's corner,
            // and grid is indexed [row][column].
            if (leaf.left == null) {
                for (int x = leaf.x + leaf.roomX; x < leaf.x + leaf.roomX + leaf.roomWidth; x++) {
                    for (int y = leaf.y + leaf.roomY; y < leaf.y + leaf.roomY + leaf.roomHeight; y++) {
                        grid[y][x] = LevelTile.FLOOR;
                    }
                }
            }
        }
    }

    public void addHalls() {
        addHallsAux(leaves.get(0));
        if (extraHalls) {
            int numExtraHalls = 10;
            for (int i = 0; i < numExtraHalls; i++) {
                // Walk down the tree at random to pick two end leaves to join.
                BSPLeaf left = leaves.get(0);
                while (left.left != null) {
                    if (MathUtils.random() < 0.50f) {
                        left = left.left;
                    } else {
                        left = left.right;
                    }
                }
                BSPLeaf right = leaves.get(0);
                while (right.left != null) {
                    if (MathUtils.random() < 0.50f) {
                        right = right.left;
                    } else {
                        right = right.right;
                    }
                }
                connectDiagonalLeaves(left, right);
            }
        }
    }

    public void addHallsAux(BSPLeaf leaf) {
        if (leaf.left == null) {
            return;
        } else {
            // Post-order: each subtree is joined inside before it is joined to its sibling, so the
            // scans in connectLeaves also see halls drawn lower in the tree.
            addHallsAux(leaf.left);
            addHallsAux(leaf.right);
            connectLeaves(leaf.left, leaf.right);
        }
    }

    public void connectLeaves(BSPLeaf left, BSPLeaf right) {
        // Equal x means the siblings are stacked vertically, so the hall runs down a column.
        // Otherwise they sit side by side and it runs along a row.
        if (left.x == right.x) {
            int x = MathUtils.random(Math.max(left.getMinX(), right.getMinX()), Math.min(left.getMaxX(), right.getMaxX()));
            BSPLeaf smaller, larger;
            if (left.y < right.y) {
                smaller = left;
                larger = right;
            } else {
                smaller = right;
                larger = left;
            }
            int y1 = smaller.y;
            // y1 ends as the lowest floor tile of this column in the upper leaf, y2 as the highest
            // in the lower leaf, and only the tiles strictly between are filled. An upper leaf on
            // rows 0..9 with floor on 3..6 and a lower leaf on rows 10..19 with floor on 13..16
            // give a hall on rows 7..12.
            for (int yy = smaller.y; yy < smaller.y + smaller.height; yy++) {
                if (grid[yy][x] == LevelTile.FLOOR) {
                    y1 = yy;
                }
            }
            int y2 = larger.y+larger.height-1;
            for (int yy = larger.y + larger.height - 1; yy >= larger.y; yy--) {
                if (grid[yy][x] == LevelTile.FLOOR) {
                    y2 = yy;
                }
            }
            for (int yy = y1 + 1; yy < y2; yy++) {
                grid[yy][x] = LevelTile.FLOOR;
            }
        } else {
            int y = MathUtils.random(Math.max(left.getMinY(), right.getMinY()), Math.min(left.getMaxY(), right.getMaxY()));

            BSPLeaf smaller, larger;
            if (left.x < right.x) {
                smaller = left;
                larger = right;
            } else {
                smaller = right;
                larger = left;
            }
            // Same scan along row y: x1 is the rightmost floor in the left leaf, x2 the leftmost
            // in the right leaf.
            int x1 = smaller.x;
            for (int xx = smaller.x; xx < smaller.x + smaller.width; xx++) {
                if (grid[y][xx] == LevelTile.FLOOR) {
                    x1 = xx;
                }
            }
            int x2 = larger.x+larger.width-1;
            for (int xx = larger.x + larger.width - 1; xx >= larger.x; xx--) {
                if (grid[y][xx] == LevelTile.FLOOR) {
                    x2 = xx;
                }
            }
            for (int xx = x1 + 1; xx < x2; xx++) {
                grid[y][xx] = LevelTile.FLOOR;
            }
        }
    }

    // Draws an L-shaped hall between the middle coordinates of the two rooms.
    private void connectDiagonalLeaves(BSPLeaf left, BSPLeaf right) {
        int leftX1 = left.x + left.roomX;
        int rightX1 = right.x + right.roomX;
        int leftX2 = left.x + left.roomX + left.roomWidth - 1;
        int rightX2 = right.x + right.roomX + right.roomWidth - 1;
        int leftY1 = left.y + left.roomY;
        int rightY1 = right.y + right.roomY;
        int leftY2 = left.y + left.roomY + left.roomHeight - 1;
        int rightY2 = right.y + right.roomY + right.roomHeight - 1;


        // Sorting the four edges and keeping the middle two gives the span between the rooms, or
        // their overlap. Rooms on columns 2..6 and 10..15 sort to 2,6,10,15, so the run covers
        // 6..10. If both walks end on the same leaf, the runs trace that room's own top and right
        // edges, which are already floor.
        int[] xs = {leftX1, rightX1, leftX2, rightX2};
        int[] ys = {leftY1, rightY1, leftY2, rightY2};
        Arrays.sort(xs);
        Arrays.sort(ys);

        int x1 = xs[1];
        int x2 = xs[2];
        int y1 = ys[1];
        int y2 = ys[2];
        // The lower room's edge column: x2 when it lies right of the upper room, else x1.
        int xv = (leftX1 < rightX1) == (leftY1 < rightY1) ? x2 : x1;

        // The horizontal run uses row y1, the upper room's bottom edge, and the vertical run uses
        // column xv, so they meet at (xv, y1) and the vertical run ends in the lower room.
        for (int x = x1; x <= x2; x++) {
            grid[y1][x] = LevelTile.FLOOR;
        }
        for (int y = y1; y <= y2; y++) {
            grid[y][xv] = LevelTile.FLOOR;
        }

    }

}
