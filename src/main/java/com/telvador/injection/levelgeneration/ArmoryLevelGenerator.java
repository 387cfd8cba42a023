package com.telvador.injection.levelgeneration;

import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.LevelTile;

/**
 * Create a level with a large main room surrounded by smaller side rooms connected by halls
 */
public class ArmoryLevelGenerator extends LevelGenerator {

    public ArmoryLevelGenerator(int width, int height) {
        super(width, height);
    }

    @Override
    public void generateFloor() {

        int[] mainRoomSize = new int[] { 10, 16 };
        int[] sideRoomSize = new int[] { 3, 5 };

        int[] mainRoomCoords = generateMainRoom(mainRoomSize, sideRoomSize);
        int mainR0 = mainRoomCoords[0];
        // Coordinates come back as {r0, r1, c0, c1}, hence this index order.
        int mainC0 = mainRoomCoords[2];
        int mainR1 = mainRoomCoords[1];
        int mainC1 = mainRoomCoords[3];

        // Create side rooms in each of the four directions
        generateSideRooms(mainR0, mainR1, mainC0, mainC1, sideRoomSize);

        // Add some hallways in each of the four directions
        generateHalls(mainR0, mainR1, mainC0, mainC1);

        // Run a flood fill check and remove any floor spaces it does not reach
        boolean[][] visited = LevelAnalyzer.floodFill(grid, mainC0 + 1, mainR0 + 1);
        // Floor the flood fill did not reach is cleared, so rooms no hall connected disappear.
        // This runs after the halls so their floor counts, and before the doors are added.
        for (int r = 0; r < visited.length; r++) {
            for (int c = 0; c < visited[0].length; c++) {
                if (grid[r][c] == LevelTile.FLOOR && !visited[r][c])
                    grid[r][c] = LevelTile.EMPTY;
            }
        }

        addDoors();
    }

    /**
     * Generate the large main room of the level
     */
    public int[] generateMainRoom(int[] mainRoomSize, int[] sideRoomSize) {

        // Randomly generate the dimensions and location of the central room
        int r0Min = sideRoomSize[0] + 2 + 1;
        // With a side-room minimum of 3, the main room keeps 6 rows clear above it and 7 below,
        // and likewise for columns. That is room for the border, a gap row and a smallest side
        // room. For example, with height 50 the start row is drawn from 6 up to 43 minus the room
        // height, so the room ends by row 42. Height and width must be at least 29 so that r0Max
        // minus the largest room height stays at or above r0Min.
        int r0Max = height - 1 - sideRoomSize[0] - 2 - 1;
        int c0Min = sideRoomSize[0] + 2 + 1;
        int c0Max = width - 1 - sideRoomSize[0] - 2 - 1;

        int roomHeight = MathUtils.random(mainRoomSize[0], mainRoomSize[1]);
        int roomWidth = MathUtils.random(mainRoomSize[0], mainRoomSize[1]);

        int tR0 = MathUtils.random(r0Min, r0Max - roomHeight);
        int tC0 = MathUtils.random(c0Min, c0Max - roomWidth);
        int tR1 = tR0 + roomHeight - 1;
        int tC1 = tC0 + roomWidth - 1;

        // Place the central room in the level
        for (int r = tR0; r <= tR1; r++) {
            for (int c = tC0; c <= tC1; c++) {
                grid[r][c] = LevelTile.FLOOR;
            }
        }

        return new int[] { tR0, tR1, tC0, tC1 };
    }

    /**
     * Generate several smaller rooms inside the walls of the level
     */
    public void generateSideRooms(int r0, int r1, int c0, int c1, int[] sideRoomSize) {

        int numSideRooms = MathUtils.random(12, 20);
        for (int sideRoom_ind = 0; sideRoom_ind < numSideRooms; sideRoom_ind++) {

            int direction = MathUtils.random(0, 3);

            // Randomly generate the dimensions of the side room
            int spaceAvail = 0;
            int roomHeight = 0;
            int roomWidth = 0;

            int roomR0 = 0;
            int roomC0 = 0;

            switch (direction) {

                // Horizontal-facing
                case 0: // North
                    // Rows 1 to r0 - 2 are free, because row 0 stays border and row r0 - 1 stays a
                    // gap above the main room. For example, with r0 6, spaceAvail is 4, and a
                    // 3-row room starts at row 1 or 2 and ends by row 4.
                    spaceAvail = r0 - (1 + 1);
                    roomHeight = MathUtils.random(sideRoomSize[0], Math.min(sideRoomSize[1], spaceAvail));
                    roomWidth = MathUtils.random(sideRoomSize[0], sideRoomSize[1]);

                    roomR0 = MathUtils.random(1, spaceAvail + 1 - roomHeight);
                    // The room may sit anywhere from column 1 to width - 2, so side rooms can
                    // overlap each other.
                    roomC0 = MathUtils.random(1, width - roomWidth - 1);
                    break;

                case 1: // South
                    // The free rows are r1 + 2 to height - 2. The random offset added to r1 + 1
                    // keeps the same gap and border below.
                    spaceAvail = height - r1 - 1 - (1 + 1);
                    roomHeight = MathUtils.random(sideRoomSize[0], Math.min(sideRoomSize[1], spaceAvail));
                    roomWidth = MathUtils.random(sideRoomSize[0], sideRoomSize[1]);

                    roomR0 = r1 + 1 + MathUtils.random(1, spaceAvail + 1 - roomHeight);
                    roomC0 = MathUtils.random(1, width - roomWidth - 1);
                    break;

                // Vertical-facing
                case 2: // West
                    spaceAvail = c0 - (1 + 1);
                    roomHeight = MathUtils.random(sideRoomSize[0], sideRoomSize[1]);
                    roomWidth = MathUtils.random(sideRoomSize[0], Math.min(sideRoomSize[1], spaceAvail));

                    roomR0 = MathUtils.random(1, height - roomHeight - 1);
                    roomC0 = MathUtils.random(1, spaceAvail + 1 - roomWidth);
                    break;

                default: // East
                    spaceAvail = width - c1 - 1 - (1 + 1);
                    roomHeight = MathUtils.random(sideRoomSize[0], sideRoomSize[1]);
                    roomWidth = MathUtils.random(sideRoomSize[0], Math.min(sideRoomSize[1], spaceAvail));

                    roomR0 = MathUtils.random(1, height - roomHeight - 1);
                    roomC0 = c1 + 1 + MathUtils.random(1, spaceAvail + 1 - roomWidth);
                    break;

            }

            // Place the room in the corresponding direction
            for (int r = roomR0; r < roomR0 + roomHeight; r++) {
                for (int c = roomC0; c < roomC0 + roomWidth; c++)
                    grid[r][c] = LevelTile.FLOOR;
            }
        }
    }

    /**
     * Create several pathways between smaller rooms and the main room
     * @param mainR0 Upper row border of the main room
     * @param mainR1 Lower row border of the main room
     * @param mainC0 Left column border of the main room
     * @param mainC1 Right column border of the main room
     */
    public void generateHalls(int mainR0, int mainR1, int mainC0, int mainC1) {

        boolean prevInRoom = false;
        int prevR = -1,
                prevC = -1;

        // Used for debugging hallway creation
        boolean showDebugOutput = false;

        // Run to the top of the level and connect any rooms
        if (showDebugOutput)
            System.out.println("--- TOP ---");
        for (int c = 1; c < width - 1; c++) {

            int leftBound = -1;
            int rightBound = -1;

            // Only rows above the gap row over the main room are scanned. leftBound and rightBound
            // hold the first and last floor rows in this column, not columns.
            for (int r = 1; r < mainR0 - 1; r++) {

                // If now entering a room
                if (grid[r][c] == LevelTile.FLOOR) {
                    if (leftBound == -1)
                        leftBound = r;
                    else
                        rightBound = r;
                }

            }

            if (leftBound != -1 && rightBound == -1)
                rightBound = leftBound;

            // If we just found a room
            if (leftBound != -1) {
                // A link is made only where a run of floor columns begins after a column with no
                // floor. It starts from the point kept for the last column of the previous run,
                // and the first run of a sweep has nothing to link to.
                if (!prevInRoom && prevR != -1) {
                    int nextR = MathUtils.random(leftBound, rightBound);
                    if (showDebugOutput)
                        System.out.println("Connecting (" + prevR + ", " + prevC + ") -> (" + nextR + ", " + c + ")");
                    connectPoints(prevR, prevC, nextR, c);
                }

                prevInRoom = true;
                prevR = MathUtils.random(leftBound, rightBound);
                prevC = c;

            } else {
                prevInRoom = false;
            }

        }

        // Each sweep starts fresh, so it never links back to the last point of the previous side.
        prevInRoom = false;
        prevR = -1;
        prevC = -1;

        // Run to the right and connect any rooms
        if (showDebugOutput)
            System.out.println("--- RIGHT ---");
        // The four sweeps go clockwise: the top runs left to right, the right side top to bottom,
        // the bottom right to left, and the left side bottom to top.
        for (int r = 1; r < height - 1; r++) {

            int leftBound = -1;
            int rightBound = -1;

            for (int c = mainC1 + 2; c < width - 1; c++) {

                // If now entering a room
                if (grid[r][c] == LevelTile.FLOOR) {
                    if (leftBound == -1)
                        leftBound = c;
                    else
                        rightBound = c;
                }

            }

            if (leftBound != -1 && rightBound == -1)
                rightBound = leftBound;

            // If we just found a room
            if (leftBound != -1) {
                if (!prevInRoom && prevC != -1) {
                    int nextC = MathUtils.random(leftBound, rightBound);
                    if (showDebugOutput)
                        System.out.println("Connecting (" + prevR + ", " + prevC + ") -> (" + r + ", " + nextC + ")");
                    connectPoints(prevR, prevC, r, nextC);
                }

                prevInRoom = true;
                prevR = r;
                prevC = MathUtils.random(leftBound, rightBound);

            } else {
                prevInRoom = false;
            }

        }

        prevInRoom = false;
        prevR = -1;
        prevC = -1;

        // Run to the bottom and connect any rooms
        if (showDebugOutput)
            System.out.println("--- BOTTOM ---");
        for (int c = width - 2; c >= 1; c--) {

            int leftBound = -1;
            int rightBound = -1;

            for (int r = mainR1 + 2; r < height - 1; r++) {

                // If now entering a room
                if (grid[r][c] == LevelTile.FLOOR) {
                    if (leftBound == -1)
                        leftBound = r;
                    else
                        rightBound = r;
                }

            }

            if (leftBound != -1 && rightBound == -1)
                rightBound = leftBound;

            // If we just found a room
            if (leftBound != -1) {
                if (!prevInRoom && prevR != -1) {
                    int nextR = MathUtils.random(leftBound, rightBound);
                    if (showDebugOutput)
                        System.out.println("Connecting (" + prevR + ", " + prevC + ") -> (" + nextR + ", " + c + ")");
                    connectPoints(prevR, prevC, nextR, c);
                }

                prevInRoom = true;
                prevR = MathUtils.random(leftBound, rightBound);
                prevC = c;

            } else {
                prevInRoom = false;
            }

        }

        prevInRoom = false;
        prevR = -1;
        prevC = -1;

        // Run to the left and connect any rooms
        if (showDebugOutput)
            System.out.println("--- LEFT ---");
        for (int r = height - 2; r >= 1; r--) {

            int leftBound = -1;
            int rightBound = -1;

            for (int c = 1; c < mainC0 - 1; c++) {

                // If now entering a room
                if (grid[r][c] == LevelTile.FLOOR) {
                    if (leftBound == -1)
                        leftBound = c;
                    else
                        rightBound = c;
                }

            }

            if (leftBound != -1 && rightBound == -1)
                rightBound = leftBound;

            // If we just found a room
            if (leftBound != -1) {
                if (!prevInRoom && prevC != -1) {
                    int nextC = MathUtils.random(leftBound, rightBound);
                    if (showDebugOutput)
                        System.out.println("Connecting (" + prevR + ", " + prevC + ") -> (" + r + ", " + nextC + ")");
                    connectPoints(prevR, prevC, r, nextC);
                }

                prevInRoom = true;
                prevR = r;
                prevC = MathUtils.random(leftBound, rightBound);

            } else {
                prevInRoom = false;
            }

        }

        // Run into the top portion of the main room
        // Try up to numAttempts random columns of the main room
        int numAttempts = 10;
        for (int attempts_ind = 0; attempts_ind < numAttempts; attempts_ind++) {
            int c = MathUtils.random(mainC0, mainC1);
            boolean successful = false;
            // This walks up from the row above the gap and carves from the first floor found down
            // to the main room's top edge. If all ten random columns find no floor, this side gets
            // no link and the flood fill may drop its rooms.
            for (int r = mainR0 - 2; r >= 1; r--) {
                if (grid[r][c] == LevelTile.FLOOR) {
                    for (int room_r = r + 1; room_r < mainR0; room_r++) {
                        grid[room_r][c] = LevelTile.FLOOR;
                    }
                    successful = true;
                    break;
                }
            }
            if (successful)
                break;
        }

        // Run into the right portion of the main room
        // Try up to numAttempts random rows of the main room
        for (int attempts_ind = 0; attempts_ind < numAttempts; attempts_ind++) {
            int r = MathUtils.random(mainR0, mainR1);
            boolean successful = false;
            for (int c = mainC1 + 2; c < width - 1; c++) {
                if (grid[r][c] == LevelTile.FLOOR) {
                    for (int room_c = c - 1; room_c > mainC1; room_c--) {
                        grid[r][room_c] = LevelTile.FLOOR;
                    }
                    successful = true;
                    break;
                }
            }
            if (successful)
                break;
        }

        // Run into the bottom portion of the main room
        // Try up to numAttempts random columns of the main room
        for (int attempts_ind = 0; attempts_ind < numAttempts; attempts_ind++) {
            int c = MathUtils.random(mainC0, mainC1);
            boolean successful = false;
            for (int r = mainR1 + 2; r < height - 1; r++) {
                if (grid[r][c] == LevelTile.FLOOR) {
                    for (int room_r = r - 1; room_r > mainR1; room_r--) {
                        grid[room_r][c] = LevelTile.FLOOR;
                    }
                    successful = true;
                    break;
                }
            }
            if (successful)
                break;
        }

        // Run into the left portion of the main room
        // Try up to numAttempts random rows of the main room
        for (int attempts_ind = 0; attempts_ind < numAttempts; attempts_ind++) {
            int r = MathUtils.random(mainR0, mainR1);
            boolean successful = false;
            for (int c = mainC0 - 2; c >= 1; c--) {
                if (grid[r][c] == LevelTile.FLOOR) {
                    for (int room_c = c + 1; room_c < mainC0; room_c++) {
                        grid[r][room_c] = LevelTile.FLOOR;
                    }
                    successful = true;
                    break;
                }
            }
            if (successful)
                break;
        }

    }

    /**
     * Create a connected path between two points on the map
     * @param r0 Row of first point
     * @param c0 Column of first point
     * @param r1 Row of second point
     * @param c1 Column of second point
     */
    public void connectPoints(int r0, int c0, int r1, int c1) {
        int r = r0;
        int c = c0;

        int rChange;
        int cChange = -1;

        if (r1 > r0)
            rChange = 1;
        else
            rChange = -1;

        if (c1 > c0)
            cChange = 1;
        else
            cChange = -1;

        // Each step moves one cell toward the target along an axis that still differs. Because the
        // step comes before the write, the start cell is never written and the end cell always is.
        // Carving overwrites whatever it crosses.
        do {

            // Move along whichever axis still differs; if both do,
            // flip a coin to pick the direction
            if (c == c1)
                r += rChange;
            else if (r == r1)
                c += cChange;
            else if (MathUtils.random(0, 1) == 0)
                r += rChange;
            else
                c += cChange;

            // Actually modify the grid
            grid[r][c] = LevelTile.FLOOR;
        } while (!(r == r1 && c == c1));
    }
}
