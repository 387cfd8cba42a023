/*
 * Queries a finished tile grid, indexed grid[y][x], to pick random placement cells and to find
 * rooms for level features. The random pickers draw x and y uniformly and retry with no limit
 * until a tile passes isValidRandomTile plus extra filters for pickups, barrels, stairs or a
 * reachability map. Reachability comes from three recursive 8-way flood fills that differ in what
 * blocks them. findLockedRoom and findEventRoom use these fills to find a closed door whose far
 * side cannot reach the stairs down, and findRoomBox then searches such a room for a square of
 * floor.
 */
package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.EntityManager;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.TeleportInfo;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.TileComp;

public class LevelAnalyzer
{
    /**
     * Check if the tile is a valid random tile and no pickup lies on it.
     */
    public static boolean isValidRandomTileNoItem(LevelTile tile, int x, int y, EntityManager entityManager)
    {
        // Pickups are scanned only when the tile itself passes; each pickup entity is expected to
        // have a TileComp, whose x and y are compared with the given cell.
        boolean valid = isValidRandomTile(tile);

        if(valid)
        {
            Array<PickupComp> pickupComps = entityManager.getAllComponentsOfType(PickupComp.class);
            for(PickupComp pickupComp : pickupComps)
            {
                TileComp tileComp = entityManager.getComponent(pickupComp.entity, TileComp.class);
                if(tileComp.x == x && tileComp.y == y)
                    return false;
            }
        }

        return valid;
    }

    /**
     * Same shape as the pickup check, but the entity test is isBarrelAtTile.
     */
    public static boolean isValidRandomTileNoBarrel(LevelTile tile, int x, int y, EntityManager entityManager)
    {
        boolean valid = isValidRandomTile(tile);
        if(valid && isBarrelAtTile(x, y, entityManager))
            return false;
        return valid;
    }

    /**
     * Every LevelTile value other than these four passes, for example FLOOR, DOOR_OPEN and
     * STAIRS_DOWN.
     */
    public static boolean isValidRandomTile(LevelTile tile)
    {
        return tile != LevelTile.WALL && tile != LevelTile.DOOR_CLOSED &&
                tile != LevelTile.DOOR_LOCKED && tile != LevelTile.EMPTY;
    }

    /**
     * Returns {x, y} of the top-left cell of a 2×2 block whose four cells all pass
     * isValidRandomTileNoBarrel. MathUtils.random(n) includes n, so x can be the last column; the
     * && chain tests (x, y) first, and on a grid with a WALL border that test fails for the last
     * row or column before any +1 cell is indexed.
     */
    public static int[] getRandomRoomPointWorkbench(LevelTile[][] grid, EntityManager entityManager)
    {
        int [] coords = new int[2];
        // The loop retries without limit, so the grid must hold at least one qualifying block.
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while( !(
                isValidRandomTileNoBarrel(grid[coords[1]][coords[0]], coords[0], coords[1], entityManager) &&
                isValidRandomTileNoBarrel(grid[coords[1] + 1][coords[0]], coords[0], coords[1] + 1, entityManager) &&
                isValidRandomTileNoBarrel(grid[coords[1]][coords[0] + 1], coords[0] + 1, coords[1], entityManager) &&
                isValidRandomTileNoBarrel(grid[coords[1] + 1][coords[0] + 1], coords[0] + 1, coords[1] + 1, entityManager)
                ));
        return coords;
    }

    /**
     * Returns {x, y} of a random usable tile with no pickup on it; retries until one is found.
     */
    public static int[] getRandomRoomPointNoItem(LevelTile[][] grid, EntityManager entityManager)
    {
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTileNoItem(grid[coords[1]][coords[0]], coords[0], coords[1], entityManager) );
        return coords;
    }

    /**
     * Also rejects the stairs-down and stairs-up cells; both stairs getters return {x, y} and are
     * read again on every retry.
     */
    public static int[] getRandomRoomPointNoItemNoStairs(LevelTile[][] grid, EntityManager entityManager, LevelManager levelManager)
    {
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTileNoItem(grid[coords[1]][coords[0]], coords[0], coords[1], entityManager) ||
                (coords[0] == levelManager.getStairsDownCoords()[0] && coords[1] == levelManager.getStairsDownCoords()[1]) ||
                (coords[0] == levelManager.getStairsUpCoords()[0] && coords[1] == levelManager.getStairsUpCoords()[1]));
        return coords;
    }

    /**
     * Checks only the tile type, with no entity or stairs filter.
     */
    public static int[] getRandomRoomPoint(LevelTile[][] grid)
    {
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTile(grid[coords[1]][coords[0]]));
        return coords;
    }

    public static int[] getRandomRoomPointNoStairs(LevelTile[][] grid, LevelManager levelManager)
    {
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTile(grid[coords[1]][coords[0]]) ||
                (coords[0] == levelManager.getStairsDownCoords()[0] && coords[1] == levelManager.getStairsDownCoords()[1]) ||
                (coords[0] == levelManager.getStairsUpCoords()[0] && coords[1] == levelManager.getStairsUpCoords()[1]));
        return coords;
    }

    /**
     * Picks a usable tile that floodFill from the stairs down cannot reach, so one cut off by
     * locked doors, walls or empty cells. The fill runs once and serves every retry; if every
     * usable tile is reachable the loop never ends.
     */
    public static int[] getRandomRoomPointLocked(LevelTile[][] grid, int stairsDownX, int stairsDownY)
    {
        boolean[][] filled = LevelAnalyzer.floodFill(grid, stairsDownX, stairsDownY);
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTile(grid[coords[1]][coords[0]]) || filled[coords[1]][coords[0]]);
        return coords;
    }

    /**
     * The reverse of the locked picker: the tile must be reached by the fill from the stairs down.
     */
    public static int[] getRandomRoomPointNotLocked(LevelTile[][] grid, int stairsDownX, int stairsDownY)
    {
        boolean[][] filled = LevelAnalyzer.floodFill(grid, stairsDownX, stairsDownY);
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!isValidRandomTile(grid[coords[1]][coords[0]]) || !filled[coords[1]][coords[0]]);
        return coords;
    }

    /**
     * Finds a closed door whose room side cannot reach the stairs down once that one door is
     * blocked. Doors are tried in shuffled order; for each, every orthogonal FLOOR neighbour is
     * filled with floodFillNoLocked, passing the door as the only exception, so other doors,
     * locked or not, still let the fill through. Returns null when no door separates a region from
     * the stairs.
     */
    public static RoomInfo findLockedRoom(LevelManager levelManager, EntityManager entityManager)
    {
        LevelTile [][] grid = levelManager.getGrid();
        Array<int[]> allDoorTiles = new Array<int[]>();

        // Rows are y and columns x, so doors are stored as {c, r}, that is {x, y}.
        for(int r = 0; r < grid.length; r++)
        {
            for(int c = 0; c < grid[0].length; c++)
            {
                if(grid[r][c] == LevelTile.DOOR_CLOSED)
                    allDoorTiles.add(new int[] {c, r});
            }
        }
        // Shuffling makes the result random among all qualifying doors instead of the first in
        // scan order.
        allDoorTiles.shuffle();

        for(int[] doorCoords : allDoorTiles)
        {
            // Overwritten for each floor neighbour tried, but returned only with the first one
            // that qualifies.
            int [] insideCoords = new int[2];
            int[] xdiffs = {-1, 1, 0, 0};
            int[] ydiffs = {0, 0, -1, 1};
            for (int i = 0; i < xdiffs.length; i++)
            {
                int x = doorCoords[0] + xdiffs[i];
                int y = doorCoords[1] + ydiffs[i];
                // addDoors marks only interior cells, so all four neighbours of a door are in
                // range.
                if(grid[y][x] == LevelTile.FLOOR)
                {
                    insideCoords[0] = x;
                    insideCoords[1] = y;
                    boolean[][] filled = LevelAnalyzer.floodFillNoLocked(grid, x, y, new int[][] {doorCoords});
                    // Example: door (10, 5) with floor at (9, 5) and (11, 5); if the fill from (9,
                    // 5) reaches the stairs, (11, 5) is tried, and if that side misses them the
                    // door and (11, 5) are returned.
                    if(!filled[levelManager.getStairsDownCoords()[1]][levelManager.getStairsDownCoords()[0]])
                    {
                        RoomInfo info = new RoomInfo();
                        info.doorCoords = doorCoords;
                        info.insideCoords = insideCoords;
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The default exceptions array holds one zero-initialised pair, so only cell (0, 0) is
     * excluded.
     */
    public static boolean[][] floodFillNoLocked(LevelTile[][] grid, int startX, int startY)
    {
        return floodFillNoLocked(grid, startX, startY, new int[1][2]);
    }

    /**
     * filled is allocated once here and shared by the whole recursion, which marks every reached
     * cell true.
     */
    public static boolean[][] floodFillNoLocked(LevelTile[][] grid, int startX, int startY, int[][] exceptions)
    {
        boolean[][] filled = new boolean[grid.length][grid[0].length];
        return floodFillNoLockedAux(grid, startX, startY, exceptions, filled);
    }

    /**
     * Visits the eight neighbours of (x, y) in fixed order, marking each one that is not yet
     * filled, not EMPTY or WALL and not an exception, then recursing from it, so the fill spreads
     * diagonally as well as orthogonally. The start cell is marked only if a neighbour's recursion
     * reaches back to it. Neighbours are indexed without bounds checks, so the outer ring must
     * hold no passable cell, as createWalls provides.
     */
    public static boolean[][] floodFillNoLockedAux(LevelTile[][] grid, int x, int y, int[][] exceptions, boolean[][] filled)
    {
        int[] xcoords = {  x - 1,   x,     x + 1,       x - 1,   x + 1,     x - 1,   x,     x + 1 };
        int[] ycoords = {  y - 1,   y - 1, y - 1,       y,       y,         y + 1,   y + 1, y + 1 };

        for(int i = 0; i < xcoords.length; i++)
        {
            int xi = xcoords[i];
            int yi = ycoords[i];

            if(!filled[yi][xi] && grid[yi][xi] != LevelTile.EMPTY && grid[yi][xi] != LevelTile.WALL && !isAnException(xi, yi, exceptions))
            {
                filled[yi][xi] = true;
                // The recursion returns the same array it was given, so the reassignment keeps the
                // same shared array.
                filled = floodFillNoLockedAux(grid, xi, yi, exceptions, filled);
            }
        }

        return filled;
    }

    /**
     * Check for all cells the player can reach in the level from a starting point.
     */
    public static boolean[][] floodFill(LevelTile[][] grid, int startX, int startY)
    {
        // Same single-entry default exception as floodFillNoLocked.
        return floodFill(grid, startX, startY, new int[1][2]);
    }

    public static boolean[][] floodFill(LevelTile[][] grid, int startX, int startY, int[][] exceptions)
    {
        boolean[][] filled = new boolean[grid.length][grid[0].length];
        return floodFillAux(grid, startX, startY, exceptions, filled);
    }

    /**
     * Same walk as floodFillNoLockedAux, except DOOR_LOCKED also blocks, so locked doors split the
     * reachable area.
     */
    public static boolean[][] floodFillAux(LevelTile[][] grid, int x, int y, int[][] exceptions, boolean[][] filled)
    {
        int[] xcoords = {  x - 1,   x,     x + 1,       x - 1,   x + 1,     x - 1,   x,     x + 1 };
        int[] ycoords = {  y - 1,   y - 1, y - 1,       y,       y,         y + 1,   y + 1, y + 1 };

        for(int i = 0; i < xcoords.length; i++)
        {
            int xi = xcoords[i];
            int yi = ycoords[i];

            if(!filled[yi][xi] && grid[yi][xi] != LevelTile.EMPTY && grid[yi][xi] != LevelTile.WALL &&
                    grid[yi][xi] != LevelTile.DOOR_LOCKED && !isAnException(xi, yi, exceptions))
            {
                filled[yi][xi] = true;
                filled = floodFillAux(grid, xi, yi, exceptions, filled);
            }
        }

        return filled;
    }

    /**
     * Linear scan of {x, y} pairs: true at the first match, false when nothing matches or the list
     * is empty.
     */
    private static boolean isAnException(int x, int y, int[][] exceptions)
    {
        boolean result = true;
        for(int i = 0; i < exceptions.length; i++)
        {
            if(exceptions[i][0] == x && exceptions[i][1] == y)
                return result;
        }
        result = false;
        return result;
    }

    /**
     * Scans every NameComp for the exact name "barrel" and compares that entity's TileComp
     * position, stopping at the first hit.
     */
    private static boolean isBarrelAtTile(int x, int y, EntityManager entityManager)
    {
        boolean result = false;
        Array<NameComp> nameComps = entityManager.getAllComponentsOfType(NameComp.class);
        for(NameComp nameComp : nameComps)
        {
            if(nameComp.name.equals("barrel"))
            {
                TileComp tileComp = entityManager.getComponent(nameComp.entity, TileComp.class);
                if(tileComp.x == x && tileComp.y == y)
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Chooses a random FLOOR cell as the teleport target and the nearest door of any state to it,
     * then stores the target plus two offsets: from the level centre to the door, and from the
     * door to the target.
     */
    public static TeleportInfo findTeleportInfo(LevelManager levelManager)
    {
        TeleportInfo teleportInfo = new TeleportInfo();
        LevelTile[][] grid = levelManager.getGrid();
        int [] coords = new int[2];
        do
        {
            coords[0] = MathUtils.random(grid[0].length - 1);
            coords[1] = MathUtils.random(grid.length - 1);
        } while(!(grid[coords[1]][coords[0]] == LevelTile.FLOOR) );

        int[] doorCoords = new int[2];
        // Only doors closer than 100 replace the start value, and ties keep the first door in the
        // x-outer scan; with no such door doorCoords stays {0, 0}.
        float closestDist = 100;
        for(int x = 0; x < grid[0].length; x++)
        {
            for (int y = 0; y < grid.length; y++)
            {
                if(grid[y][x] == LevelTile.DOOR_OPEN || grid[y][x] == LevelTile.DOOR_CLOSED || grid[y][x] == LevelTile.DOOR_LOCKED)
                {
                    float dist = new Vector2(x, y).dst(coords[0], coords[1]);
                    if(dist < closestDist)
                    {
                        closestDist = dist;
                        doorCoords[0] = x;
                        doorCoords[1] = y;
                    }
                }
            }
        }

        // Integer division, so an odd width of 41 gives centre x 20.
        int centerX = levelManager.getWidth() / 2;
        int centerY = levelManager.getHeight() / 2;

        teleportInfo.x = coords[0];
        teleportInfo.y = coords[1];

        // N fields hold y differences and W fields x differences. Example: a 40×30 level has
        // centre (20, 15); door (25, 10) and target (27, 12) give doorN -5, doorW 5, relN 2, relW
        // 2.
        teleportInfo.doorN = doorCoords[1] - centerY;
        teleportInfo.doorW = doorCoords[0] - centerX;
        teleportInfo.relN  = coords[1] - doorCoords[1];
        teleportInfo.relW  = coords[0] - doorCoords[0];

        return teleportInfo;
    }

    /**
     * Returns {x, y} of the top-left cell of a random square of FLOOR inside the room, or null.
     * Every size from 2 up to desiredBoxSize must fit somewhere, else null; only the candidates
     * for the last size are kept. Example: with desiredBoxSize 3, if 2×2 squares fit but no 3×3
     * does, the result is null, not a 2×2 spot.
     */
    public static int[] findRoomBox(LevelTile[][] grid, RoomInfo roomInfo, int desiredBoxSize)
    {
        // floodFillEvent stops at doors, so only the room's own floor and any stairs down in it
        // are collected, in row-major order.
        boolean[][] filled = floodFillEvent(grid, roomInfo.insideCoords[0], roomInfo.insideCoords[1]);

        Array<int[]> roomTiles = new Array<int[]>();
        for (int r = 0; r < filled.length; r++)
        {
            for (int c = 0; c < filled[0].length; c++)
            {
                if(filled[r][c])
                    roomTiles.add(new int[] {c, r});
            }
        }

        Array<int[]> validBoxLocations = new Array<int[]>();

        for(int boxSize = 2; boxSize <= desiredBoxSize; boxSize++)
        {
            validBoxLocations.clear();

            for(int[] roomTile : roomTiles)
            {
                int x0 =  roomTile[0];
                int x1 = (roomTile[0] + boxSize - 1);
                int y0 =  roomTile[1];
                int y1 = (roomTile[1] + boxSize - 1);

                // Squares running past the right or bottom edge are skipped before any cell is
                // indexed.
                if(x1 >= grid[0].length || y1 >= grid.length)
                    continue;

                boolean success = true;
                for (int dx = 0; dx < boxSize; dx++)
                {
                    for(int dy = 0; dy < boxSize; dy++)
                    {
                        // The test reads the grid, not the fill; since the fill takes every FLOOR
                        // cell 8-connected to the start, a FLOOR square starting on a room tile
                        // lies wholly inside the room.
                        if(grid[y0 + dy][x0 + dx] != LevelTile.FLOOR)
                        {
                            success = false;
                            break;
                        }
                    }
                }
                if(success)
                {
                    validBoxLocations.add(roomTile);
                }
            }

            if(validBoxLocations.size == 0)
                return null;
        }

        // random(start, end) includes both ends, so every kept location can be drawn.
        int ind = MathUtils.random(0, validBoxLocations.size - 1);
        return validBoxLocations.get(ind);

    }

    /**
     * Fills only FLOOR and STAIRS_DOWN cells, so doors of every state, walls and empty cells all
     * block it; the walk is the same 8-neighbour recursion as floodFillAux.
     */
    public static boolean[][] floodFillEvent(LevelTile[][] grid, int startX, int startY)
    {
        boolean[][] filled = new boolean[grid.length][grid[0].length];
        return floodFillEventAux(grid, startX, startY, filled);
    }

    public static boolean[][] floodFillEventAux(LevelTile[][] grid, int x, int y, boolean[][] filled)
    {
        int[] xcoords = {  x - 1,   x,     x + 1,       x - 1,   x + 1,     x - 1,   x,     x + 1 };
        int[] ycoords = {  y - 1,   y - 1, y - 1,       y,       y,         y + 1,   y + 1, y + 1 };

        for(int i = 0; i < xcoords.length; i++)
        {
            int xi = xcoords[i];
            int yi = ycoords[i];

            if(!filled[yi][xi] && (grid[yi][xi] == LevelTile.FLOOR || grid[yi][xi] == LevelTile.STAIRS_DOWN))
            {
                filled[yi][xi] = true;
                filled = floodFillEventAux(grid, xi, yi, filled);
            }
        }

        return filled;
    }

    /**
     * Same search as findLockedRoom, but the fill stops at every door, so a door qualifies when
     * the area directly behind it holds no stairs down without any door being crossed.
     */
    public static RoomInfo findEventRoom(LevelManager levelManager, EntityManager entityManager)
    {
        LevelTile [][] grid = levelManager.getGrid();
        Array<int[]> allDoorTiles = new Array<int[]>();

        for(int r = 0; r < grid.length; r++)
        {
            for(int c = 0; c < grid[0].length; c++)
            {
                if(grid[r][c] == LevelTile.DOOR_CLOSED)
                    allDoorTiles.add(new int[] {c, r});
            }
        }
        allDoorTiles.shuffle();

        for(int[] doorCoords : allDoorTiles)
        {
            int [] insideCoords = new int[2];
            int[] xdiffs = {-1, 1, 0, 0};
            int[] ydiffs = {0, 0, -1, 1};
            for (int i = 0; i < xdiffs.length; i++)
            {
                int x = doorCoords[0] + xdiffs[i];
                int y = doorCoords[1] + ydiffs[i];
                if(grid[y][x] == LevelTile.FLOOR)
                {
                    insideCoords[0] = x;
                    insideCoords[1] = y;
                    boolean[][] filled = LevelAnalyzer.floodFillEvent(grid, x, y);
                    if(!filled[levelManager.getStairsDownCoords()[1]][levelManager.getStairsDownCoords()[0]])
                    {
                        RoomInfo info = new RoomInfo();
                        info.doorCoords = doorCoords;
                        info.insideCoords = insideCoords;
                        return info;
                    }
                }
            }
        }
        return null;
    }

}
