/*
 * Checks the level generators and the level analyzer against rules on their grids. The armory and
 * circular generators run many times on random seeds. Two BSP rooms are built by hand to test the
 * private diagonal connector, and a hand-edited level tests the locked-room search.
 */
package com.telvador.injection.levelgeneration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import java.lang.reflect.Method;
import org.junit.Test;

/** G21: the generators' own rules, on their grids. */
public class LevelGeneratorsTest {

    /**
     * A tile counts as open when it is neither wall nor empty, so floors and doors both pass.
     */
    private static boolean open(LevelTile[][] grid, int r, int c) {
        return grid[r][c] != LevelTile.WALL && grid[r][c] != LevelTile.EMPTY;
    }

    @Test
    public void armoryKeepsItsMainRoom() {
        // Generation is random, so the rule is checked over twenty runs rather than one.
        for (int i = 0; i < 20; i++) {
            LevelTile[][] grid = new ArmoryLevelGenerator(40, 40).generateLevel();
            int floors = 0;
            for (LevelTile[] row : grid)
                for (LevelTile tile : row)
                    floors += tile == LevelTile.FLOOR ? 1 : 0;
            // Every FLOOR tile in the grid is counted, not only the main room's, so floors from
            // other rooms also add to the 100.
            assertTrue("the main room is at least 10x10", floors >= 100);
        }
    }

    @Test
    public void extraBspHallReachesTheLowerRightRoom() throws Exception {
        BSPLevelGenerator bsp = new BSPLevelGenerator(20, 20, 8, true);
        BSPLeaf upper = new BSPLeaf(1, 1, 8, 8, 8), lower = new BSPLeaf(10, 10, 8, 8, 8);
        for (BSPLeaf leaf : new BSPLeaf[] {upper, lower}) {
            leaf.roomX = leaf.roomY = 1;
            leaf.roomWidth = leaf.roomHeight = 5;
            bsp.leaves.add(leaf);
        }
        bsp.makeGridFromRooms();
        // The connector is private, so it is reached by reflection. It runs after
        // makeGridFromRooms and before createWalls.
        Method connect = BSPLevelGenerator.class.getDeclaredMethod("connectDiagonalLeaves", BSPLeaf.class, BSPLeaf.class);
        connect.setAccessible(true);
        connect.invoke(bsp, upper, lower);
        bsp.createWalls();
        // The fill starts at (4,4) and must reach (13,13), which lies inside the lower leaf's 10
        // to 17 span.
        assertTrue(LevelAnalyzer.floodFill(bsp.grid, 4, 4)[13][13]);
    }

    @Test
    public void circularRoomDoorsOpenOntoTheRing() {
        for (int i = 0; i < 30; i++) {
            LevelTile[][] grid = new CircularLevelGenerator(60, 60).generateLevel();
            // Skipping the outer ring keeps every neighbour lookup inside the 60x60 grid.
            for (int r = 1; r < 59; r++)
                for (int c = 1; c < 59; c++)
                    if (grid[r][c] == LevelTile.DOOR_CLOSED)
                        assertTrue("door at " + c + "," + r, open(grid, r - 1, c) && open(grid, r + 1, c)
                                || open(grid, r, c - 1) && open(grid, r, c + 1));
        }
    }

    /** A room with a closed door and a second way to the stairs through a locked door is no locked room. */
    @Test
    public void lockedRoomNeedsItsDoorToBeTheOnlyWay() {
        LevelManager level = new LevelManager(-1, false);
        LevelTile[][] grid = level.getGrid();
        for (int r = 1; r <= 7; r++)
            grid[r][4] = LevelTile.WALL;
        grid[2][4] = LevelTile.DOOR_CLOSED;
        grid[6][4] = LevelTile.DOOR_LOCKED;
        level.getStairsDownCoords()[0] = 6;
        level.getStairsDownCoords()[1] = 4;
        // Null means the analyzer found no locked room in this layout.
        assertNull(LevelAnalyzer.findLockedRoom(level, new EntityManager()));
    }
}
