package com.telvador.injection.pathfind;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelTile;
import org.junit.Test;

/** G18: enemies and turrets see along the tiles nearest the true line. */
public class LineOfSightTest {

    @Test
    public void sightFollowsTheNearestTiles() {
        LevelTile[][] grid = new LevelTile[4][7];
        for (LevelTile[] row : grid)
            java.util.Arrays.fill(row, LevelTile.FLOOR);
        // The line from (0,0) to (5,2) is at y 1.6 at x 4, so it passes (4,2), not (4,1).
        grid[1][4] = LevelTile.WALL;
        assertTrue(LineOfSight.canSeeFromTo(new EntityManager(), grid, 0, 0, 5, 2));
        grid[2][4] = LevelTile.WALL;
        assertFalse(LineOfSight.canSeeFromTo(new EntityManager(), grid, 0, 0, 5, 2));
    }
}
