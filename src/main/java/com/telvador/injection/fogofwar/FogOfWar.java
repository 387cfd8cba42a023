package com.telvador.injection.fogofwar;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;
import com.telvador.injection.pathfind.AStar;

/**
 * <b>FogOfWar represents a map of the level. This map represents both what tiles are currently within vision as well
 * as any areas that have <i>ever</i> been seen by the player.</b>
 * These tiles are organized in a 2D grid just like the main map - (row, col) - where the coordinates represent a turn.
 * When a tile is currently in a player's field of vision, that tile is marked with the turn in which that player could see
 * it. That way, when the turn changes, only the tiles visible in the current turn are shown. Tiles that were visible in
 * the past but are outside of the player's field or vision are still marked on the fog of war with their previously
 * visible turn.
 */
public class FogOfWar {

    private int numRows;
    private int numCols;
    private int[][] visibility;

    /**
     * With no arguments both dimensions stay 0. The queries then return false and setVisibility
     * writes nothing, but refreshVisibility needs the sized constructor.
     */
    public FogOfWar() {
    }

    // Initialize the FogOfWar with the map dimensions
    public FogOfWar(int width, int height) {
        numRows = height;
        numCols = width;
        visibility = new int[numRows][numCols];
    }

    /**
     * Update the tiles which are visible in the fog of war. This will only mark the current turn vision and add it to the
     * set of all tiles ever seen. It will not specifically unmark tiles that are no longer in the player's field or vision
     * @param grid LevelTile[][] representation of the map of the level
     * @param x X coordinate of the human player
     * @param y Y coordinate of the human player
     * @param visionDist Radius of the hero's field of vision
     * @param currTurn The current turn which the visible tiles are being set with
     * @param opaqueTiles The list of entity locations that also block vision
     */
    public void refreshVisibility(LevelTile[][] grid, int x, int y, int visionDist, int currTurn,
                                  Array<Integer> opaqueTiles) {
        // x and y are not bounds-checked, so the hero must be on the map. The hero's own tile is
        // set after the octants because every octant scan starts at distance 1.
        int row = y;
        int col = x;
        for (int octant = 0; octant < 8; octant++) {
            refreshOctant(grid, row, col, visionDist, octant, currTurn, opaqueTiles);
        }
        // (x,y the hero), is visible
        visibility[row][col] = currTurn;
    }

    /**
     * Check a single octant of the surrounding area for a player's field of vision
     * @param grid LevelTile[][] representation of the map of the level
     * @param row Y coordinate of the human player
     * @param col X coordinate of the human player
     * @param visionDist Distance of the hero's field of vision
     * @param octant Certain "octant" from which points are reflected around a central point
     * @param currTurn The current turn which the visible tiles are being set with
     * @param opaqueTiles The list of entity locations that also block vision
     */
    public void refreshOctant(LevelTile[][] grid, int row, int col, float visionDist, int octant, int currTurn,
                              Array<Integer> opaqueTiles) {
        // The outer distance reaches visionDist along the main axis and the inner one runs up to
        // the diagonal, so the area seen is a square rather than a circle.
        ShadowLine line = new ShadowLine();
        boolean fullShadow = false;

        // Increment the row but not the column
        for (int dRow = 1; dRow <= visionDist; dRow++) {

            // Increment only the column
            for (int dCol = 0; dCol <= dRow; dCol++) {

                // Transform the row and column for the current octant
                int[] rowThenCol = transformOctant(dRow, dCol, octant);
                // Within one row the offset only moves further along one axis, so once a tile is
                // off the map the rest of that row is too, and the loop breaks to the next row.
                int currRow = row + rowThenCol[0];
                int currCol = col + rowThenCol[1];

                // If we are out of bounds, proceed to the next row
                if (currRow < 0 || currRow >= numRows || currCol < 0 || currCol >= numCols)
                    break;

                // We can only see in a direction if we haven't seen a complete obstruction in that direction
                if (!fullShadow) {

                    // Projecting another shadow region from our position
                    Shadow projection = projectTile(dRow, dCol);

                    // There may be obstructions caused by walls or closed doors between us and an octant
                    boolean visible = !line.isInShadow(projection);

                    // If we can reach an octant and the tile is a wall, add this shadow to the shadow line
                    if (visible) {
                        // A blocking tile is marked before it adds its shadow, so walls and closed
                        // doors themselves show.
                        visibility[currRow][currCol] = currTurn;
                    }
                    if (visible && isTileBlocked(grid, currRow, currCol, opaqueTiles)) {
                        line.add(projection);

                        // Once the line covers the whole octant nothing further can be marked, and
                        // the remaining tiles are skipped.
                        fullShadow = line.isFullShadow();
                    }
                }
            }
        }
    }

    /**
     * Determine if a tile on the map blocks vision
     * @param grid LevelTile[][] representation of the map of the level
     * @param r Row/Y-coordinate to check
     * @param c Column/X-coordinate to check
     * @param opaqueTiles The list of entity locations that also block vision
     */
    public boolean isTileBlocked(LevelTile[][] grid, int r, int c, Array<Integer> opaqueTiles) {
        // Entity blockers are looked up by the index AStar.sub2ind builds from column, row and the
        // grid's row length. The false flag compares with equals, which boxed Integers need,
        // because identity only matches reliably for small cached values.
        return  (grid[r][c] == LevelTile.WALL
                || grid[r][c] == LevelTile.DOOR_CLOSED
                || grid[r][c] == LevelTile.DOOR_LOCKED)
                || opaqueTiles.contains(AStar.sub2ind(c, r, grid[0].length), false);
    }

    /**
     * Transform a shadow passed in an octant to be projected from in the original octant
     * @param r Row on the map being projected from a central point
     * @param c Column on the map being projected from a central point
     */
    public Shadow projectTile(int r, int c) {
        // This is the tile's slope span across the octant, from 0 at the axis to 1 at the
        // diagonal. For example, r 1, c 0 gives 0/3 to 1/2, and r 2, c 1 gives 0.25 to about
        // 0.667. Since c never exceeds r, the end never passes 1.
        float topLeft = (float)c / ((float)r + 2);
        float bottomRight = ((float)c + 1) / ((float)r + 1);

        return new Shadow(topLeft, bottomRight);
    }

    /**
     * Add the current <i>row</i> and <i>column</i> to the
     * center point of the transformation for the current octant
     *  @param row Row on which a tile is being reflected
     *  @param col Column on which a tile is being reflected
     *  @param octant Which octant the shadow is projected from
     */
    public int[] transformOctant(int row, int col, int octant) {
        // Returns {row offset, column offset}, with each octant swapping and signing the two
        // distances differently. Tiles on an axis or a diagonal are reached by two octants and
        // written twice with the same turn. The octant must be 0 to 7.
        switch (octant) {
            case 0:
                return new int[] {col, -row};
            case 1:
                return new int[] {row, -col};
            case 2:
                return new int[] {row, col};
            case 3:
                return new int[] {col, row};
            case 4:
                return new int[] {-col, row};
            case 5:
                return new int[] {-row, col};
            case 6:
                return new int[] {-row, -col};
            case 7:
                return new int[] {-col, -row};
        }
        return new int[] {-1, -1};
    }

    /**
     * Determine whether a particular tile of the fog of war is visible in the given turn
     * @param x X value to check
     * @param y Y value to check
     * @param currTurn The current turn to check
     */
    public boolean isCurrVisible(int x, int y, int currTurn) {
        // Off-map coordinates read as not visible instead of throwing.
        return x >= 0 && x < numCols
                && y >= 0 && y < numRows
                && visibility[y][x] == currTurn;
    }

    /**
     * Determine whether a particular tile of the fog of war has been visible at any point in the game
     * @param x X value to check
     * @param y Y value to check
     */
    public boolean isEverVisible(int x, int y) {
        // Zero is the array default, so a tile marked with turn 0 reads as never seen. Turns are
        // expected to start at 1.
        return x >= 0 && x < numCols
                && y >= 0 && y < numRows
                && visibility[y][x] > 0;
    }

    public void setVisibility(int x, int y, int currTurn) {
        if (y >= 0 && y < numRows && x >= 0 && x < numCols)
            visibility[y][x] = currTurn;
    }

}
