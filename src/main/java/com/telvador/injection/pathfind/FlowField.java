/*
 * Builds a grid of step counts from each reachable cell to a fixed destination, where any of the
 * eight neighbours is one step away and DEFAULT_DIST marks cells never reached. getMove then walks
 * that grid downhill. The constructor fills it with recalculate, which works breadth-first ring by
 * ring; recalculate2 fills it by recursive relaxation instead. Either can be rerun when tiles
 * change, and count records the visits of the last fill.
 */
package com.telvador.injection.pathfind;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;

public class FlowField {

    /**
     * Indexed [y][x] like the LevelTile grid.
     */
    private int[][] distances;
    private int count = 0;
    private int destX, destY;
    /**
     * Sentinel for unreached cells and the ceiling in getMove, so only cells below 1000 can be
     * chosen.
     */
    private static int DEFAULT_DIST = 1000;

    public FlowField(LevelTile[][] grid, int destX, int destY) {
        this.destX = destX;
        this.destY = destY;
        recalculate(grid);
    }

    public void recalculate(LevelTile[][] grid) {
        // initialize distance map
        int[] dimensions = {grid.length, grid[0].length};
        // Reflection creates an int[grid.length][grid[0].length] array.
        this.distances = (int[][])java.lang.reflect.Array.newInstance(int.class, dimensions);
        for(int r = 0; r < grid.length; r++) {
            for(int c = 0; c < grid[0].length ; c++) {
                distances[r][c] = DEFAULT_DIST;
            }
        }

        int width = grid[0].length;
        count = 0; // count of how many tiles were visited
        int currDist = 0;
        // The destination gets 0 even if its own tile is blocked.
        distances[destY][destX] = currDist;

        Array<Integer> neighbors = getNeighbors(grid, destX, destY);
        Array<Integer> nextNeighbors = new Array<>();
        // Each pass labels one ring with currDist, so a cell two columns and one row from the
        // destination gets 2.
        while(neighbors.size > 0) {
            nextNeighbors.clear();
            currDist++;
            // Build the distance field
            for (int neighbor : neighbors) {
                count++;
                int x = ind2x(neighbor, width);
                int y = ind2y(neighbor, width);

                distances[y][x] = currDist;
                nextNeighbors.addAll(getNeighbors(grid, x, y));
            }

            // Advance to the next ring of tiles
            neighbors.clear();
            for(int nextNeighbor : nextNeighbors) {
                int x = ind2x(nextNeighbor, width);
                int y = ind2y(nextNeighbor, width);
                // Cells already labelled are dropped, and duplicates reached from several ring
                // members are kept once, so each cell is labelled exactly once.
                if (distances[y][x] == DEFAULT_DIST && !neighbors.contains(nextNeighbor, false)) {
                    neighbors.add(nextNeighbor);
                }
            }
        }
    }

    /**
     * Returns open, still-unlabelled cells around (x, y) as flat indices. Offsets are not
     * bounds-checked, so (x, y) must not be on the outer ring.
     */
    public Array<Integer> getNeighbors(LevelTile[][] grid, int x, int y) {
        int width = grid[0].length;
        int[] dxs = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] dys = {-1, -1, -1, 0, 0, 1, 1, 1};
        Array<Integer> neighbors = new Array<>();
        for(int i = 0; i < dxs.length; i++) {
            int xi = x + dxs[i];
            int yi = y + dys[i];
            if(!isBlocked(grid[yi][xi]) && distances[yi][xi] >= DEFAULT_DIST) {
                neighbors.add(AStar.sub2ind(xi, yi, width));
            }
        }
        return neighbors;
    }

    public static int sub2ind(int x, int y, int width) {
        return y*width + x;
    }

    public static int ind2x(int ind, int width) {
        return ind % width;
    }

    public static int ind2y(int ind, int width) {
        return ind / width;
    }

    /**
     * Fills the map depth-first. A cell may be relabelled as shorter routes reach it, so count can
     * exceed the number of cells.
     */
    public void recalculate2(LevelTile[][] grid) {
        // initialize distance map
        int[] dimensions = {grid.length, grid[0].length};
        this.distances = (int[][])java.lang.reflect.Array.newInstance(int.class, dimensions);
        for(int r = 0; r < grid.length; r++) {
            for(int c = 0; c < grid[0].length ; c++) {
                distances[r][c] = DEFAULT_DIST;
            }
        }

        count = 0; // count of how many tiles were visited
        flowTile(grid, destX, destY, 0);
    }

    private void flowTile(LevelTile[][] grid, int x, int y, int dist) {
        count++;
        distances[y][x] = dist;

        int[] dxs = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] dys = {-1, -1, -1, 0, 0, 1, 1, 1};
        for(int i = 0; i < dxs.length; i++) {
            int xi = x + dxs[i];
            int yi = y + dys[i];
            // boundary check
            if(xi >= 0 && xi < grid[0].length && yi >= 0 && yi < grid.length) {
                if (!isBlocked(grid[yi][xi])
                    && distances[yi][xi] > dist + 1) { // Don't do re-work
                    flowTile(grid, xi, yi, dist+1);
                }
            }
        }
    }

    /**
     * Returns the flat index of the lowest-valued neighbour, or -1 if all eight are at
     * DEFAULT_DIST. Ties keep the first in scan order, since only a strictly smaller value
     * replaces the best. (startX, startY) must not be on the grid's edge.
     */
    public Integer getMove(int startX, int startY) {
        int[] nextDXs = {-1, 0, 1, -1, 1, -1, 0, 1};
        int[] nextDYs = {-1, -1, -1, 0, 0, 1, 1, 1};

        int bestX = -1;
        int bestY = -1;
        int bestDist = DEFAULT_DIST;
        for(int i = 0; i < 8; i++) {
            int nextX = startX + nextDXs[i];
            int nextY = startY + nextDYs[i];
            if(distances[nextY][nextX] < bestDist) {
                bestDist = distances[nextY][nextX];
                bestX = nextX;
                bestY = nextY;
            }
        }

        return bestX != -1 ? AStar.sub2ind(bestX, bestY, distances[0].length) : -1;
    }

    /**
     * Closed doors count as passable here.
     */
    private boolean isBlocked(LevelTile tile) {
        return tile == LevelTile.WALL
            || tile == LevelTile.EMPTY
            || tile == LevelTile.DOOR_LOCKED;
    }

    /**
     * Prints X for unreached cells, otherwise the last digit of the distance: 13 prints as 3.
     */
    public void print() {
        for(int r = 0; r < distances.length; r++) {
            for(int c = 0; c < distances[0].length ; c++) {
                if(distances[r][c] == DEFAULT_DIST) {
                    System.out.print("X");
                } else {
                    System.out.print(distances[r][c] % 10);
                }
            }
            System.out.println("");
        }

    }

}
