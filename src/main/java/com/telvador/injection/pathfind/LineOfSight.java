/*
 * Decides whether one grid tile can see another by tracing a Bresenham line between them and
 * checking each traced tile against walls, closed or locked doors, and tiles holding entities that
 * have both BlockVisionComp and TileComp. getLine turns any direction into the slope 0 to 1 case
 * with getOctant and convertToZero, steps through it, and maps each point back with
 * convertFromZero. canSeeFromTo rebuilds the blocked-tile list from the EntityManager on each
 * call, so it reflects current entity positions.
 */
package com.telvador.injection.pathfind;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.components.BlockVisionComp;
import com.telvador.injection.components.TileComp;

public class LineOfSight {

    /**
     * Collects the AStar.sub2ind index of every entity that has both BlockVisionComp and TileComp.
     * width must be the row length the caller indexes with, and canSeeFromTo passes
     * grid[0].length. Two blockers on one tile give duplicate entries, which contains() still
     * handles.
     */
    public static Array<Integer> getBlockedTiles(EntityManager entityManager, int width) {
        Array<Integer> blockVisionComps 
            = entityManager.getEntitiesWithAllComponents(new Class[] {BlockVisionComp.class, TileComp.class});
        Array<Integer> blockedTiles = new Array<Integer>();
        for (int blockEnt : blockVisionComps) {
            TileComp tileComp 
                = entityManager.getComponent(blockEnt, TileComp.class);
            blockedTiles.add(AStar.sub2ind(tileComp.x, tileComp.y, width));
        }
        return blockedTiles;
    }

    public static boolean canSeeFromTo(EntityManager entityManager, LevelTile[][] grid, int x0, int y0, int x1, int y1) {
        boolean visible = false;
        int[][] line = getLine(x0, y0, x1, y1);
        Array<Integer> blockedTiles = getBlockedTiles(entityManager, grid[0].length);

        // Stops one short of the last point, so the target tile itself is never tested: a wall or
        // blocker at the destination can still be seen, while the start tile is tested. When start
        // equals end the line has one point, the loop does nothing and the result is true.
        for (int i = 0; i < line.length - 1; i++) {
            // Points are stored as x, y, but the grid is indexed row first, so y selects the row.
            LevelTile tile = grid[line[i][1]][line[i][0]];
            if (tile == LevelTile.WALL
                || tile == LevelTile.DOOR_CLOSED
                || tile == LevelTile.DOOR_LOCKED
                || blockedTiles.contains(AStar.sub2ind(line[i][0], line[i][1], grid[0].length), false)) {
                return visible;
            }
        }
        visible = true;
        return visible;
    }

    /**
     * Walks in a frame turned so the line runs rightward with slope 0 to 1, then maps each point
     * back. The result has max(|dx|,|dy|)+1 points, with the start first. E.g. (0,0) to (5,2)
     * gives (0,0),(1,0),(2,1),(3,1),(4,2),(5,2).
     */
    public static int[][] getLine(int x0, int y0, int x1, int y1) {
        int[] dimensions = new int[2];

        int octant = getOctant(x1 - x0, y1 - y0);

        int[] ret = convertToZero(octant, x0, y0);
        int x = ret[0];
        int y = ret[1];

        ret = convertToZero(octant, x1, y1);
        int endX = ret[0];
        int endY = ret[1];

        int dx = endX - x;
        int dy = endY - y;
        // Bresenham decision term, kept doubled to stay in integers. For (0,0) to (5,2) it starts
        // at 2*2-5 = -1 and becomes 3 after the first step, which makes y rise on the second.
        int error = (dy * 2) - dx;

        dimensions[0] = Math.abs(endX - x) + 1;
        dimensions[1] = 2;
        int[][] line = new int[dimensions[0]][dimensions[1]];

        int index = 0;
        while (x <= endX) {
            line[index] = convertFromZero(octant, x, y);

            if (error > 0) {
                y = y + 1;
                error -= 2 * dx;
            }
            error += 2 * dy;
            index++;
            x += 1;
        }
        return line;
    }

    /**
     * Takes the delta, not the points. Ties such as |dx| = |dy| go to the odd octant, and dx = dy
     * = 0 gives 1, whose swap still yields a one-point line.
     */
    public static int getOctant(int x, int y) {
        if (x >= 0 && y >= 0) {
            return (Math.abs(y) < Math.abs(x)) ? 0 : 1;
        } else if (x < 0 && y >= 0) {
            return (Math.abs(x) < Math.abs(y)) ? 2 : 3;
        } else if (x < 0 && y < 0) {
            return (Math.abs(y) < Math.abs(x)) ? 4 : 5;
        } else {
            return (Math.abs(x) < Math.abs(y)) ? 6 : 7;
        }
    }

    // return as x, y
    public static int[] convertToZero(int octant, int x, int y) {
        // Maps a point into the frame where the line runs rightward with slope 0 to 1.
        // convertFromZero undoes each case: for example, octant 2 sends (x, y) to (y, -x), and
        // that maps back to (x, y).
        switch (octant) {
            case 0:
                return new int[] {x, y};
            case 1:
                return new int[] {y, x};
            case 2:
                return new int[] {y, -x};
            case 3:
                return new int[] {-x, y};
            case 4:
                return new int[] {-x, -y};
            case 5:
                return new int[] {-y, -x};
            case 6:
                return new int[] {-y, x};
            case 7:
                return new int[] {x, -y};
            default:
                return new int[] {x, y};
        }
    }

    // return as x, y
    public static int[] convertFromZero(int octant, int x, int y) {
        switch (octant) {
            case 0:
                return new int[] {x, y};
            case 1:
                return new int[] {y, x};
            case 2:
                return new int[] {-y, x};
            case 3:
                return new int[] {-x, y};
            case 4:
                return new int[] {-x, -y};
            case 5:
                return new int[] {-y, -x};
            case 6:
                return new int[] {y, -x};
            case 7:
                return new int[] {x, -y};
            default:
                return new int[] {x, y};
        }
    }
}
