/*
 * Builds and holds one level's tile grid together with its fog of war and the positions of special
 * features. The constructor picks a generator by level number, or at random in endless mode. It
 * regenerates until the grid has at least 100 floor tiles and, above level 0, the up stairs can be
 * reached from the down stairs; pillars and stairs are added during that check. Negative level
 * numbers skip generation and build a fixed 9x9 hidden room instead. refreshVisibility updates the
 * fog of war from the player's position and reports when a high-priority entity first comes into
 * view, while the other members store coordinates and flags that other code sets and reads.
 */
package com.telvador.injection;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.fogofwar.FogOfWar;
import com.telvador.injection.levelgeneration.ArmoryLevelGenerator;
import com.telvador.injection.levelgeneration.BSPLevelGenerator;
import com.telvador.injection.levelgeneration.CircularLevelGenerator;
import com.telvador.injection.levelgeneration.LevelAnalyzer;
import com.telvador.injection.levelgeneration.LevelGenerator;
import com.telvador.injection.pathfind.LineOfSight;

/**
 * Loads and manages the environment of a level.
 */
public class LevelManager {

    /* Public Level Data */
    private LevelTile[][] grid;
    /**
     * Copied from the generator once a level passes the floor check; the grid is indexed [row
     * y][column x] throughout this class.
     */
    private int width;
    private int height;

    /* Level Metadata */
    private int levelNum;
    public boolean isEndless;
    private int[][] lockedDoorCoords;			// coordinates of all locked doors on level
    private FogOfWar fogOfWar;					// calculates and manages visibility
    private boolean seeingEnemy = false;		// is a high-priority entity visible?

    private int mainLevelNum = -1; 				// If this is an alternate level, note which level spawned it.
    /**
     * Coordinates are stored as {x, y}; addStairs sets the down stairs to {-1, -1} on level 0,
     * which has none.
     */
    private int[] stairsDownCoords = new int[2];
    private int[] stairsUpCoords = new int[2];
    /**
     * {-1, -1} marks a feature that has not been placed; the setters below store the caller's
     * array itself, not a copy.
     */
    private int[] workbenchCoords = {-1, -1};
    private int[] mainframeCoords = {-1, -1};
    private int[] safeCoords = {-1, -1};
    private int[] teleportCoords = {-1, -1}; 	// teleport destination
    private int[] altSafeCoords = {-1, -1};
    private boolean altSafeClosed = true;		// indicates if the safe has been opened yet
    private int digitsMemorized = 0;			// total number of digits memorized this game
    private int requiredDigitsMemorized = 0;	// to open the safe, need to memorize this many digits
    private Array<int[]> noSpawnCoords = new Array<int[]>();	// Where to never spawn items

    /**
     * Stays null until setMotionField is called.
     */
    private int[] motionField = null;			// where motion fields are
    private boolean motionFieldTriggered = false;

    private int[] irisScanner = {-1, -1};		// location of iris scanner

    public LevelManager() {}

    /**
     * Generates a random level.
     * @param levelNum negative values load the hidden room
     * @param isEndless if endless level is wanted
     */
    public LevelManager(int levelNum, boolean isEndless) {
        this.levelNum = levelNum;
        this.isEndless = isEndless;

        if(levelNum >= 0) {
            boolean success = false;
            int tries = 0;
            while(!success) {
                // Gives up after 20 attempts with an error message, keeping whatever grid and size
                // the last attempt left behind.
                if(++tries > 20){
                    System.err.println("[LevelManager] Fatal error - cannot create level "+levelNum+", >20 attempts");
                    break;
                }
                LevelGenerator levelGenerator;
                if(isEndless){
                    // MathUtils.random(0, 2) includes both ends, so each of the three generators
                    // has an equal chance.
                    int genType = MathUtils.random(0, 2);
                    if(genType == 0) levelGenerator = new BSPLevelGenerator(60, 60, 8, true);
                    else if(genType == 1) levelGenerator = new CircularLevelGenerator(90, 90);
                    else levelGenerator = new ArmoryLevelGenerator(60, 60);
                } else if(levelNum==0) {
                    // Level 0 gets a small 20x20 BSP map; after that the number picks the
                    // generator: 1-10 BSP 40x40, 11-20 circular 60x60, 21-30 armory 40x40, 31-40
                    // circular 60x60, above 40 BSP 40x40.
                    levelGenerator = new BSPLevelGenerator(20,20,8,false);
                } else if(levelNum <= 10) {
                    levelGenerator = new BSPLevelGenerator(40,40,8,true);
                } else if(levelNum <= 20) {
                    levelGenerator = new CircularLevelGenerator(60,60);
                } else if(levelNum <= 30) {
                    levelGenerator = new ArmoryLevelGenerator(40,40);
                } else if(levelNum <= 40) {
                    levelGenerator = new CircularLevelGenerator(60, 60);
                } else {
                    levelGenerator = new BSPLevelGenerator(40, 40, 8, true);
                }
                grid = levelGenerator.generateLevel();

                // Validate level
                success = false;
                // Validate 1: Should have enough floor tiles.
                int numFloors = 0;
                // Counting stops as soon as 100 floors are found, breaking out of both loops; a
                // grid with only 99 floor tiles is rejected and regenerated.
                for(int r=0; r<grid.length; r++){
                    for(int c=0; c<grid[0].length; c++){
                        if(grid[r][c] == LevelTile.FLOOR){
                            numFloors++;
                            if(numFloors >= 100){
                                success = true;
                                break;
                            }
                        }
                    }
                    if(success) break;
                }

                // Validate 2: up stairs should be reachable from down stairs
                if(success) {
                    // Pillars go in before the stairs, so the reachability test below runs on the
                    // final layout; level 0 outside endless mode gets none.
                    if (levelNum > 0 || isEndless) createPillars();
                    addStairs();
                    width = levelGenerator.getWidth();
                    height = levelGenerator.getHeight();
                    if (levelNum == 0) { success = true; }	// Level 0 has no down stairs, so skip the reachability check
                    else {
                        // Do a flood fill from down stairs
                        boolean[][] filled = LevelAnalyzer.floodFill(grid, stairsDownCoords[0], stairsDownCoords[1]);
                        // The fill result is indexed [row][column], so the up-stairs y picks the
                        // row; if the stairs are cut apart the attempt fails and the loop builds a
                        // fresh grid.
                        success = filled[stairsUpCoords[1]][stairsUpCoords[0]];
                    }
                }
            }
            // The fog map is sized from the final width and height, so it can only be created once
            // the loop ends.
            fogOfWar = new FogOfWar(width, height);
        } else {
            createHiddenRoom();
            fogOfWar = new FogOfWar(width, height);
        }
    }

    /**
     * Create an empty 9x9 room surrounded by walls.
     */
    public void createHiddenRoom(){
        // Rows and columns 0 and 8 become walls, leaving a 7x7 floor interior with no stairs or
        // pillars.
        width = 9;
        height = 9;
        int[] dimensions = {height, width};
        // Reflection builds a LevelTile[9][9], the same [row][column] shape a generator returns.
        grid = (LevelTile[][])java.lang.reflect.Array.newInstance(LevelTile.class, dimensions);
        for(int r=0; r<height; r++){
            for(int c=0; c<width; c++){
                if(r == 0 || c == 0 || r == height-1 || c == width-1) grid[r][c] = LevelTile.WALL;
                else grid[r][c] = LevelTile.FLOOR;
            }
        }

        fogOfWar = new FogOfWar(width,height);
    }

    /**
     * Updates the level's visibility map with the player's new position.
     * @return true (only once) if the player just began seeing a high-priority entity
     */
    public boolean refreshVisibility(int x, int y, CombatComp combatComp, int turn, EntityManager entityManager){
        // Passes beginTurn as false, so seeingEnemy is never updated and this form always returns
        // false.
        return refreshVisibility(x,y,combatComp,turn,entityManager,false);
    }

    /**
     * Updates the level's visibility map with the player's new position.
     * @param beginTurn true if this call comes after a turn should be over
     * @return true (only once) if the player just began seeing a high-priority entity
     */
    public boolean refreshVisibility(int x, int y, CombatComp combatComp, int turn, EntityManager entityManager, boolean beginTurn){
        // Example: at 6 of 10 cognition, cogPct is 0.6, adding 6 tiles to MIN_VISION before the
        // MAX_VISION cap; the float cast keeps integer division from dropping the fraction.
        float cogPct = combatComp.cognition / (float)combatComp.maxCognition;
        int visionDistance = MathUtils.round(cogPct * 10 + Constants.MIN_VISION);
        if(visionDistance>Constants.MAX_VISION) visionDistance = Constants.MAX_VISION;

        // The grid width is passed along with the entity manager, and the blocked tiles returned
        // go to the fog of war with the grid.
        Array<Integer> blockedTiles = LineOfSight.getBlockedTiles(entityManager, grid[0].length);

        fogOfWar.refreshVisibility(grid, x, y, visionDistance, turn, blockedTiles);
        boolean oldSeeing = seeingEnemy;
        // The high-priority check reads this turn's visibility, so it must follow the fog refresh
        // above. Only a change from not seeing to seeing returns true: false then true gives true,
        // true then true gives false.
        if(beginTurn) seeingEnemy = checkHighPriorityInVision(combatComp.entity, entityManager, turn);
        return !oldSeeing && seeingEnemy;
    }

    /**
     * Distribute a few 1x1 walls around a blank level.
     */
    public void createPillars(){
        // Each pillar gets up to 100 random room points; if none has floor on all four sides that
        // pillar is skipped, so fewer than NUM_PILLARS may appear.
        int numPillars = Constants.NUM_PILLARS;
        for(int i=0; i<numPillars; i++){
            // Only place a pillar where all four neighbouring tiles are floor
            int count = 0;
            boolean success = false;
            int[] coords;
            do{
                coords = LevelAnalyzer.getRandomRoomPoint(grid);
                // coords[1] is the row and coords[0] the column, matching the grid's [y][x] order.
                if(grid[coords[1]-1][coords[0]] == LevelTile.FLOOR
                        && grid[coords[1]+1][coords[0]] == LevelTile.FLOOR
                        && grid[coords[1]][coords[0]-1] == LevelTile.FLOOR
                        && grid[coords[1]][coords[0]+1] == LevelTile.FLOOR)
                    success = true;
                count++;
            } while(!success && count < 100);

            if(success) grid[coords[1]][coords[0]] = LevelTile.WALL;
        }
    }

    /**
     * Places down stairs first, on levels above 0 only, then up stairs at a different random room
     * point, overwriting those tiles and recording both positions.
     */
    public void addStairs(){
        int[] coords = LevelAnalyzer.getRandomRoomPoint(grid);
        if(levelNum > 0) {
            grid[coords[1]][coords[0]] = LevelTile.STAIRS_DOWN;
            stairsDownCoords[0] = coords[0];
            stairsDownCoords[1] = coords[1];
        } else{
            // No exit on first level
            stairsDownCoords[0] = -1;
            stairsDownCoords[1] = -1;
        }

        // Keep checking until a different spot is found
        while(coords[0] == stairsDownCoords[0] && coords[1] == stairsDownCoords[1])
            coords = LevelAnalyzer.getRandomRoomPoint(grid);

        grid[coords[1]][coords[0]] = LevelTile.STAIRS_UP;
        stairsUpCoords[0] = coords[0];
        stairsUpCoords[1] = coords[1];
    }

    /* Accessors */
    public int getLevelNum() { return levelNum; }
    /**
     * Returns the live grid, not a copy, so changes by callers alter the level.
     */
    public LevelTile[][] getGrid() { return grid; }
    /**
     * True only inside the grid on floor, closed door or open door; walls, empty tiles, locked
     * doors and both stair tiles block movement.
     */
    public boolean canMove(int x, int y) { return y>=0 && y<grid.length && x>=0 && x<grid[0].length && (grid[y][x] == LevelTile.FLOOR || grid[y][x] == LevelTile.DOOR_CLOSED || grid[y][x] == LevelTile.DOOR_OPEN); }
    public boolean isEverVisible(int x, int y){ return fogOfWar.isEverVisible(x, y); }
    public boolean isCurrVisible(int x, int y, int turn) { return fogOfWar.isCurrVisible(x, y, turn); }
    public void setVisibility(int x, int y, int turn) { fogOfWar.setVisibility(x, y, turn); }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * Both stairs getters return the stored arrays, which addStairs updates in place.
     */
    public int[] getStairsDownCoords() { return stairsDownCoords; }
    public int[] getStairsUpCoords() { return stairsUpCoords; }
    public int[] getWorkbenchCoords() { return workbenchCoords; }
    public void setWorkbenchCoords(int[] workbenchCoords) { this.workbenchCoords = workbenchCoords; }
    public int[] getMainframeCoords() { return mainframeCoords; }
    public void setMainframeCoords(int[] mainframeCoords) { this.mainframeCoords = mainframeCoords; }
    public int[] getSafeCoords() { return safeCoords; }
    public void setSafeCoords(int[] safeCoords) { this.safeCoords = safeCoords; }
    public int[] getAltSafeCoords() { return altSafeCoords; }
    public void setAltSafeCoords(int[] altSafeCoords) { this.altSafeCoords = altSafeCoords; }
    public int getDigitsMemorized() { return digitsMemorized; }
    public void setDigitsMemorized(int digitsMemorized) { this.digitsMemorized = digitsMemorized; }
    public int getRequiredDigitsMemorized() { return requiredDigitsMemorized; }
    public void setRequiredDigitsMemorized(int requiredDigitsMemorized) { this.requiredDigitsMemorized = requiredDigitsMemorized; }
    public boolean isAltSafeClosed() { return altSafeClosed; }
    /**
     * One-way: nothing here closes the safe again.
     */
    public void setAltSafeOpen(){ altSafeClosed = false; }
    public int[][] getLockedDoorCoords() { return lockedDoorCoords; }
    public void setLockedDoorCoords(int[][] lockedDoorCoords) { this.lockedDoorCoords = lockedDoorCoords; }
    public int[] getTeleportCoords() { return teleportCoords; }
    public void setTeleportCoords(int[] teleportCoords) { this.teleportCoords = teleportCoords; }

    public boolean isSeeingEnemy() { return seeingEnemy; }
    /**
     * Skips the entity passed as original and any entity without a TileComp; returns true on the
     * first high-priority entity whose tile is visible this turn.
     */
    private boolean checkHighPriorityInVision(int original, EntityManager entityManager, int turn){
        Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
        for(CombatComp combatComp : combatComps){
            if(combatComp.highPriority && combatComp.entity != original){
                TileComp tileComp = entityManager.getComponent(combatComp.entity, TileComp.class);
                if(tileComp != null){
                    if(isCurrVisible(tileComp.x, tileComp.y, turn))
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Bounds are checked against width and height before the grid is read, so clicks outside the
     * map return false.
     */
    public boolean clickedLockedDoor(int x, int y){ return x>=0 && x<width && y>=0 && y<height && grid[y][x] == LevelTile.DOOR_LOCKED; }

    /**
     * True only when a scanner is set with x above 0 and the click hits its exact tile; the
     * default {-1, -1} always gives false.
     */
    public boolean clickedIrisScanner(int x, int y){
        boolean result = true;
        if(irisScanner[0] > 0){
            if(x != irisScanner[0] || y != irisScanner[1]) result = false;
        } else result = false;

        return result;
    }

    public void printLevel(){
        // Rows print from height-1 down to 0 so row 0 ends up at the bottom; empty, floor and
        // open-door tiles print as spaces, everything else as X.
        for(int r=height-1; r>=0; r--){
            for(int c=0; c<width; c++){
                if(grid[r][c] == LevelTile.EMPTY) System.out.print(" ");
                else if(grid[r][c] == LevelTile.FLOOR || grid[r][c] == LevelTile.DOOR_OPEN) System.out.print(" ");
                else System.out.print("X");
            }
            System.out.println("");
        }
    }

    public Array<int[]> getNoSpawnCoords() { return noSpawnCoords; }

    public void addNoSpawnCoords(int[] coords){ noSpawnCoords.add(coords); }

    // Compares by value, since each no-spawn point is its own int[].
    public boolean isNoSpawn(int x, int y){
        // Linear in the number of stored points; adding the same point twice is allowed and does
        // not change the answer.
        for(int[] coords : noSpawnCoords) if(coords[0] == x && coords[1] == y) return true;
        return false;
    }

    /**
     * Matches the constructor, which builds the hidden room for any negative level number.
     */
    public boolean isHiddenRoom() { return levelNum < 0; }

    public int getMainLevelNum(){ return mainLevelNum; }
    public void setMainLevelNum(int mainLevelNum){ this.mainLevelNum = mainLevelNum; }

    public int[] getMotionField() { return motionField; }
    public void setMotionField(int[] motionField) { this.motionField = motionField; }
    public boolean isMotionFieldTriggered(){ return motionFieldTriggered; }
    /**
     * Like setAltSafeOpen, a one-way flag with no reset.
     */
    public void setMotionFieldTriggered(){ motionFieldTriggered = true; }

    public int[] getIrisScanner(){ return irisScanner; }
    public void setIrisScanner(int[] irisScanner){ this.irisScanner = irisScanner; }

}
