/*
 * Base for grid builders: keeps a height×width LevelTile grid indexed grid[y][x], starts it all
 * EMPTY, and lets a subclass carve FLOOR in generateFloor. generateLevel runs generateFloor, then
 * createWalls, which forces the outer ring to WALL and surrounds interior floor with walls, and
 * returns the same grid object the generator keeps. addDoors is a helper for subclasses that marks
 * DOOR_CLOSED by matching 3×3 patterns that tell EMPTY apart from any other tile.
 */
package com.telvador.injection.levelgeneration;

import com.telvador.injection.LevelTile;

public abstract class LevelGenerator
{
    protected LevelTile[][] grid;
    protected int width;
    protected int height;

    /**
     * initGrid runs from this constructor, so width and height are set first; an override of
     * initGrid runs before a subclass's own field initialisers.
     */
    public LevelGenerator(int width, int height)
    {
        this.width = width;
        this.height = height;
        initGrid();
    }

    /**
     * Each call runs both passes on the existing grid without resetting it.
     */
    public LevelTile[][] generateLevel()
    {
        generateFloor();
        createWalls();
        return grid;
    }

    protected abstract void generateFloor();

    protected void initGrid()
    {
        grid = new LevelTile[height][width];
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
            {
                grid[y][x] = LevelTile.EMPTY;
            }
        }
    }

    /**
     * Marks a cell DOOR_CLOSED when its 3×3 neighbourhood matches a pattern, where 1 means
     * non-EMPTY, 0 EMPTY and -1 any tile. Each pattern has EMPTY on two opposite sides of the
     * cell, non-EMPTY on the other two, and a full non-EMPTY row of three on one of those: below
     * in pattern1, above in pattern2, left in pattern3, right in pattern4.
     */
    protected void addDoors()
    {
        int[][] pattern1 = {
                {-1, 1,-1},
                { 0, 1, 0},
                { 1, 1, 1}
        };
        int[][] pattern2 = {
                { 1, 1, 1},
                { 0, 1, 0},
                {-1, 1,-1}
        };
        int[][] pattern3 = {
                { 1, 0, -1},
                { 1, 1, 1},
                { 1, 0, -1}
        };
        int[][] pattern4 = {
                {-1, 0, 1},
                { 1, 1, 1},
                {-1, 0, 1}
        };

        // Only interior cells are tested so the window stays inside the grid; cells already set to
        // DOOR_CLOSED count as non-EMPTY in later windows of the same scan.
        for(int r = 1; r < height-1; r++)
        {
            for(int c = 1; c < width-1; c++)
            {
                if(matchesPattern(r - 1, r + 1, c - 1, c + 1, pattern1) ||
                   matchesPattern(r - 1, r + 1, c - 1, c + 1, pattern2) ||
                   matchesPattern(r - 1, r + 1, c - 1, c + 1, pattern3) ||
                   matchesPattern(r - 1, r + 1, c - 1, c + 1, pattern4))
                {
                    grid[r][c] = LevelTile.DOOR_CLOSED;
                }
            }
        }


    }

    private int enum2int(LevelTile tile)
    {
        return (tile == LevelTile.EMPTY) ? 0 : 1;
    }

    /**
     * Compares rows row1..row2 and columns col1..col2 with pattern cell by cell; a -1 entry
     * matches anything.
     */
    private boolean matchesPattern(int row1, int row2, int col1, int col2, int[][] pattern)
    {
        for(int r = row1; r <= row2; r++)
        {
            for (int c = col1; c <= col2; c++)
            {
                if (pattern[r - row1][c - col1] != enum2int(grid[r][c]) && pattern[r - row1][c - col1] != -1)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The outer ring becomes WALL whatever it held, so floor carved there is overwritten. For each
     * interior FLOOR cell, every EMPTY 8-neighbour becomes WALL; since only EMPTY cells change and
     * only FLOOR cells trigger, scan order does not change the result, and interior cells have all
     * eight neighbours in range.
     */
    protected void createWalls()
    {
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
            {
                if(x == 0 || x == width - 1 || y == 0 || y == height - 1)
                {
                    grid[y][x] = LevelTile.WALL;
                }
                else if(grid[y][x] == LevelTile.FLOOR)
                {
                    if(grid[y - 1][x - 1] == LevelTile.EMPTY)
                        grid[y - 1][x - 1] = LevelTile.WALL;
                    if(grid[y - 1][x    ] == LevelTile.EMPTY)
                        grid[y - 1][x    ] = LevelTile.WALL;
                    if(grid[y - 1][x + 1] == LevelTile.EMPTY)
                        grid[y - 1][x + 1] = LevelTile.WALL;
                    if(grid[y    ][x - 1] == LevelTile.EMPTY)
                        grid[y    ][x - 1] = LevelTile.WALL;
                    if(grid[y    ][x + 1] == LevelTile.EMPTY)
                        grid[y    ][x + 1] = LevelTile.WALL;
                    if(grid[y + 1][x - 1] == LevelTile.EMPTY)
                        grid[y + 1][x - 1] = LevelTile.WALL;
                    if(grid[y + 1][x    ] == LevelTile.EMPTY)
                        grid[y + 1][x    ] = LevelTile.WALL;
                    if(grid[y + 1][x + 1] == LevelTile.EMPTY)
                        grid[y + 1][x + 1] = LevelTile.WALL;
                }
            }
        }
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Debug dump, one row per line: '.' EMPTY, 'o' FLOOR, 'X' WALL, '?' for any other tile such as
     * doors.
     */
    public void print()
    {
        for(int r = 0; r < grid.length; r++)
        {
            for(int c = 0; c < grid[0].length; c++)
            {
                if(grid[r][c] == LevelTile.EMPTY)
                {
                    System.out.print(".");
                }
                else if(grid[r][c] == LevelTile.FLOOR)
                {
                    System.out.print("o");
                }
                else if(grid[r][c] == LevelTile.WALL)
                {
                    System.out.print("X");
                }
                else
                {
                    System.out.print("?");
                }
            }
            System.out.println("");
        }
    }

}
