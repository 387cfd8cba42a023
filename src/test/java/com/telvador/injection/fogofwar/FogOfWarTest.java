/*
 * Unit tests for the fog-of-war field of view on small all-floor grids, with no running game. They
 * check that a wall or an opaque entity hides the tiles behind it and that a tile once seen stays
 * ever-visible. They also check that ShadowLine merges overlapping shadows and reports full cover.
 */
package com.telvador.injection.fogofwar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;
import org.junit.Test;

public class FogOfWarTest {

    private static LevelTile[][] floor(int width, int height) {
        // Rows are indexed by y, so a tile is grid[y][x]; grid[5][7] below is tile (7, 5).
        LevelTile[][] grid = new LevelTile[height][width];
        for (LevelTile[] row : grid)
            java.util.Arrays.fill(row, LevelTile.FLOOR);
        return grid;
    }

    @Test
    public void wallHidesWhatLiesBehindItButOpenFloorDoesNot() {
        LevelTile[][] grid = floor(11, 11);
        grid[5][7] = LevelTile.WALL;
        FogOfWar fog = new FogOfWar(11, 11);

        // Refreshes for turn 1, the turn the isCurrVisible checks below ask about.
        fog.refreshVisibility(grid, 5, 5, 5, 1, new Array<Integer>());

        assertTrue(fog.isCurrVisible(5, 5, 1));
        assertTrue(fog.isCurrVisible(7, 5, 1));
        assertFalse(fog.isCurrVisible(8, 5, 1));
        assertFalse(fog.isCurrVisible(10, 5, 1));
        // Open floor in the other directions is seen to the edge of vision.
        assertTrue(fog.isCurrVisible(0, 5, 1));
        assertTrue(fog.isCurrVisible(5, 10, 1));
        assertTrue(fog.isCurrVisible(9, 9, 1));
    }

    @Test
    public void opaqueEntityBlocksLikeAWallAndOldTurnsStaySeen() {
        LevelTile[][] grid = floor(11, 11);
        FogOfWar fog = new FogOfWar(11, 11);
        Array<Integer> opaque = new Array<Integer>();
        // Opaque entities are passed as flat tile indices, row × width + column: 5 × 11 + 3 = 58.
        opaque.add(5 * 11 + 3); // tile (3, 5)

        fog.refreshVisibility(grid, 5, 5, 5, 1, opaque);
        assertTrue(fog.isCurrVisible(3, 5, 1));
        assertFalse(fog.isCurrVisible(1, 5, 1));

        fog.refreshVisibility(grid, 5, 5, 5, 2, new Array<Integer>());
        assertTrue(fog.isCurrVisible(1, 5, 2));
        assertTrue(fog.isEverVisible(3, 5));
        // A coordinate off the grid counts as never seen rather than throwing.
        assertFalse(fog.isEverVisible(-1, 5));
    }

    @Test
    public void shadowLineMergesOverlapsAndNeedsOneShadowToHide() {
        ShadowLine line = new ShadowLine();
        line.add(new Shadow(0.5f, 0.7f));
        line.add(new Shadow(0f, 0.2f));
        line.add(new Shadow(0.1f, 0.6f));

        // (0, 0.2) overlaps (0.1, 0.6), which overlaps (0.5, 0.7), so all three merge into one
        // shadow from 0 to 0.7.
        assertTrue(line.shadows.size == 1);
        assertTrue(line.isInShadow(new Shadow(0.3f, 0.65f)));
        assertFalse(line.isFullShadow());
        // (0.6, 0.8) reaches past 0.7, so the merged shadow does not contain it.
        assertFalse(line.isInShadow(new Shadow(0.6f, 0.8f)));

        // This closes the line from 0 to 1, which counts as full shadow.
        line.add(new Shadow(0.65f, 1f));
        assertTrue(line.isFullShadow());
    }
}
