/*
 * Builds a level of rectangular floor rooms joined by L-shaped corridors, then marks doors around
 * the carved floor. createRooms places random room centres and records them in creation order;
 * connectRoomList joins each centre to the next, so all rooms form one connected chain. addDoors
 * runs last, before the base class adds walls.
 */
package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;

public class RoomLevelGenerator extends LevelGenerator
{
    /**
     * Row and column pair; equals and hashCode compare both fields so Array.removeValue with
     * identity false can find a cell by value.
     */
    private class IntPair
    {
        public int row;
        public int col;

        public IntPair(int row, int col)
        {
            this.row = row;
            this.col = col;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(!(obj instanceof IntPair))
                return false;
            IntPair other = (IntPair) obj;
            return this.row == other.row && this.col == other.col;
        }

        @Override
        public int hashCode()
        {
            return 31 * row + col;
        }

        public int manhattanDist(IntPair other)
        {
            return Math.abs(this.row - other.row) + Math.abs(this.col - other.col);
        }
    }

    /**
     * Room centres in creation order, which fixes which rooms connectRoomList joins.
     */
    private Array<IntPair> rooms = new Array<IntPair>();

    public RoomLevelGenerator(int width, int height)
    {
        super(width, height);
    }

    @Override
    public void generateFloor()
    {
        // addDoors must see the finished rooms and corridors, and runs before createWalls so walls
        // don't count as non-EMPTY in its patterns.
        createRooms();
        connectRoomList(rooms);
        addDoors();
    }

    public void createRooms()
    {
        int minRoomSize = 2;
        int maxRoomSize = 8;

        // Room count is area / 100 by integer division, e.g. 40×30 gives 1200 / 5 = 240, then / 20
        // = 12 rooms.
        int area = width * height;
        int numRooms = (area / 5) / 20;

        // Candidate centres start as every cell, border included; carved cells are removed so
        // later centres land on cells that are still EMPTY.
        Array<IntPair> availablePositions = new Array<IntPair>();
        for(int r = 0; r < height; r++)
        {
            for(int c = 0; c < width; c++)
            {
                availablePositions.add(new IntPair(r, c));
            }
        }

        for(int i = 0; i < numRooms; i++)
        {
            // A room spans size / 2 cells on each side of its centre, so sizes 2 and 3 both give 3
            // cells, and 8 gives 9.
            int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
            int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
            int roomRow;
            int roomCol;

            if(availablePositions.size == 0)
                break;

            int position_ind = MathUtils.random(0, availablePositions.size - 1);
            roomRow = availablePositions.get(position_ind).row;
            roomCol = availablePositions.get(position_ind).col;
            // The centre is recorded even when it sits on the outer ring where nothing is carved.
            rooms.add(new IntPair(roomRow, roomCol));

            for(int r = roomRow - roomHeight / 2; r <= roomRow + roomHeight / 2; r++)
            {
                for(int c = roomCol - roomWidth / 2; c <= roomCol + roomWidth / 2; c++)
                {
                    if(r <= 0 || r >= height - 1 || c <= 0 || c >= width - 1)
                        continue;
                    grid[r][c] = LevelTile.FLOOR;
                    // removeValue scans the list with equals, so each carved cell costs a linear
                    // search.
                    availablePositions.removeValue(new IntPair(r, c), false);
                }
            }
        }
    }

    private void connectRoomList(Array<IntPair> rooms)
    {
        // Joins each centre to the next one; with zero or one room nothing is joined.
        for(int i = 0; i < rooms.size - 1; i++)
        {
           this.connectRooms(rooms.get(i), rooms.get(i + 1));
        }
    }

    /**
     * Carves one strip down the lower centre's column and one along row row1, the upper centre's
     * row, meeting at the corner of the two centres' bounding box above the lower centre. Any
     * cells on the outer ring become WALL later.
     */
    private void connectRooms(IntPair room1, IntPair room2)
    {
        int row1 = Math.min(room1.row, room2.row);
        int row2 = Math.max(room1.row, room2.row);
        int col1 = Math.min(room1.col, room2.col);
        int col2 = Math.max(room1.col, room2.col);
        // Example: room1 at row 5, col 3 and room2 at row 10, col 12 give lowerCol 12, so column
        // 12 is carved from row 5 to 10 and row 5 from column 3 to 12, meeting at row 5, column
        // 12. With equal rows room2's column is used.
        int lowerCol = room1.row > room2.row ? room1.col : room2.col;

        for(int r = row1; r <= row2; r++)
        {
            grid[r][lowerCol] = LevelTile.FLOOR;
        }
        for(int c = col1; c <= col2; c++)
        {
            grid[row1][c] = LevelTile.FLOOR;
        }
    }

}
