/*
 * Carves a rectangular hallway ring around an empty centre, hangs rooms off its outer edge, then
 * cuts the ring into sections. generateFloor runs three steps in a fixed order. createHall sets
 * the gap and ring-bound fields. createRooms reads those bounds to place closed doors one cell
 * outside the ring, with a room beyond each door. createDivisions then checks those door cells so
 * its wall doors line up with them. selectPoints supplies the spread-out positions used by both
 * later steps.
 */
package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.LevelTile;

public class CircularLevelGenerator extends LevelGenerator {

    /**
     * Inclusive bounds for each room's width and height, since MathUtils.random(int, int) includes
     * both ends.
     */
    private int minRoomSize = 5;
    private int maxRoomSize = 8;
    /**
     * Top-left cell and size of the empty centre that the ring surrounds.
     */
    private int gapRow;
    private int gapCol;
    private int gapHeight;
    private int gapWidth;
    /**
     * Inclusive outer edges of the ring, written at the end of createHall and read by both later
     * steps.
     */
    private int top;
    private int bot;
    private int left;
    private int right;

    public CircularLevelGenerator(int width, int height) {
        super(width, height);
    }

    @Override
    public void generateFloor() {
        // createHall must run first, because createRooms and createDivisions read the bounds it
        // sets, and createDivisions also reads the doors createRooms places.
        createHall();
        createRooms();
        createDivisions();
    }

    // Builds a rectangular ring of hallway around a central gap.
    public void createHall() {
        int minHallSize = 3;
        int maxHallSize = 8;
        // For width 60 the gap is 14 to 24 columns wide, so the ring and rooms fit around it.
        gapWidth = MathUtils.random(width / 2 - 16, width / 2 - 6);
        gapHeight = MathUtils.random(height / 2 - 16, height / 2 - 6);
        int topHeight = MathUtils.random(minHallSize, maxHallSize);
        int botHeight = MathUtils.random(minHallSize, maxHallSize);
        int leftWidth = MathUtils.random(minHallSize, maxHallSize);
        int rightWidth = MathUtils.random(minHallSize, maxHallSize);
        // Centres the gap: with width 60 and gapWidth 20, gapCol is 20, so the gap covers columns
        // 20..39.
        gapCol = width / 2 - gapWidth / 2;
        gapRow = height / 2 - gapHeight / 2;

        // The top and bottom bands run from the left band's outer column to the right band's outer
        // column, so they also fill the four corner squares.
        for (int r = gapRow - topHeight; r < gapRow; r++) {
            for (int c = gapCol - leftWidth; c < gapCol + gapWidth + rightWidth; c++) {
                grid[r][c] = LevelTile.FLOOR;
            }
        }

        for (int r = gapRow + gapHeight; r < gapRow + gapHeight + botHeight; r++) {
            for (int c = gapCol - leftWidth; c < gapCol + gapWidth + rightWidth; c++) {
                grid[r][c] = LevelTile.FLOOR;
            }
        }

        // The side bands cover only the gap's rows, because the corners are already floor.
        for (int r = gapRow; r < gapRow + gapHeight; r++) {
            for (int c = gapCol - leftWidth; c < gapCol; c++) {
                grid[r][c] = LevelTile.FLOOR;
            }
        }

        for (int r = gapRow; r < gapRow + gapHeight; r++) {
            for (int c = gapCol + gapWidth; c < gapCol + gapWidth + rightWidth; c++) {
                grid[r][c] = LevelTile.FLOOR;
            }
        }
        // The minus one on bot and right makes all four bounds inclusive cells of the ring.
        top = gapRow - topHeight;
        bot = gapRow + gapHeight + botHeight - 1;
        left = gapCol - leftWidth;
        right = gapCol + gapWidth + rightWidth- 1;
    }

    // Places rooms outside the hall ring, each joined to it by a door.
    public void createRooms() {
        int topDoors = MathUtils.random(1, 3);
        int botDoors = MathUtils.random(1, 3);
        int leftDoors = MathUtils.random(1, 3);
        int rightDoors = MathUtils.random(1, 3);

        // Each door sits on row top-1, just outside the ring, with the room filling the rows above
        // that door row.
        Array<Integer> points = selectPoints(left, right, topDoors);
        for (int p : points) {
            grid[top-1][p] = LevelTile.DOOR_CLOSED;
            int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
            int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
            // Rows top-roomHeight-1 to top-2 give exactly roomHeight rows, so the door cell stays
            // the only link. With roomWidth 7 and p 25, the columns are 22..28.
            for (int r = top - roomHeight-1; r < top-1; r++) {
                for (int c = p - roomWidth / 2; c < p - roomWidth / 2 + roomWidth; c++) {
                    // Room cells that fall off the grid are skipped. The door cell itself has no
                    // such check.
                    if (r < 0 || r >= height || c < 0 || c >= width) continue;
                    grid[r][c] = LevelTile.FLOOR;
                }
            }
        }

        points = selectPoints(left, right, botDoors);
        for (int p : points) {
            // This mirrors the top side: the door is on bot+1 and the room starts one row further
            // out.
            grid[bot + 1][p] = LevelTile.DOOR_CLOSED;
            int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
            int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
            for (int r = bot + 2; r <= bot + roomHeight+1; r++) {
                for (int c = p - roomWidth / 2; c < p - roomWidth / 2 + roomWidth; c++) {
                    if (r < 0 || r >= height || c < 0 || c >= width) continue;
                    grid[r][c] = LevelTile.FLOOR;
                }
            }
        }

        // The left and right sides pick door rows from the ring's full height, top to bot.
        points = selectPoints(top, bot, leftDoors);
        for (int p : points) {
            grid[p][left-1] = LevelTile.DOOR_CLOSED;
            int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
            int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
            for (int r = p - roomHeight / 2; r < p - roomHeight / 2 + roomHeight; r++) {
                for (int c = left - roomWidth-1; c < left-1; c++) {
                    if (r < 0 || r >= height || c < 0 || c >= width) continue;
                    grid[r][c] = LevelTile.FLOOR;
                }
            }
        }

        points = selectPoints(top, bot, rightDoors);
        for (int p : points) {
            grid[p][right+1] = LevelTile.DOOR_CLOSED;
            int roomWidth = MathUtils.random(minRoomSize, maxRoomSize);
            int roomHeight = MathUtils.random(minRoomSize, maxRoomSize);
            for (int r = p - roomHeight / 2; r < p - roomHeight / 2 + roomHeight; r++) {
                for (int c = right+2; c <= right + roomWidth+1; c++) {
                    if (r < 0 || r >= height || c < 0 || c >= width) continue;
                    grid[r][c] = LevelTile.FLOOR;
                }
            }
        }

    }

    // Splits each side of the hall with walls, each holding one door.
    public void createDivisions() {
        int topDivs = MathUtils.random(2, 4);
        int botDivs = MathUtils.random(2, 4);
        int leftDivs = MathUtils.random(2, 4);
        int rightDivs = MathUtils.random(2, 4);

        // Wall columns are drawn only from the gap's columns, so no wall lands in a corner square
        // and each side's end sections stay joined to the neighbouring sides.
        Array<Integer> points = selectPoints(gapCol, gapCol + gapWidth-1, topDivs);
        for (int p : points) {
            // Each wall spans the band's full thickness with exactly one closed door, so every
            // section stays reachable. A repeated point redraws the same column, and one door
            // still remains. Where an outside room's door meets the wall, the wall's door goes
            // beside it, so that room keeps its way in.
            int door = grid[top-1][p] == LevelTile.DOOR_CLOSED ? top : MathUtils.random(top, gapRow-1);
            for (int r = top; r < gapRow; r++) {
                if (r != door)  grid[r][p] = LevelTile.WALL;
                else            grid[r][p] = LevelTile.DOOR_CLOSED;
            }
        }

        points = selectPoints(gapCol, gapCol + gapWidth-1, botDivs);
        for (int p : points) {
            // Here the outer row of the bottom band is bot itself, so a door next to a room's door
            // falls there.
            int door = grid[bot+1][p] == LevelTile.DOOR_CLOSED ? bot : MathUtils.random(gapRow + gapHeight, bot);
            for (int r = gapRow + gapHeight; r <= bot; r++) {
                if (r != door)  grid[r][p] = LevelTile.WALL;
                else            grid[r][p] = LevelTile.DOOR_CLOSED;
            }
        }

        points = selectPoints(gapRow, gapRow + gapHeight-1, leftDivs);
        for (int p : points) {
            // The same check is applied to columns: a room door at left-1 puts the wall's door on
            // column left.
            int door = grid[p][left-1] == LevelTile.DOOR_CLOSED ? left : MathUtils.random(left, gapCol-1);
            for (int c = left; c < gapCol; c++) {
                if (c != door)  grid[p][c] = LevelTile.WALL;
                else            grid[p][c] = LevelTile.DOOR_CLOSED;
            }
        }

        points = selectPoints(gapRow, gapRow + gapHeight-1, rightDivs);
        for (int p : points) {
            int door = grid[p][right+1] == LevelTile.DOOR_CLOSED ? right : MathUtils.random(gapCol + gapWidth, right);
            for (int c = gapCol + gapWidth; c <= right; c++) {
                if (c != door)  grid[p][c] = LevelTile.WALL;
                else            grid[p][c] = LevelTile.DOOR_CLOSED;
            }
        }
    }

    // Picks num points in [start, stop], trying up to 10 times each to avoid
    // a point equal or adjacent to one already picked.
    private Array<Integer> selectPoints(int start, int stop, int num) {
        Array<Integer> points = new Array<Integer>();
        for (int n = 0; n < num; n++) {
            int safety = 0;
            int point;
            do {
                safety++;
                point = MathUtils.random(start, stop);
            } while ((points.contains(point, false) || points.contains(point - 1, false) || points.contains(point + 1, false)) && safety < 10);
            // Every pass adds one point, so the result always holds exactly num entries.
            points.add(point);
        }
        return points;
    }
}
