/*
 * Fills a generated level with its contents through static methods that keep no state of their
 * own. setupLevel is the entry point. It reads run-wide choices from GameScreen: ability,
 * workbench and quest levels, quest components, and pending locked-door and event numbers. It
 * places entities through EntityTemplates at points chosen by LevelAnalyzer, and writes tiles and
 * coordinates back into LevelManager. Its steps run in a fixed order, because key cards, notes and
 * event loot go to enemies created earlier and quest syringes go to barrels. A failed placement
 * returns false and leaves the pending numbers on GameScreen for the next call.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.telvador.injection.Armors;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.SaveLevelData;
import com.telvador.injection.TeleportInfo;
import com.telvador.injection.UserInterface;
import com.telvador.injection.Weapons;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.InfoComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.levelgeneration.LevelAnalyzer;
import com.telvador.injection.levelgeneration.RoomInfo;

/**
 * Holds no fields; every method works on the managers and GameScreen passed in, plus the static
 * TurnSystem.turn counter read when enemies are placed out of view.
 */
public class LevelSetupSystem {

    /**
     * Tests one cell. x must lie within the width grid[0].length and y within the height
     * grid.length before the grid, indexed [y][x], is read, so off-grid cells such as (-1, -1)
     * give false instead of throwing. Only FLOOR counts.
     */
    private static boolean isValidBedTile(LevelManager levelManager, int x, int y) {
        return x >= 0 && x < levelManager.getGrid()[0].length && y >= 0 && y < levelManager.getGrid().length && levelManager.getGrid()[y][x] == LevelTile.FLOOR;
    }

    /**
     * Chooses the player's start and creates the player there. The start must be floor with floor
     * directly left and right of it. The seed {-1, -1} fails that test, so at least one random
     * room point is always drawn, and drawing repeats until a point passes. setupLevel reads the
     * player's tile on level 0 outside endless mode, so the player must exist before it runs
     * there.
     */
    public static int createPlayer(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        int[] coords = {-1, -1};
        while (!isValidBedTile(levelManager, coords[0], coords[1]) || !isValidBedTile(levelManager, coords[0] - 1, coords[1]) || !isValidBedTile(levelManager, coords[0] + 1, coords[1])) {
            coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        }
        return EntityTemplates.createPlayer(entityManager, coords[0], coords[1], resourceManager);
    }

    /**
     * Populates the current level and returns whether every required placement worked. false comes
     * from a locked door, key card, final-boss mainframe spot, quest entity or event that could
     * not be placed; entities created before that point stay in entityManager. loadoutName is read
     * only on level 0 outside endless mode, where it must not be null because equals is called on
     * it.
     */
    public static boolean setupLevel(GameScreen gameScreen, String loadoutName) {
        EntityManager entityManager = gameScreen.getEntityManager();
        LevelManager levelManager = gameScreen.getLevelManager();
        ResourceManager resourceManager = gameScreen.game.resourceManager;
        int[] abilityLevels = gameScreen.getAbilityLevels();
        int[] workbenchLevels = gameScreen.getWorkbenchLevels();
        int[] questLevels = gameScreen.getQuestLevels();
        QuestComp[] questComps = gameScreen.getQuestComps();

        // The DEBUG marker depends on Constants. verbose is a local set to false, so every
        // progress message guarded by it below stays silent.
        if (Constants.DEBUG) {
            System.out.println("DEBUG");
        }
        boolean verbose = false;

        // Bed (level 0)
        if (levelManager.getLevelNum() == 0 && !gameScreen.isEndless) {
            // Reads the player's TileComp, so the player entity must already exist; the bed goes
            // under the player and its entity id is not used again.
            TileComp playerTile = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
            int bedEntity = EntityTemplates.createBed(entityManager, playerTile.x, playerTile.y, resourceManager);
        }

        // Enemies
        if (verbose) System.out.println("Creating enemies...");

        // Endless levels scale linearly: level 3 gets 3 * 5 + 40 = 55 enemies. Story levels use
        // the table in getNumEnemies, which gives exactly one enemy on levels 10, 20, 30, 40 and
        // 50.
        int numEnemies = 0;
        if (gameScreen.isEndless) {
            numEnemies = levelManager.getLevelNum() * 5 + 40;
        } else {
            numEnemies = getNumEnemies(levelManager.getLevelNum());
        }
        // Each entry holds an enemy entity id. Later steps use this array to hand out key cards,
        // quest notes and event items, and on a story boss level its only entry, index 0, is the
        // boss that createRandomEnemy builds there.
        int[] enemyEntities = new int[numEnemies];
        for (int i = 0; i < enemyEntities.length; i++) {
            enemyEntities[i] = createRandomEnemy(entityManager, levelManager, resourceManager, gameScreen.isEndless);
        }

        // Bosses (levels 10, 20, 30, 40, 50)
        if (levelManager.getLevelNum() > 0 && levelManager.getLevelNum() % 10 == 0 && !gameScreen.isEndless) {
            // One row is allocated because makeLockedDoor writes the door it makes into row 0 of
            // this array.
            levelManager.setLockedDoorCoords(new int[1][2]);
            boolean success;

            // Locked door
            success = makeLockedDoor(entityManager, levelManager, 0);
            // Without a lockable room the boss level cannot be built, so setup stops at once with
            // false.
            if (!success) return false;

            // Key card, without extra items in the locked room
            success = addKeyCard(entityManager, levelManager, resourceManager, enemyEntities, false);
            // enemyEntities holds only the boss here, so the boss is the only possible key card
            // holder; false as the last argument leaves the locked area without extra loot.
            if (!success) return false;

            // Final boss level: instead of moving the stairs up into the locked area, the stairs
            // are removed and the mainframe takes their place there.
            if (levelManager.getLevelNum() >= 50 && !gameScreen.isEndless) {
                // Final boss - remove the stairs up and place the mainframe in the locked area
                levelManager.getGrid()[levelManager.getStairsUpCoords()[1]][levelManager.getStairsUpCoords()[0]] = LevelTile.FLOOR;
                // With its tile turned back to floor, the stairs up are marked absent by the
                // coordinates (-1, -1).
                levelManager.getStairsUpCoords()[0] = -1;
                levelManager.getStairsUpCoords()[1] = -1;

                // The check below tests the 2 by 2 block that has this point as its top-left
                // corner, covering x and x + 1 by y and y + 1.
                int[] mainframeCoords = LevelAnalyzer.getRandomRoomPointLocked(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
                int mx = mainframeCoords[0];
                int my = mainframeCoords[1];
                // Each of the four cells must pass isValidRandomTileNoBarrel; a single failure
                // ends setup with false rather than drawing another point.
                success =
                    LevelAnalyzer.isValidRandomTileNoBarrel(levelManager.getGrid()[my][mx], mx, my, entityManager) &&
                        LevelAnalyzer.isValidRandomTileNoBarrel(levelManager.getGrid()[my+1][mx], mx, my+1, entityManager) &&
                        LevelAnalyzer.isValidRandomTileNoBarrel(levelManager.getGrid()[my][mx+1], mx+1, my, entityManager) &&
                        LevelAnalyzer.isValidRandomTileNoBarrel(levelManager.getGrid()[my+1][mx+1], mx+1, my+1, entityManager);
                if (!success) return false;


                // The coordinates are recorded on LevelManager together with creating the entity,
                // as createMainframe does for quest mainframes.
                levelManager.setMainframeCoords(mainframeCoords);
                EntityTemplates.createMainframe(entityManager, mainframeCoords[0], mainframeCoords[1], resourceManager);
            } else {
                // Normal boss - move the stairs up into the locked area
                int[] newStairsUp = LevelAnalyzer.getRandomRoomPointLocked(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
                // The old tile is reset to floor before the new one is written, so if the new
                // point equals the old one the tile still ends as STAIRS_UP.
                int oldX = levelManager.getStairsUpCoords()[0];
                int oldY = levelManager.getStairsUpCoords()[1];
                levelManager.getGrid()[oldY][oldX] = LevelTile.FLOOR;
                levelManager.getStairsUpCoords()[0] = newStairsUp[0];
                levelManager.getStairsUpCoords()[1] = newStairsUp[1];
                levelManager.getGrid()[newStairsUp[1]][newStairsUp[0]] = LevelTile.STAIRS_UP;


            }

            // Keep the boss out of the locked area and give it some items.
            boolean[][] filled = LevelAnalyzer.floodFill(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
            // The flood fill from the stairs down marks the area reachable from them. A boss
            // outside it is moved to a point from the not-locked finder, and both TileComp and
            // PositionComp are set, as everywhere entities are moved in this file.
            TileComp bossTile = entityManager.getComponent(enemyEntities[0], TileComp.class);
            if (!filled[bossTile.y][bossTile.x]) {
                int[] newBossCoords = LevelAnalyzer.getRandomRoomPointNotLocked(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
                bossTile.x = newBossCoords[0];
                bossTile.y = newBossCoords[1];
                PositionComp bossPosition = entityManager.getComponent(enemyEntities[0], PositionComp.class);
                bossPosition.x = newBossCoords[0];
                bossPosition.y = newBossCoords[1];
            }
            // The boss carries six random items. createRandomItem first places each at a random
            // room point, and giveItemToCombatEntity then hides it and adds it to the boss's held
            // entities.
            CombatComp bossCombat = entityManager.getComponent(enemyEntities[0], CombatComp.class);
            for (int i = 0; i < 6; i++) {
                int item = createRandomItem(entityManager, levelManager, resourceManager);
                giveItemToCombatEntity(entityManager, item, bossCombat);
            }
        }

        // Health / cognition / rejuvenation orbs (levels 1-49)
        if (verbose) System.out.println("Creating orbs...");
        // Level 0 gets no orbs, other story levels Constants.NUM_ORBS, and endless levels 12. Each
        // count yields one health and one cognition orb at separate points, and numOrbs / 5
        // rejuvenation orbs follow, so an endless level gets 24 orbs plus 12 / 5 = 2.
        int numOrbs = getNumOrbs(levelManager.getLevelNum());
        if (gameScreen.isEndless) numOrbs = 12;

        for (int i = 0; i < numOrbs; i++) {
            int[] coords = LevelAnalyzer.getRandomRoomPointNoItem(levelManager.getGrid(), entityManager);
            int orbEntity = EntityTemplates.createHealthOrb(entityManager, coords[0], coords[1], resourceManager);
            coords = LevelAnalyzer.getRandomRoomPointNoItem(levelManager.getGrid(), entityManager);
            orbEntity = EntityTemplates.createCognitionOrb(entityManager, coords[0], coords[1], resourceManager);
        }
        for (int i = 0; i < numOrbs / 5; i++) {
            int[] coords = LevelAnalyzer.getRandomRoomPointNoItem(levelManager.getGrid(), entityManager);
            int orbEntity = EntityTemplates.createRejuvinationOrb(entityManager, coords[0], coords[1], resourceManager);
        }

        // Other items (levels 1-49)
        if (verbose) System.out.println("Creating items...");
        // Story levels above 0 get a random count between Constants.ITEM_SPAWN_MIN and
        // ITEM_SPAWN_MAX, both included; endless levels get no loose items here.
        int numItems = getNumItems(levelManager.getLevelNum());
        if (gameScreen.isEndless) numItems = 0;
        for (int i = 0; i < numItems; i++) {
            createRandomItem(entityManager, levelManager, resourceManager);
        }

        // Starting loadout (level 0)
        if (levelManager.getLevelNum() == 0 && !gameScreen.isEndless) {
            // Every loadout item is created at the player's tile rather than added to any held
            // list. The two booleans of createWeapon follow the pattern in createRandomWeapon:
            // true, false for melee force, false, false for melee precision and false, true for
            // ranged.
            TileComp tileComp = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
            if (loadoutName.equals("Fighter")) {
                int weapon = EntityTemplates.createWeapon(entityManager, tileComp.x, tileComp.y, "cracked_baton", 0, true, false, resourceManager);
                int syringe1 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
                int syringe2 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
            } else if (loadoutName.equals("Assassin")) {
                int weapon = EntityTemplates.createWeapon(entityManager, tileComp.x, tileComp.y, "bent_knife", 0, false, false, resourceManager);
                int syringe1 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "dodge", resourceManager);
                int syringe2 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "dodge", resourceManager);
            } else if (loadoutName.equals("Marksman")) {
                int weapon = EntityTemplates.createWeapon(entityManager, tileComp.x, tileComp.y, "rusty_pistol", 0, false, true, resourceManager);
                int syringe1 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "damage", resourceManager);
                int syringe2 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "damage", resourceManager);
            } else if (loadoutName.equals("Tank")) {
                int armor = EntityTemplates.createArmor(entityManager, tileComp.x, tileComp.y, "rigid_vest", 0, resourceManager);
                int syringe1 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
                int syringe2 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
                int syringe3 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
                int syringe4 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
            } else if (loadoutName.equals("Tactician")) {
                // The Tactician gets two mines, two emitters and two grenades through the
                // overloads that take explicit coordinates, so none of them is sent to a random
                // room point.
                for (int i = 0; i < 2; i++) {
                    int mine = createRandomMine(entityManager, levelManager, resourceManager, tileComp.x, tileComp.y);
                }
                for (int i = 0; i < 2; i++) {
                    int emitter = createRandomEmitter(entityManager, levelManager, resourceManager, tileComp.x, tileComp.y);
                }
                for (int i = 0; i < 2; i++) {
                    int grenade = createRandomGrenade(entityManager, levelManager, resourceManager, tileComp.x, tileComp.y);
                }
            } else if (loadoutName.equals("Civilian")) {
                // A single post-it whose info text is overwritten right after creation.
                int itemEnt = EntityTemplates.createPostIt(entityManager, tileComp.x, tileComp.y, 0, resourceManager, false);
                InfoComp infoComp = entityManager.getComponent(itemEnt, InfoComp.class);
                infoComp.info =
                    "You are not cut out for this, civilian. " +
                    "Go back to sleep.";
            } else if (loadoutName.equals("Chemist")) {
                int vial1 = EntityTemplates.createVial(entityManager, tileComp.x, tileComp.y, "red", resourceManager);
                int vial2 = EntityTemplates.createVial(entityManager, tileComp.x, tileComp.y, "blue", resourceManager);
                int vial3 = EntityTemplates.createVial(entityManager, tileComp.x, tileComp.y, "green", resourceManager);
                int vial4 = EntityTemplates.createVial(entityManager, tileComp.x, tileComp.y, "yellow", resourceManager);
                int syringe1 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "speed", resourceManager);
                int syringe2 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "damage", resourceManager);
                int syringe3 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "absorption", resourceManager);
                int syringe4 = EntityTemplates.createSyringe(entityManager, tileComp.x, tileComp.y, "dodge", resourceManager);
            } else {
                // An unknown name only prints an error. No items are made and setup continues, so
                // the return value stays true if the remaining steps succeed.
                System.err.println("Error - unimplemented loadout: " + loadoutName);
            }
        }

        // Ability chips
        if (verbose) System.out.println("Creating ability chips...");
        // At most one ability chip per level: getNumAbilities returns 1 when this level appears
        // among the first five abilityLevels entries.
        int numAbilities = getNumAbilities(levelManager.getLevelNum(), abilityLevels);
        for (int i = 0; i < numAbilities; i++) {
            createRandomAbility(gameScreen, entityManager, levelManager, resourceManager);
        }

        // Barrels (levels 0-49)
        if (verbose) System.out.println("Creating barrels...");
        // Level 0 gets 5 barrels and other levels Constants.NUM_BARRELS; endless mode doubles
        // either count.
        int numBarrels = getNumBarrels(levelManager.getLevelNum());
        if (gameScreen.isEndless) numBarrels *= 2;

        // The barrel ids are kept because the special_syringes quest in createQuestEntities hides
        // syringes inside randomly chosen barrels.
        int[] barrelEntities = new int[numBarrels];
        for (int i = 0; i < barrelEntities.length; i++) {
            // Barrels use the finder that is given both entityManager and levelManager and, by its
            // name, avoids tiles with items and the stairs.
            int[] coords = LevelAnalyzer.getRandomRoomPointNoItemNoStairs(levelManager.getGrid(), entityManager, levelManager);
            barrelEntities[i] = EntityTemplates.createBarrel(entityManager, coords[0], coords[1], levelManager.getLevelNum(), resourceManager);
        }

        // Workbench
        if (verbose) System.out.println("Creating workbenches...");
        // Workbenches appear on the listed levels or on every fifth endless level, which includes
        // endless level 0 because 0 % 5 == 0.
        if (isWorkbenchLevel(levelManager.getLevelNum(), workbenchLevels) || (levelManager.isEndless && levelManager.getLevelNum() % 5 == 0)) {
            int benchEntity = createWorkbench(entityManager, levelManager, resourceManager);
        }

        // Key cards + locked rooms (levels 1-49)
        if (levelManager.getLevelNum() > 0) {
            // Runs on every level above 0, endless ones included. On multiples of ten the random
            // count below is 0, so there doors come only from a pending count or a quest.
            if (verbose) System.out.println("Creating locked rooms...");
            // Make up to 2 locked rooms.
            boolean success;
            int numLockedDoors;
            // A pending count above -1 is reused as is. setupLevel stores a count below before
            // placing any door and clears it only after all doors and key cards succeed.
            if (gameScreen.getPendingLockedDoors() > -1) {
                numLockedDoors = gameScreen.getPendingLockedDoors();

                if (verbose) System.out.println("    " + numLockedDoors + " from pending");
            } else {
                // Multiples of ten get no random locked rooms.
                if (levelManager.getLevelNum() % 10 == 0) {
                    numLockedDoors = 0;
                } else {
                    // MathUtils.random(int, int) includes both ends, giving -1, 0, 1 or 2 with
                    // equal chance. Clamping -1 to 0 makes no locked room a 2 in 4 chance and one
                    // or two rooms 1 in 4 each.
                    numLockedDoors = MathUtils.random(-1, 2);
                    if (numLockedDoors < 0) numLockedDoors = 0;
                }

                // Check for a quest requiring a room to be locked on its primary objective level
                QuestComp questComp = null;
                // Quest slots are indexed by levelNum / 10, so levels 20-29 use slot 2; levels 50
                // and above skip the lookup and keep questComp null.
                if (levelManager.getLevelNum() / 10 < 5) {
                    questComp = gameScreen.getQuestComps()[levelManager.getLevelNum() / 10];
                }
                // A quest whose primary objective is this level and that sets lockedOnPrimary
                // forces at least one locked room: a random 0 becomes 1, while 2 stays 2.
                if (questComp != null && questComp.primaryObjectiveLevel == levelManager.getLevelNum() && questComp.lockedOnPrimary) {
                    numLockedDoors = Math.max(1, numLockedDoors);
                }

                // Stored before any door is made, so a failure below leaves this count pending for
                // the next call.
                gameScreen.setPendingLockedDoors(numLockedDoors);
                if (verbose) System.out.println("    " + numLockedDoors + " from new");
            }

            // The coordinate array is sized to the door count so makeLockedDoor can write door i
            // into row i.
            levelManager.setLockedDoorCoords(new int[numLockedDoors][2]);

            // All doors are locked before any key card is handed out, so each addKeyCard flood
            // fill runs on the grid with every locked door already in place.
            for (int i = 0; i < numLockedDoors; i++) {
                // Locked door
                success = makeLockedDoor(entityManager, levelManager, i);
                if (!success) return false;
            }
            // Each card goes to a different main-area enemy because enemies that already hold one
            // are skipped; setup fails once no eligible enemy is left.
            for (int i = 0; i < numLockedDoors; i++) {
                // Key card
                success = addKeyCard(entityManager, levelManager, resourceManager, enemyEntities);
                if (!success) return false;
            }
            // Cleared only after every door and key card succeeded, so the next level rolls a
            // fresh count.
            gameScreen.setPendingLockedDoors(-1);
        }

        // Quests
        if (verbose) System.out.println("Creating quests...");
        // On a quest level the notes entity is created, its QuestComp goes into the slot for this
        // tier (levelNum / 10), and the notes are hidden in a random enemy. That pick assumes
        // enemyEntities is not empty, and createQuestEntities below looks up its quest by the same
        // slot index.
        if (isQuestLevel(levelManager.getLevelNum(), questLevels)) {
            int notesEnt = createNotes(gameScreen, entityManager, levelManager, resourceManager);

            QuestComp questComp = entityManager.getComponent(notesEnt, QuestComp.class);
            gameScreen.getQuestComps()[levelManager.getLevelNum() / 10] = questComp;

            int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
            CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
            giveItemToCombatEntity(entityManager, notesEnt, combatComp);
        }

        // Quest-related entities (levels specific to the quest)
        if (verbose) System.out.println("Creating quest entities...");
        // Places the objectives of this tier's quest, if any; false comes from a failed
        // atomic-mine or high-power-emitter placement.
        boolean success = createQuestEntities(gameScreen, entityManager, levelManager, resourceManager, gameScreen.getUserInterface(), questComps, enemyEntities, barrelEntities);
        if (!success) return false;

        // Event (pending, or by chance on non-boss levels)
        if (verbose) System.out.println("Creating event...");
        // A pending event is replayed as is. Otherwise levels that are not multiples of ten roll
        // Constants.EVENT_CHANCE and pick one of the eight events 0-7. That number is stored as
        // pending before the event is built, so a failure keeps it for the next call and success
        // clears it.
        int eventNum = -1;
        if (gameScreen.getPendingEvent() > -1) {
            eventNum = gameScreen.getPendingEvent();
        } else if (levelManager.getLevelNum() % 10 > 0 && MathUtils.random() < Constants.EVENT_CHANCE) { // 15% chance
            eventNum = MathUtils.random(0, 7);
            gameScreen.setPendingEvent(eventNum);
        }
        if (gameScreen.getPendingEvent() > -1) {
            success = createEvent(eventNum, entityManager, levelManager, resourceManager, enemyEntities);
            if (!success) return false;
            gameScreen.setPendingEvent(-1);
        }

        // Mind transfer device
        if (levelManager.getLevelNum() == gameScreen.getMindTransferDeviceLevel()) {
            // The mind transfer device goes on its chosen level at a plain random room point,
            // without the item or stairs checks used for barrels.
            int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
            EntityTemplates.createMindTransferDevice(entityManager, coords[0], coords[1], resourceManager);
        }

        if (verbose) System.out.println("Done.");
        return true;
    }

    /**
     * Enemy table for story levels. Level 0 gives 0, multiples of ten the single boss, levels 1-2
     * give 6, 3-5 give 13, 6-9 give 20, and later levels give 20 plus the last digit: level 27
     * gives 27 and level 31 gives 21. The initial 6 is overwritten on every path.
     */
    public static int getNumEnemies(int levelNum) {
        int numEnemies = 6;
        if (levelNum == 0) numEnemies = 0;
        else if (levelNum % 10 == 0) numEnemies = 1;
        else if (levelNum < 10) {
            if (levelNum < 3) numEnemies = 6;
            else if (levelNum < 6) numEnemies = 13; else numEnemies = 20;
        } else {
            numEnemies = 20 + levelNum % 10;
        }
        return numEnemies;
    }
    /**
     * Level 0 has no orbs; every other level has Constants.NUM_ORBS of each paired kind.
     */
    public static int getNumOrbs(int levelNum) {
        return (levelNum == 0 ? 0 : Constants.NUM_ORBS);
    }
    /**
     * Random count with both ends included; always 0 on level 0.
     */
    public static int getNumItems(int levelNum) {
        return (levelNum == 0 ? 0 : MathUtils.random(Constants.ITEM_SPAWN_MIN, Constants.ITEM_SPAWN_MAX));
    }
    /**
     * Level 0 always gets 5 barrels; other levels use the constant.
     */
    public static int getNumBarrels(int levelNum) {
        return (levelNum == 0 ? 5 : Constants.NUM_BARRELS);
    }
    /**
     * Compares against exactly indices 0-4, so abilityLevels needs at least five entries; several
     * matching entries still give only 1.
     */
    public static int getNumAbilities(int levelNum, int[] abilityLevels) {
        if (abilityLevels[0] == levelNum || abilityLevels[1] == levelNum ||
                abilityLevels[2] == levelNum || abilityLevels[3] == levelNum || abilityLevels[4] == levelNum)
            return 1;
        else
            return 0;
    }
    /**
     * True when the level appears among the first five workbench levels; the array needs at least
     * five entries.
     */
    public static boolean isWorkbenchLevel(int levelNum, int[] workbenchLevels) {
        return workbenchLevels[0] == levelNum || workbenchLevels[1] == levelNum || workbenchLevels[2] == levelNum ||
                workbenchLevels[3] == levelNum || workbenchLevels[4] == levelNum;
    }
    /**
     * Same test for quest levels; on a match setupLevel stores the quest in slot levelNum / 10.
     */
    public static boolean isQuestLevel(int levelNum, int[] questLevels) {
        return questLevels[0] == levelNum || questLevels[1] == levelNum || questLevels[2] == levelNum ||
                questLevels[3] == levelNum || questLevels[4] == levelNum;
    }

    // Returns an enemy entity
    public static int createRandomEnemy(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, boolean isEndless) {
        // Spawns anywhere a room point allows. The out-of-vision check is off, so minDist and the
        // player id 0 are never read.
        return createRandomEnemy(entityManager, levelManager, resourceManager, false, 0, 0, isEndless);
    }

    // Returns an enemy entity
    public static int createRandomEnemy(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager,
                                        boolean outOfVision, int minDist, int playerEntity, boolean isEndless) {
        // Picks a spawn point, then the enemy type from the level number. With outOfVision set, it
        // draws points until one is not visible on the current turn, is not a no-spawn tile, and
        // lies at least minDist tiles from the player by straight-line distance.
        int[] coords;
        if (outOfVision) {
            TileComp playerTile = entityManager.getComponent(playerEntity, TileComp.class);
            do {
                // Forbid spawning in view of the player, on no-spawn tiles, or too close to the player
                coords = LevelAnalyzer.getRandomRoomPointNoStairs(levelManager.getGrid(), levelManager);
            } while (levelManager.isCurrVisible(coords[0], coords[1], TurnSystem.turn) ||
                     levelManager.isNoSpawn(coords[0], coords[1]) ||
                     new Vector2(coords[0], coords[1]).dst(playerTile.x, playerTile.y) < minDist);
        } else {
            coords = LevelAnalyzer.getRandomRoomPointNoStairs(levelManager.getGrid(), levelManager);
        }

        int enemyEntity;
        // In endless mode the type comes from a random story level 0-49, while the real level
        // number still goes to createEnemy as its last argument. A draw of 10, 20, 30 or 40 takes
        // the boss branch below, so endless levels can contain bosses.
        int levelNum = levelManager.getLevelNum();
        if (isEndless) {
            levelNum = MathUtils.random(0, 49);
        }

        // Enemy tiers:
        // 0: levels 1-10
        // 1: levels 11-20
        // 2: levels 21-30
        // 3: levels 31-40
        // 4: levels 41-50
        int tier = (levelNum - 1) / 10; // tier of the overall level (e.g. boss)

        // The tier above comes from the level used: (levelNum - 1) / 10 maps 1-10 to 0, 11-20 to 1
        // and 41-50 to 4. Level 0 gives -1 / 10, which Java truncates to 0.
        boolean ranged;
        // Constants.RANGED_PERCENT sets the ranged chance. Tough enemies pass the flag on, regular
        // ones choose the ranged or melee name list by it, and bosses are always created
        // non-ranged.
        if (MathUtils.random() < Constants.RANGED_PERCENT) ranged = true; else ranged = false;

        boolean tough;
        // Tough chance grows with the last digit as (levelNum % 10) / 10f, so it is 0.7 on level
        // 27 and 0 on levels ending in 0; the modulo runs on ints before the float division.
        if (MathUtils.random() < levelNum % 10 / 10f) tough = true; else tough = false;

        // Tough enemies may also be fast or armored, more likely late in each set of ten levels.
        int advancedLevel = Math.max(0, levelNum % 10 - 4);
        // advancedLevel counts the last digit above 4, so levels ending 0-4 give 0, level 27 gives
        // 3 / 5 = 0.6, and level 29 reaches 1.0.
        float advancedLevelPercent = advancedLevel / 5f;

        boolean fast;
        // Fast and armored are rolled only for tough enemies, each at its Constants maximum scaled
        // by advancedLevelPercent, such as FAST_PERCENT_MAX * 0.6 on level 27. Regular enemies,
        // and bosses, whose level ends in 0, always pass false for both.
        if (tough && MathUtils.random() < Constants.FAST_PERCENT_MAX * advancedLevelPercent) fast = true; else fast = false;

        boolean armored;
        if (tough && MathUtils.random() < Constants.ARMORED_PERCENT_MAX * advancedLevelPercent) armored = true; else armored = false;

        // Create the enemy! Strings denote names, stored in Constants.java
        if (levelNum % 10 == 0 && levelNum > 0) {
            // Boss names come from Constants.enemyBossStrings by tier, so level 10 uses index 0
            // and level 50 index 4; after creation the boss is flagged through CombatComp.isBoss.
            enemyEntity = EntityTemplates.createEnemy(entityManager, coords[0], coords[1], Constants.enemyBossStrings[tier], false, fast, armored, tier, resourceManager, isEndless, levelManager.getLevelNum());
            CombatComp combatComp = entityManager.getComponent(enemyEntity, CombatComp.class);
            combatComp.isBoss = true;
        } else {
            if (tough) {
                // Tough enemies use the tough name list and keep the rolled ranged flag; regular
                // enemies choose the ranged or melee list by that flag.
                enemyEntity = EntityTemplates.createEnemy(entityManager, coords[0], coords[1], Constants.enemyToughStrings[tier], ranged, fast, armored, tier, resourceManager, isEndless, levelManager.getLevelNum());
            } else {
                if (ranged) {
                    enemyEntity = EntityTemplates.createEnemy(entityManager, coords[0], coords[1], Constants.enemyRangedStrings[tier], true, fast, armored, tier, resourceManager, isEndless, levelManager.getLevelNum());
                } else {
                    enemyEntity = EntityTemplates.createEnemy(entityManager, coords[0], coords[1], Constants.enemyMeleeStrings[tier], false, fast, armored, tier, resourceManager, isEndless, levelManager.getLevelNum());
                }
            }
        }
        return enemyEntity;
    }

    // Returns an item entity
    public static int createRandomItem(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Uses the current level as the item level.
        return createRandomItem(entityManager, levelManager, resourceManager, levelManager.getLevelNum());
    }

    // Returns an item entity
    // Item level is provided as an argument for level offsets
    public static int createRandomItem(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int itemLevel) {
        // Drop chance for each item:
        // Gear:            12.5%
        // Gloves:          0.17%
        // Boots:           0.17%
        // Build materials: 33.3%
        // Other:           53.86%
        int itemEntity = -1;
        // One uniform draw picks the category through cumulative thresholds, so their order
        // matters. Below ITEM_PERCENT_GEAR gives gear, then up to 0.1267 gloves, 0.1284 boots and
        // 0.4614 build materials, with the rest regular items; a draw of 0.3 yields a build
        // material. Only gear uses itemLevel; the others read the level from levelManager or
        // ignore it.
        float randNum = MathUtils.random();
        if (randNum < Constants.ITEM_PERCENT_GEAR) {
            itemEntity = createRandomGear(entityManager, levelManager, resourceManager, itemLevel);
        } else if (randNum < 0.1267f) {
            itemEntity = createRandomGlove(entityManager, levelManager, resourceManager);
        } else if (randNum < 0.1284f) {
            itemEntity = createRandomBoot(entityManager, levelManager, resourceManager);
        } else if (randNum < 0.4614f) {
            itemEntity = createRandomBuildMaterial(entityManager, levelManager, resourceManager);
        } else {
            // Pick nongear
            itemEntity = createRandomRegular(entityManager, levelManager, resourceManager);
        }
        return itemEntity;
    }

    public static int createRandomItemAt(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int itemLevel, int x, int y) {
        // Endless mode forces item level 50. The item is first created at a random room point and
        // then moved by setting both TileComp and PositionComp to (x, y); repeated calls with one
        // point stack items on a single tile.
        int item = createRandomItem(entityManager, levelManager, resourceManager, levelManager.isEndless ? 50 : itemLevel);
        TileComp tileComp = entityManager.getComponent(item, TileComp.class);
        PositionComp positionComp = entityManager.getComponent(item, PositionComp.class);
        tileComp.x = x;
        tileComp.y = y;
        positionComp.x = x;
        positionComp.y = y;
        return item;
    }

    // Returns a gear entity
    public static int createRandomGear(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int itemLevel) {
        // Constants.GEAR_PERCENT_WEAPON splits weapons from armor; itemLevel is passed on to the
        // tier formula of each.
        if (MathUtils.random() < Constants.GEAR_PERCENT_WEAPON) { // 70% for weapon
            return createRandomWeapon(entityManager, levelManager, resourceManager, itemLevel);
        } else { // 30% for armor
            return createRandomArmor(entityManager, levelManager, resourceManager, itemLevel);
        }
    }

    // Returns a nongear entity
    public static int createRandomRegular(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // MathUtils.random(4) includes 4, giving five equally likely kinds 0-4.
        int num = MathUtils.random(4); // 1 in 5 each
        int entity;
        switch (num) {
            case 0:
                entity = createRandomMine(entityManager, levelManager, resourceManager);
                break;
            case 1:
                entity = createRandomEmitter(entityManager, levelManager, resourceManager);
                break;
            case 2:
                entity = createRandomVial(entityManager, levelManager, resourceManager);
                break;
            case 3:
                entity = createRandomSyringe(entityManager, levelManager, resourceManager);
                break;
            case 4:
                entity = createRandomGrenade(entityManager, levelManager, resourceManager);
                break;
            default:
                System.err.println("Unimplemented nongear type " + num);
                entity = -1;
        }
        return entity;
    }

    // Returns a weapon entity
    public static int createRandomWeapon(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int itemLevel) {
        // Weapon tier is the item level plus a random offset of -5 to 5, divided by 5 with
        // truncation toward zero, plus 1. Item level 12 gives 7-17, hence tier 2-4. On level 0,
        // offsets -4 to 4 give tier 1, -5 gives tier 0 and 5 gives tier 2, so the Weapons lookups
        // receive tiers from 0 upward.
        int tier = (MathUtils.random(-5, 5) + itemLevel) / 5 + 1;
        // Upgrade odds: 70% none, 20% +1, 7% +2 and 3% +3.
        float upChance = MathUtils.random();
        int upgrade;
        if (upChance < 0.7f) upgrade = 0;
        else if (upChance < 0.9f) upgrade = 1;
        else if (upChance < 0.97) upgrade = 2;
        else upgrade = 3;

        // The weapon is placed at a random room point; callers that hide it or move it afterwards
        // overwrite that position.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());

        // Equal chance of melee force, melee precision, or ranged.
        int type = MathUtils.random(0, 2);
        // One of three equally likely kinds. The two booleans passed to createWeapon are (true,
        // false) for melee force, (false, false) for melee precision and (false, true) for ranged.
        return (type == 0 ? // Melee force
                    EntityTemplates.createWeapon(entityManager, coords[0], coords[1], Weapons.getMeleeForceString(tier), upgrade, true, false, resourceManager) :
                    (type == 1 ? // Melee precision
                        EntityTemplates.createWeapon(entityManager, coords[0], coords[1], Weapons.getMeleePrecisionString(tier), upgrade, false, false, resourceManager) :
                        // Ranged
                        EntityTemplates.createWeapon(entityManager, coords[0], coords[1], Weapons.getRangedString(tier), upgrade, false, true, resourceManager)));
    }

    // Returns an armor entity
    public static int createRandomArmor(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int itemLevel) {
        // Armor tiers rise half as fast as weapon tiers because of the division by 10. Item level
        // 12 gives 7-17, hence tier 1-2, and item level 50 gives 45-55, hence tier 5-6. Upgrades
        // use the same odds as weapons.
        int tier = (MathUtils.random(-5, 5) + itemLevel) / 10 + 1;
        float upChance = MathUtils.random();
        int upgrade;
        if (upChance < 0.7f) upgrade = 0;
        else if (upChance < 0.9f) upgrade = 1;
        else if (upChance < 0.97) upgrade = 2;
        else upgrade = 3;

        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return EntityTemplates.createArmor(entityManager, coords[0], coords[1], Armors.getArmorString(tier), upgrade, resourceManager);
    }

    // Returns a gloves entity
    public static int createRandomGlove(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Gloves ignore the level: each of the five names has a 1 in 5 chance.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        int num = MathUtils.random(0, 4);
        String name;
        switch (num) {
            case 0:
                name = "glove_of_double_strike";
                break;
            case 1:
                name = "glove_of_rebound";
                break;
            case 2:
                name = "glove_of_quickness";
                break;
            case 3:
                name = "glove_of_leech";
                break;
            case 4:
                name = "glove_of_mind_reading";
                break;
            default:
                System.err.println("Unimplemented glove type " + num);
                return -1;
        }
        return EntityTemplates.createGlove(entityManager, coords[0], coords[1], name, resourceManager);
    }

    // Returns a boots entity
    public static int createRandomBoot(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Boots take no level or name, only a random room point.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return EntityTemplates.createBoot(entityManager, coords[0], coords[1], resourceManager);
    }

    /**
     * Draws 0-22 inclusive, 23 names with equal odds; 22 lands in the default branch.
     */
    public static String getRandomAbilityName() {
        String abilityName;
        int num = MathUtils.random(0, 22);
        switch (num) {
            case 0:
                abilityName = "adaptive_skin";
                break;
            case 1:
                abilityName = "bend_light";
                break;
            case 2:
                abilityName = "chemical_immunity";
                break;
            case 3:
                abilityName = "error_correction";
                break;
            case 4:
                abilityName = "hack";
                break;
            case 5:
                abilityName = "heat_shield";
                break;
            case 6:
                abilityName = "light_feet";
                break;
            case 7:
                abilityName = "light_speed";
                break;
            case 8:
                abilityName = "machine_learning";
                break;
            case 9:
                abilityName = "meditate";
                break;
            case 10:
                abilityName = "momentum";
                break;
            case 11:
                abilityName = "noise_cancellation";
                break;
            case 12:
                abilityName = "optimization";
                break;
            case 13:
                abilityName = "overclock";
                break;
            case 14:
                abilityName = "overheat";
                break;
            case 15:
                abilityName = "perpetual_motion";
                break;
            case 16:
                abilityName = "pipeline";
                break;
            case 17:
                abilityName = "placebo";
                break;
            case 18:
                abilityName = "radar";
                break;
            case 19:
                abilityName = "rewire";
                break;
            case 20:
                abilityName = "superposition";
                break;
            case 21:
                abilityName = "supersonic";
                break;
            default:
                abilityName = "wormhole";
                break;
        }
        return abilityName;
    }

    // Returns an ability chip entity
    public static int createRandomAbility(GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Places one ability chip whose name differs from those recorded for lower tiers. tier is
        // getTier minus 1, so levels 0-9 use slot 0, 10-19 slot 1, and 40 and above slot 4, which
        // means usedAbilities needs five slots. Only slots below tier are compared, and the chosen
        // name then replaces whatever slot tier held.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        String name = "";
        int tier = getTier(levelManager.getLevelNum()) - 1;

        // Avoid repeating an ability already used on an earlier tier.
        boolean done = false;
        // Redraws until no lower slot matches; with 23 names and at most four excluded, each draw
        // succeeds with probability at least 19 in 23.
        while(!done) {
            name = getRandomAbilityName();
            done = true; // reset
            for (int i = 0; i < tier; i++) {
                if (gameScreen.getUsedAbilities()[i] != null && gameScreen.getUsedAbilities()[i].equals(name)) {
                    done = false;
                }
            }
        }
        gameScreen.getUsedAbilities()[tier] = name;

        return EntityTemplates.createAbility(entityManager, coords[0], coords[1], name, resourceManager);
    }

    // Returns a mine entity
    public static int createRandomMine(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Mines take the level's tier (1-5 from getTier) and one of three trigger kinds with equal
        // odds; this overload places the mine at a random room point.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        int num = MathUtils.random(0, 2);
        String name;
        switch (num) {
            case 0:
                name = "proximity";
                break;
            case 1:
                name = "remote";
                break;
            case 2:
                name = "timed";
                break;
            default:
                System.err.println("Unimplemented mine type " + num);
                return -1;
        }
        return EntityTemplates.createMine(entityManager, coords[0], coords[1], name, getTier(levelManager.getLevelNum()), resourceManager);
    }

    // Returns a mine entity, given specific coordinates
    public static int createRandomMine(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int x, int y) {
        // Same choice as the overload above, but at the given coordinates, as used for the
        // Tactician loadout.
        int num = MathUtils.random(0, 2);
        String name;
        switch (num) {
            case 0:
                name = "proximity";
                break;
            case 1:
                name = "remote";
                break;
            case 2:
                name = "timed";
                break;
            default:
                System.err.println("Unimplemented mine type " + num);
                return -1;
        }
        return EntityTemplates.createMine(entityManager, x, y, name, getTier(levelManager.getLevelNum()), resourceManager);
    }

    // Returns an emitter entity
    public static int createRandomEmitter(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Five emitter kinds with equal odds at a random room point; emitters take no tier.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        int num = MathUtils.random(0, 4);
        String name;
        switch (num) {
            case 0:
                name = "repelling";
                break;
            case 1:
                name = "attracting";
                break;
            case 2:
                name = "confusing";
                break;
            case 3:
                name = "stunning";
                break;
            case 4:
                name = "painful";
                break;
            default:
                System.err.println("Unimplemented emitter type " + num);
                return -1;
        }
        return EntityTemplates.createEmitter(entityManager, coords[0], coords[1], name, resourceManager);
    }

    // Returns an emitter entity, given specific coordinates
    public static int createRandomEmitter(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int x, int y) {
        // Same five kinds at the given coordinates.
        int num = MathUtils.random(0, 4);
        String name;
        switch (num) {
            case 0:
                name = "repelling";
                break;
            case 1:
                name = "attracting";
                break;
            case 2:
                name = "confusing";
                break;
            case 3:
                name = "stunning";
                break;
            case 4:
                name = "painful";
                break;
            default:
                System.err.println("Unimplemented emitter type " + num);
                return -1;
        }
        return EntityTemplates.createEmitter(entityManager, x, y, name, resourceManager);
    }

    // Returns a vial entity
    public static int createRandomVial(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Four vial colors with equal odds at a random room point.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        int num = MathUtils.random(0, 3);
        String name;
        switch (num) {
            case 0:
                name = "red";
                break;
            case 1:
                name = "green";
                break;
            case 2:
                name = "blue";
                break;
            case 3:
                name = "yellow";
                break;
            default:
                System.err.println("Unimplemented emitter type " + num);
                return -1;
        }
        return EntityTemplates.createVial(entityManager, coords[0], coords[1], name, resourceManager);
    }

    // Returns a grenade entity
    public static int createRandomGrenade(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Draws a random room point and delegates to the coordinate overload.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return createRandomGrenade(entityManager, levelManager, resourceManager, coords[0], coords[1]);
    }
    
    public static int createRandomGrenade(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int x, int y) {
        int grenade;
        // Smoke and flash grenades each have a 1 in 2 chance.
        int num = MathUtils.random(0, 1);
        switch (num) {
            case 0:
                grenade = EntityTemplates.createSmokeGrenade(entityManager, x, y, resourceManager);
                break;
            default:
                grenade = EntityTemplates.createFlashGrenade(entityManager, x, y, resourceManager);
                break;
        }
        return grenade;
    }

    // Returns a build material entity
    public static int createRandomBuildMaterial(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        int tier;
        // Build materials apply their own offset of -5 to 5 before getTier, so level 28 becomes
        // 23-33, hence tier 3 or 4. Near level 0 negative values give tier 1, because -3 / 10
        // truncates to 0.
        int itemLevel = levelManager.getLevelNum() + MathUtils.random(-5, 5);
        String name;

        // this tier is more indicative of the tier we're generating, not the level
        tier = getTier(itemLevel);

        // Tiers 1-2 give steel sheets or spare parts, and tier 3 radiation absorbers or EM
        // receptors. Tier 4 gives one of four materials, adding subatomic bonding and quantum
        // tunnelers, and tier 5 only those last two. getTier caps at 5, so the final else covers
        // every remaining case.
        if (tier <= 2) {
            if (MathUtils.random(1) == 0) {
                name = "steel_sheets";
            } else {
                name = "spare_parts";
            }
        } else if (tier == 3) {
            int num = MathUtils.random(0, 1);
            if (num == 0) {
                name = "radiation_absorber";
            } else {
                name = "EM_receptor";
            }
        } else if (tier == 4) {
            int num = MathUtils.random(0, 3);
            if (num == 0) {
                name = "radiation_absorber";
            } else if (num == 1) {
                name = "EM_receptor";
            } else if (num == 2) {
                name = "subatomic_bonding";
            } else {
                name = "quantum_tunneler";
            }
        } else { // tier == 5
            int num = MathUtils.random(0, 1);
            if (num == 0) {
                name = "subatomic_bonding";
            } else {
                name = "quantum_tunneler";
            }
        }

        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return EntityTemplates.createBuildMaterial(entityManager, coords[0], coords[1], name, 1, resourceManager);
    }

    // Returns a workbench entity
    public static int createWorkbench(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Workbench coordinates are recorded on LevelManager alongside creating the entity, using
        // the point finder dedicated to workbenches.
        int[] coords = LevelAnalyzer.getRandomRoomPointWorkbench(levelManager.getGrid(), entityManager);
        levelManager.setWorkbenchCoords(coords);
        return EntityTemplates.createWorkbench(entityManager, coords[0], coords[1], resourceManager);
    }

    // Returns a mainframe entity
    public static int createMainframe(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Quest mainframes reuse the workbench point finder; the final-boss mainframe in
        // setupLevel uses its own locked-area placement instead.
        int[] coords = LevelAnalyzer.getRandomRoomPointWorkbench(levelManager.getGrid(), entityManager);
        levelManager.setMainframeCoords(coords);
        return EntityTemplates.createMainframe(entityManager, coords[0], coords[1], resourceManager);
    }

    // Returns a safe entity
    public static int createSafe(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Put the safe in a locked room
        int[] coords = LevelAnalyzer.getRandomRoomPointLocked(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
        // The safe point comes from the locked-area finder seeded at the stairs down, and its
        // coordinates are recorded on LevelManager.
        levelManager.setSafeCoords(coords);
        return EntityTemplates.createSafe(entityManager, coords[0], coords[1], resourceManager);
    }

    /// Returns if successful
    public static boolean makeLockedDoor(EntityManager entityManager, LevelManager levelManager, int num) {
        // Asks LevelAnalyzer for a room that can be locked. On success the room's door tile
        // becomes DOOR_LOCKED and its coordinates go into row num of the locked-door array, which
        // must already have more than num rows. A null room returns false with nothing changed.
        RoomInfo roomInfo = LevelAnalyzer.findLockedRoom(levelManager, entityManager);
        if (roomInfo != null) {
            levelManager.getGrid()[roomInfo.doorCoords[1]][roomInfo.doorCoords[0]] = LevelTile.DOOR_LOCKED;
            levelManager.getLockedDoorCoords()[num][0] = roomInfo.doorCoords[0];
            levelManager.getLockedDoorCoords()[num][1] = roomInfo.doorCoords[1];
            return true;
        } else {
            return false;
        }
    }

    /// Returns if successful
    public static boolean addKeyCard(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int[] enemyEntities) {
        // Default form that also fills the locked area with loot.
        return addKeyCard(entityManager, levelManager, resourceManager, enemyEntities, true);
    }
    /// Returns if successful
    // Adds a key card if possible. Adds items to the locked room if specified
    public static boolean addKeyCard(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int[] enemyEntities, boolean addItems) {
        // Give a key card to the first enemy in the main area that has none yet
        boolean success = false;
        // The key card goes to the first enemy in array order that stands on a tile flood-filled
        // from the stairs down and holds none yet. The same fill later defines the locked tiles,
        // so it is computed once after all doors are set.
        boolean[][] filled = LevelAnalyzer.floodFill(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);
        for (int enemy : enemyEntities) {
            TileComp tileComp = entityManager.getComponent(enemy, TileComp.class);
            if (filled[tileComp.y][tileComp.x]) {
                CombatComp combatComp = entityManager.getComponent(enemy, CombatComp.class);
                if (!combatComp.hasKeyCard) {
                    combatComp.hasKeyCard = true;
                    success = true;
                    break;
                }
            }
        }
        // No eligible enemy means no key card, and the level is rejected.
        if (!success) {
            return false;
        }

        // Put some items in the locked room.
        if (!addItems) return true;

        // Locked tiles are all floor tiles the fill did not reach. This covers every unreached
        // area at once, so items from a later key card can land behind an earlier door.
        Array<int[]> lockedTiles = new Array<int[]>();
        for (int x = 0; x < filled[0].length; x++) {
            for (int y = 0; y < filled.length; y++) {
                if (!filled[y][x] && levelManager.getGrid()[y][x] == LevelTile.FLOOR) {
                    lockedTiles.add(new int[]{x, y});
                }
            }
        }
        // An empty list means no unreached floor exists; the call then returns false, though the
        // key card has already been given.
        if (lockedTiles.size == 0) {
            System.err.println("[LevelSetupSystem] Error - no free space in locked room");
            return false;
        }

        // A random count within the Constants bounds, replaced by BOSS_LOCKED_ITEMS on multiples
        // of ten; the story boss block skips this part by passing false.
        int numLockedItems = MathUtils.random(Constants.MIN_LOCKED_ITEMS, Constants.MAX_LOCKED_ITEMS);
        if (levelManager.getLevelNum() % 10 == 0) numLockedItems = Constants.BOSS_LOCKED_ITEMS;
        for (int i = 0; i < numLockedItems; i++) {
            int item = createRandomItem(entityManager, levelManager, resourceManager);
            TileComp tileComp = entityManager.getComponent(item, TileComp.class);
            PositionComp positionComp = entityManager.getComponent(item, PositionComp.class);
            // Indices are drawn with repetition, so several items can share one tile; TileComp and
            // PositionComp are both moved.
            int ind = MathUtils.random(lockedTiles.size - 1);
            tileComp.x = lockedTiles.get(ind)[0];
            tileComp.y = lockedTiles.get(ind)[1];
            positionComp.x = lockedTiles.get(ind)[0];
            positionComp.y = lockedTiles.get(ind)[1];
        }
        return true;
    }

    // Returns a syringe entity
    public static int createRandomSyringe(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Four syringe kinds with equal odds; 3 falls to the default dodge.
        int num = MathUtils.random(0, 3);
        String name;
        switch (num) {
            case 0:
                name = "speed";
                break;
            case 1:
                name = "damage";
                break;
            case 2:
                name = "absorption";
                break;
            default:
                name = "dodge";
                break;
        }
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return EntityTemplates.createSyringe(entityManager, coords[0], coords[1], name, resourceManager);
    }

    // Returns a notes entity
    public static int createNotes(GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Notes are created at a random room point with the current level number; setupLevel moves
        // them into an enemy right away.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        return EntityTemplates.createNotes(gameScreen, entityManager, coords[0], coords[1], levelManager.getLevelNum(), resourceManager);
    }

    /**
     * Turns a placed item into loot held by a combat entity, which in this file is an enemy, boss,
     * barrel or drone. Its RenderComp is deactivated, its PickupComp made non-pickupable, and its
     * id appended to heldEntities. The item's tile position is left unchanged, and the item needs
     * both components.
     */
    public static void giveItemToCombatEntity(EntityManager entityManager, int itemEnt, CombatComp combatComp) {
        // Hide, disable, and set to nonpickupable
        RenderComp itemRender = entityManager.getComponent(itemEnt, RenderComp.class);
        itemRender.active = false;
        PickupComp itemPickup = entityManager.getComponent(itemEnt, PickupComp.class);
        itemPickup.pickupable = false;

        combatComp.heldEntities.add(itemEnt);
    }

    /**
     * Builds the objects of the quest stored for this level's tier on its primary or secondary
     * objective level, with one branch per quest name. Unknown names, empty slots and tiers beyond
     * the array do nothing and return true. false is returned only when an atomic-mine or
     * high-power-emitter spot cannot be found.
     */
    public static boolean createQuestEntities(
            GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, UserInterface userInterface,
            QuestComp[] questComps, int[] enemyEntities, int[] barrelEntities) {

        // Same slot index setupLevel used when storing quest notes: levels 20-29 read slot 2.
        int tier = levelManager.getLevelNum() / 10;
        if (tier >= questComps.length) return true;

        QuestComp questComp = questComps[tier];
        // A null slot means no quest is stored for this tier.
        if (questComp == null) return true;

        int currLevel = levelManager.getLevelNum();
        if (questComp.name.equals("ability_chip_mod")) {
            // This quest puts a mainframe on its primary level and a hint note on its secondary
            // level.
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Mainframe
                createMainframe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                // The note is created at (0, 0) and goes straight to a uniformly chosen enemy,
                // which needs enemyEntities to be non-empty; the post-it tier is currLevel / 10.
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("atomic_mine")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Atomic mine
                int[] atomicCoords = getAtomicMinePlacement(entityManager, levelManager);
                // With no locked-area tile scoring at least 3, the quest cannot be placed and the
                // level fails.
                if (atomicCoords == null) return false;

                // Make a non-spawnable area around
                boolean[][] filled = LevelAnalyzer.floodFill(levelManager.getGrid(), atomicCoords[0], atomicCoords[1]);
                // Every tile connected to the atomic mine in the flood fill becomes a no-spawn
                // tile, which createRandomEnemy avoids when spawning out of view.
                for (int x = 0; x < filled[0].length; x++) {
                    for (int y = 0; y < filled.length; y++) {
                        if (filled[y][x]) {
                            levelManager.addNoSpawnCoords(new int[]{x, y});
                        }
                    }
                }

                // Surround the atomic mine with active proximity mines
                int mine1 = EntityTemplates.createMine(entityManager, atomicCoords[0] - 1, atomicCoords[1], "proximity", tier + 1, resourceManager);
                // The four proximity mines sit on the cardinal neighbours, which the placement
                // score required to be floor. They get tier + 1, so tier 2 for levels 10-19, and
                // are armed before the atomic mine itself is created.
                int mine2 = EntityTemplates.createMine(entityManager, atomicCoords[0] + 1, atomicCoords[1], "proximity", tier + 1, resourceManager);
                int mine3 = EntityTemplates.createMine(entityManager, atomicCoords[0], atomicCoords[1] - 1, "proximity", tier + 1, resourceManager);
                int mine4 = EntityTemplates.createMine(entityManager, atomicCoords[0], atomicCoords[1] + 1, "proximity", tier + 1, resourceManager);
                makeActiveProximityMine(entityManager, userInterface, mine1);
                makeActiveProximityMine(entityManager, userInterface, mine2);
                makeActiveProximityMine(entityManager, userInterface, mine3);
                makeActiveProximityMine(entityManager, userInterface, mine4);
                EntityTemplates.createAtomicMine(entityManager, atomicCoords[0], atomicCoords[1], resourceManager);
            }
        } else if (questComp.name.equals("boot")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Safe containing the boots
                createSafe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("glove")) {
            // Glove and free_item follow the boot pattern: a safe on the primary level and a note
            // carried by an enemy on the secondary level.
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Safe containing the glove
                createSafe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("free_item")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Safe containing the item
                createSafe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("high_power_emitter")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // The emitter reuses the atomic-mine placement, so combat entities on unreached
                // floor are killed here too, but no no-spawn tiles are added.
                int[] atomicCoords = getAtomicMinePlacement(entityManager, levelManager);
                if (atomicCoords == null) return false;

                // Create timed mines on the 8 surrounding tiles and mark them as active
                int[] xcoords = new int[8];
                // Offsets of the eight neighbours, row by row: top-left, top, top-right, left,
                // right, bottom-left, bottom, bottom-right; xcoords and ycoords pair up by index.
                xcoords[0] = atomicCoords[0] - 1; xcoords[1] = atomicCoords[0]; xcoords[2] = atomicCoords[0] + 1;
                xcoords[3] = atomicCoords[0] - 1;                                xcoords[4] = atomicCoords[0] + 1;
                xcoords[5] = atomicCoords[0] - 1; xcoords[6] = atomicCoords[0]; xcoords[7] = atomicCoords[0] + 1;

                int[] ycoords = new int[8];
                ycoords[0] = atomicCoords[1] - 1; ycoords[1] = atomicCoords[1] - 1; ycoords[2] = atomicCoords[1] - 1;
                ycoords[3] = atomicCoords[1];                                       ycoords[4] = atomicCoords[1];
                ycoords[5] = atomicCoords[1] + 1; ycoords[6] = atomicCoords[1] + 1; ycoords[7] = atomicCoords[1] + 1;

                // Fifty timed mines cycle through the eight neighbours via i % 8, so the top-left
                // and top neighbours get 7 mines and the rest 6. Mine i draws a timer between 10i
                // - 20 and 10i + 20 turns: -20 to 20 for the first and 470 to 510 for the last.
                for (int i = 0; i < 50; i++) {
                    int mine = EntityTemplates.createMine(entityManager, xcoords[i % 8], ycoords[i % 8], "timed", tier + 1, resourceManager);
                    makeActiveTimedMine(entityManager, userInterface, mine, i * 10 - 20, i * 10 + 20);
                }

                // Place the emitter in the center
                EntityTemplates.createHighPowerEmitter(entityManager, atomicCoords[0], atomicCoords[1], resourceManager);
            }
        } else if (questComp.name.equals("orb_cube")) {
            // Hidden levels use negative numbers derived from the tier: tier 0 gives -1 and tier 3
            // gives -4.
            int hiddenLevel = -(tier + 1);
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Hidden level, reached through a teleport on this level
                TeleportInfo teleportInfo = LevelAnalyzer.findTeleportInfo(levelManager);
                // The teleport info is kept on the QuestComp because the note on the secondary
                // level prints its door and walking offsets.
                questComp.teleportInfo = teleportInfo;

                // Setup the hidden level
                EntityManager hiddenEntityManager = new EntityManager();
                // The hidden level is built in fresh managers, linked to this level through
                // setMainLevelNum, and holds only the orb cube at (4, 4).
                LevelManager hiddenLevelManager = new LevelManager(hiddenLevel, gameScreen.isEndless);
                hiddenLevelManager.setMainLevelNum(currLevel);

                int orbCube = EntityTemplates.createOrbCube(hiddenEntityManager, 4, 4, gameScreen.game.resourceManager);

                // Save the hidden level
                SaveLevelData levelData = new SaveLevelData();
                // The level is serialized with libGDX Json and stored under the key data in the
                // Preferences named level_ plus the hidden number, for example level_-1; flush
                // persists it.
                levelData.write(hiddenEntityManager, hiddenLevelManager);

                Preferences levelPrefs = Gdx.app.getPreferences("level_" + hiddenLevel);
                levelPrefs.putString("data", new Json().toJson(levelData));
                levelPrefs.flush();

                // The teleport tile is recorded on the current level.
                levelManager.setTeleportCoords(new int[]{teleportInfo.x, teleportInfo.y});
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // The note text reads questComp.teleportInfo, which is set only when the primary
                // level is built, so the primary level must have been set up before the secondary
                // one.
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, tier, resourceManager, false);
                InfoComp infoComp = entityManager.getComponent(itemEnt, InfoComp.class);
                // The text gives the target level, the door offset from the center and the walk
                // from the door, each as N and E counts.
                infoComp.info = "Level " + questComp.primaryObjectiveLevel + "\n";
                infoComp.info += "Door: " + questComp.teleportInfo.doorN + " N, " + questComp.teleportInfo.doorW + " E (from center)\n";
                infoComp.info += "-> walk " + questComp.teleportInfo.relN + " N, " + questComp.teleportInfo.relW + " E (from door).";
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("shatterproof_vial")) {
            // Same hidden-level scheme as orb_cube, with the shatterproof vial at (4, 4); the
            // Preferences key depends only on the tier.
            int hiddenLevel = -(tier + 1);
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Hidden level, reached through a teleport on this level
                TeleportInfo teleportInfo = LevelAnalyzer.findTeleportInfo(levelManager);
                questComp.teleportInfo = teleportInfo;

                // Setup the hidden level
                EntityManager hiddenEntityManager = new EntityManager();
                LevelManager hiddenLevelManager = new LevelManager(hiddenLevel, gameScreen.isEndless);
                hiddenLevelManager.setMainLevelNum(currLevel);

                int vial = EntityTemplates.createShatterproofVial(hiddenEntityManager, 4, 4, gameScreen.game.resourceManager);

                // Save the hidden level
                SaveLevelData levelData = new SaveLevelData();
                levelData.write(hiddenEntityManager, hiddenLevelManager);

                Preferences levelPrefs = Gdx.app.getPreferences("level_" + hiddenLevel);
                levelPrefs.putString("data", new Json().toJson(levelData));
                levelPrefs.flush();

                levelManager.setTeleportCoords(new int[]{teleportInfo.x, teleportInfo.y});
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, tier, resourceManager, false);
                InfoComp infoComp = entityManager.getComponent(itemEnt, InfoComp.class);
                infoComp.info = "Level " + questComp.primaryObjectiveLevel + "\n";
                infoComp.info += "Door: " + questComp.teleportInfo.doorN + " N, " + questComp.teleportInfo.doorW + " E (from center)\n";
                infoComp.info += "-> walk " + questComp.teleportInfo.relN + " N, " + questComp.teleportInfo.relW + " E (from door).";
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("special_syringes")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // 3 special syringes in barrels.
                for (int i = 0; i < 3; i++) {
                    // Three special syringes go into barrels chosen independently, so one barrel
                    // may hold several; barrelEntities must not be empty.
                    int itemEnt = EntityTemplates.createSpecialSyringe(entityManager, 0, 0, resourceManager);
                    int barrelEntInd = MathUtils.random(0, barrelEntities.length - 1);
                    CombatComp combatComp = entityManager.getComponent(barrelEntities[barrelEntInd], CombatComp.class);
                    giveItemToCombatEntity(entityManager, itemEnt, combatComp);
                }
            }
        } else if (questComp.name.equals("respec")) {
            // respec and mtd_charger repeat the ability_chip_mod pattern of a mainframe on the
            // primary level and an enemy-carried note on the secondary.
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Mainframe
                createMainframe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        } else if (questComp.name.equals("mtd_charger")) {
            if (questComp.primaryObjectiveLevel == currLevel) {
                // Mainframe
                createMainframe(entityManager, levelManager, resourceManager);
            }
            if (questComp.secondaryObjectiveLevel == currLevel) {
                // Note carried by a random enemy
                int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, currLevel / 10, resourceManager, true);
                int enemyEntInd = MathUtils.random(0, enemyEntities.length - 1);
                CombatComp combatComp = entityManager.getComponent(enemyEntities[enemyEntInd], CombatComp.class);
                giveItemToCombatEntity(entityManager, itemEnt, combatComp);
            }
        }
        return true;
    }

    // Returns {x, y} of the locked-area floor tile that is farthest from the
    // main area, requiring all of ESWN to be floor.
    //
    // Returns null if no suitable location can be found.
    private static int[] getAtomicMinePlacement(EntityManager entityManager, LevelManager levelManager) {
        // Among floor tiles that the fill from the stairs down does not reach, keeps the one with
        // the highest placement score. Before each such tile is scored, every entity with a
        // CombatComp standing on it is killed, whether or not that tile is finally chosen.
        boolean[][] filled = LevelAnalyzer.floodFill(levelManager.getGrid(), levelManager.getStairsDownCoords()[0], levelManager.getStairsDownCoords()[1]);

        int[] atomicCoords = new int[]{-1, -1};
        int bestDist = 0;

        // Columns are scanned left to right and each column top to bottom; the strict greater-than
        // keeps the first best tile, so ties go to the leftmost, then topmost, tile.
        for (int x = 0; x < filled[0].length; x++) {
            for (int y = 0; y < filled.length; y++) {
                if (!filled[y][x] && levelManager.getGrid()[y][x] == LevelTile.FLOOR) {
                    // Kill combat entities standing on locked-area tiles.
                    Array<TileComp> tileComps = entityManager.getAllComponentsOfType(TileComp.class);
                    // The full TileComp list is fetched and searched again for every candidate
                    // tile.
                    for (TileComp tileComp : tileComps) {
                        if (entityManager.getComponent(tileComp.entity, CombatComp.class) != null &&
                                tileComp.x == x && tileComp.y == y) {
                            entityManager.killEntity(tileComp.entity);
                        }
                    }
                    int currDist = atomicMinePlacementScore(levelManager.getGrid(), filled, x, y);
                    if (currDist > bestDist) {
                        bestDist = currDist;
                        atomicCoords[0] = x;
                        atomicCoords[1] = y;
                    }
                }
            }
        }
        // bestDist starts at 0 and invalid tiles score -1, so only scores of 1 or more are
        // recorded; anything below 3 is rejected, so a best score of 2 returns null.
        if (atomicCoords[0] == -1 || bestDist < 3) {
            atomicCoords = null;
        }
        return atomicCoords;
    }

    // Returns the distance (or -1, if invalid position).
    private static int atomicMinePlacementScore(LevelTile[][] grid, boolean[][] filled, int x, int y) {
        // Requires surrounding 4 to be floor
        if (grid[y-1][x] != LevelTile.FLOOR || grid[y+1][x] != LevelTile.FLOOR ||
                grid[y][x-1] != LevelTile.FLOOR || grid[y][x+1] != LevelTile.FLOOR) {
            // A tile with any non-floor cardinal neighbour is unusable; these neighbour reads rely
            // on candidate tiles not lying on the grid edge.
            return -1;
        }

        int width = grid[0].length;
        int height = grid.length;

        // Scores are capped at 20.
        int maxDist = 20;

        // Increase dist outwards until a main-area floor tile is reached in
        // one of the four cardinal directions.
        for (int dist = 1; dist < maxDist; dist++) {
            // Eight points at distance dist are listed, the four straight ones first; only indices
            // 0-3 are tested, so the search looks left, right, up and down.
            int[] xcoords = new int[]{x - dist, x + dist, x, x, x - dist, x - dist, x + dist, x + dist};
            int[] ycoords = new int[]{y, y, y - dist, y + dist, y - dist, y + dist, y + dist, y - dist};

            for (int i = 0; i < 4; i++) {
                int xi = xcoords[i];
                int yi = ycoords[i];
                if (xi >= 0 && xi < width && yi >= 0 && yi < height) {
                    // The score is the first distance at which a straight-line point is floor
                    // inside the reached area. It is 4 when the nearest such floor straight left
                    // is four tiles away, and 20 when none is found within 19.
                    if (filled[yi][xi] && grid[yi][xi] == LevelTile.FLOOR) {
                        return dist;
                    }
                }
            }
        }
        return maxDist;
    }

    private static void makeActiveProximityMine(EntityManager entityManager, UserInterface userInterface, int entity) {
        // Draw order 4 is set, then an ActiveItemComp with a visible 2.5-tile radius in
        // translucent red is added and activated. Finally the mine is marked as on the ground and
        // not pickupable.
        entityManager.getComponent(entity, RenderComp.class).drawOrder = 4;
        ActiveItemComp activeItemComp = new ActiveItemComp(entity);
        activeItemComp.showRadius = true;
        activeItemComp.radius = 2.5f;
        activeItemComp.color = new Color(1, 0.5f, 0.5f, 0.2f);
        entityManager.addComponent(entity, activeItemComp);
        // ActiveItems.activate receives the UserInterface here, while the proximity-trap event
        // arms its mines through activateProximity without it.
        ActiveItems.activate(entityManager, entity, userInterface);
        PickupComp pickupComp = entityManager.getComponent(entity, PickupComp.class);
        pickupComp.onGround = true;
        pickupComp.pickupable = false;
    }

    private static void makeActiveTimedMine(EntityManager entityManager, UserInterface userInterface, int entity, int minTurns, int maxTurns) {
        entityManager.getComponent(entity, RenderComp.class).drawOrder = 4;
        ActiveItemComp activeItemComp = new ActiveItemComp(entity);
        activeItemComp.showRadius = true;
        activeItemComp.radius = 2.5f;
        activeItemComp.color = new Color(1, 0.5f, 0.5f, 0.2f);
        // Each timed mine gets a turn count drawn uniformly between minTurns and maxTurns
        // inclusive, and makesSound is set false, unlike the proximity mines.
        activeItemComp.turnsLeft = MathUtils.random(minTurns, maxTurns);
        activeItemComp.makesSound = false;
        entityManager.addComponent(entity, activeItemComp);
        ActiveItems.activate(entityManager, entity, userInterface);
        PickupComp pickupComp = entityManager.getComponent(entity, PickupComp.class);
        pickupComp.onGround = true;
        pickupComp.pickupable = false;
    }

    public static int getTier(int levelNum) {
        // Tier 1 for levels 0-9, 2 for 10-19 and so on, capped at 5 from level 40 up; hidden
        // levels -1 to -9 give 0 + 1 = 1 because integer division truncates toward zero.
        int tier = levelNum / 10 + 1;
        if (tier > 5) tier = 5;
        return tier;
    }

    private static boolean createEvent(int eventNum, EntityManager entityManager, LevelManager levelManager,
                                       ResourceManager resourceManager, int[] enemyEntities) {
        // Maps event numbers 0-7 to their builders; any other number builds nothing and counts as
        // success.
        boolean created = true; // success
        switch (eventNum) {
            case 0: created = createProtectSafeEvent(entityManager, levelManager, resourceManager); break;
            case 1: created = createGasBarrelEvent(entityManager, levelManager, resourceManager); break;
            case 2: created = createLiquidTrapEvent(entityManager, levelManager, resourceManager); break;
            case 3: created = createAutoTurretEvent(entityManager, levelManager, resourceManager); break;
            case 4: created = createDroneFollowEvent(entityManager, levelManager, resourceManager); break;
            case 5: created = createProximityTrapEvent(entityManager, levelManager, resourceManager); break;
            case 6: created = createPostItCollectEvent(entityManager, levelManager, resourceManager, enemyEntities); break;
            case 7: created = createEyeballCollectEvent(entityManager, levelManager, resourceManager, enemyEntities); break;
            default: created = true; break;
        }
        return created;
    }

    private static boolean createProtectSafeEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // The 7 by 7 box holds a 3 by 3 motion apparatus at offsets 2-4, matching the motion field
        // stored as x from, x to, y from, y to. The open safe and six items sit on the center tile
        // at offset 3.
        int boxSize = 7; // Snug fit for MotionApparatus
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        EntityTemplates.createMotionApparatus(entityManager, boxLocation[0] + 2, boxLocation[1] + 2, 3, 3, resourceManager);
        levelManager.setMotionField(new int[]{boxLocation[0] + 2, boxLocation[0] + 4, boxLocation[1] + 2, boxLocation[1] + 4});

        int midX = boxLocation[0] + 3;
        int midY = boxLocation[1] + 3;

        EntityTemplates.createOpenSafe(entityManager, midX, midY, resourceManager);
        for (int i = 0; i < 6; i++) {
            createRandomItemAt(entityManager, levelManager, resourceManager, levelManager.getLevelNum(), midX, midY);
        }
        return true;
    }

    private static boolean createGasBarrelEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // A 5 by 5 block of 25 toxic barrels fills the box, and one barrel chosen uniformly holds
        // six random items.
        int boxSize = 5; // Snug fit of toxic barrels
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        Array<Integer> barrelEntities = new Array<Integer>();
        for (int dx = 0; dx < 5; dx++) {
            for (int dy = 0; dy < 5; dy++) {
                int ent = EntityTemplates.createToxicBarrel(entityManager, boxLocation[0] + dx, boxLocation[1] + dy, resourceManager);
                barrelEntities.add(ent);
            }
        }

        // Hide the loot in one random barrel.
        int itemBarrel = barrelEntities.get(MathUtils.random(0, barrelEntities.size - 1));
        CombatComp itemBarrelCombat = entityManager.getComponent(itemBarrel, CombatComp.class);
        for (int i = 0; i < 6; i++) {
            int item = createRandomItem(entityManager, levelManager, resourceManager);
            giveItemToCombatEntity(entityManager, item, itemBarrelCombat);
        }

        return true;
    }

    private static boolean createLiquidTrapEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Caution signs stand on the four corners of the 7 by 7 box, and the 5 by 5 interior at
        // offsets 1-5 gets one liquid per tile in a random color. Removing each liquid's
        // RenderComp right after creation leaves it in place but without a render component. Six
        // items lie on the center tile at offset 3.
        int boxSize = 7; // Snug fit of liquids
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        // Toss on some signs
        EntityTemplates.createCautionSign(entityManager, boxLocation[0], boxLocation[1], resourceManager);
        EntityTemplates.createCautionSign(entityManager, boxLocation[0] + 6, boxLocation[1], resourceManager);
        EntityTemplates.createCautionSign(entityManager, boxLocation[0] + 6, boxLocation[1] + 6, resourceManager);
        EntityTemplates.createCautionSign(entityManager, boxLocation[0], boxLocation[1] + 6, resourceManager);

        // Place liquids.
        for (int dx = 1; dx < 6; dx++) {
            for (int dy = 1; dy < 6; dy++) {
                String color;
                int num = MathUtils.random(0, 3);
                switch(num) {
                    case 0:
                        color = "red";
                        break;
                    case 1:
                        color = "green";
                        break;
                    case 2:
                        color = "blue";
                        break;
                    case 3:
                        color = "yellow";
                        break;
                    default:
                        color = "yellow";
                        System.err.println("Unimplemented color for num " + num);
                        break;
                }
                // The liquids are placed without a render component.
                int liquid = EntityTemplates.createLiquid(entityManager, boxLocation[0] + dx, boxLocation[1] + dy, color, 4, false, 0, resourceManager);
                entityManager.removeComponent(liquid, RenderComp.class);
            }
        }

        for (int i = 0; i < 6; i++) {
            createRandomItemAt(entityManager, levelManager, resourceManager, levelManager.getLevelNum(), boxLocation[0] + 3, boxLocation[1] + 3);
        }

        return true;
    }

    private static boolean createAutoTurretEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        int boxSize = 5; // Snug fit of turrets
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        // Six items sit on the center tile at offset 2 of the 5 by 5 box, and the two turrets
        // stand at the middle of its left and right edges with tier levelNum / 10.
        for (int i = 0; i < 6; i++) {
            createRandomItemAt(entityManager, levelManager, resourceManager, levelManager.getLevelNum(), boxLocation[0] + 2, boxLocation[1] + 2);
        }

        // Place two autoturrets.
        EntityTemplates.createAutoTurret(entityManager, boxLocation[0], boxLocation[1] + 2, levelManager.getLevelNum() / 10, resourceManager);
        EntityTemplates.createAutoTurret(entityManager, boxLocation[0] + 4, boxLocation[1] + 2, levelManager.getLevelNum() / 10, resourceManager);

        return true;
    }

    private static boolean createDroneFollowEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        // Needs no box and always succeeds: a drone with the DRONE_FOLLOW action type is placed at
        // a random room point holding ten build materials.
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        int droneEntity = EntityTemplates.createDrone(entityManager, coords[0], coords[1], levelManager.getLevelNum() / 10, TurnComp.ActionCreationType.DRONE_FOLLOW, resourceManager);
        CombatComp combatComp = entityManager.getComponent(droneEntity, CombatComp.class);
        for (int i = 0; i < 10; i++) {
            int item = createRandomBuildMaterial(entityManager, levelManager, resourceManager);
            giveItemToCombatEntity(entityManager, item, combatComp);
        }
        return true;
    }

    private static boolean createProximityTrapEvent(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager) {
        int boxSize = 5; // Snug fit of mines
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        // Ensure this area (and the surrounding 1-tile border) is free of entities.
        int noEnemyX0 = boxLocation[0] - 1;
        // The no-spawn area is the box plus a one-tile border. For box size 5 it runs from
        // boxLocation[0] - 1 up to, but not including, boxLocation[0] + 6, which is 7 by 7 tiles.
        int noEnemyX1 = boxLocation[0] + boxSize + 1;
        int noEnemyY0 = boxLocation[1] - 1;
        int noEnemyY1 = boxLocation[1] + boxSize + 1;
        for (int x = noEnemyX0; x < noEnemyX1; x++) {
            for (int y = noEnemyY0; y < noEnemyY1; y++) {
                levelManager.addNoSpawnCoords(new int[]{x, y});
            }
        }
        Array<TileComp> allTileComps = entityManager.getAllComponentsOfType(TileComp.class);
        for (TileComp tileComp : allTileComps) {
            // Every entity with a TileComp in that area, items included, is moved to a random room
            // point; each such entity needs a PositionComp too.
            if (tileComp.x >= noEnemyX0 && tileComp.x < noEnemyX1 &&
                        tileComp.y >= noEnemyY0 && tileComp.y < noEnemyY1) {
                // Move to a random tile
                int[] coords = LevelAnalyzer.getRandomRoomPointNoStairs(levelManager.getGrid(), levelManager);
                PositionComp positionComp = entityManager.getComponent(tileComp.entity, PositionComp.class);
                tileComp.x = coords[0];
                tileComp.y = coords[1];
                positionComp.x = coords[0];
                positionComp.y = coords[1];
            }
        }

        // Alternate mines and walls across the box.
        int ind = 0;
        // ind counts cells row by row. Because boxSize 5 is odd, its parity equals (dx + dy) % 2,
        // giving a checkerboard of 13 mines on even cells and 12 walls on odd ones. The center (2,
        // 2) is even, so the loot below lands on a mine.
        for (int dy = 0; dy < boxSize; dy++) {
            for (int dx = 0; dx < boxSize; dx++) {
                if (ind % 2 == 0) {
                    int ent = EntityTemplates.createMine(entityManager, boxLocation[0] + dx, boxLocation[1] + dy, "proximity", levelManager.getLevelNum() / 10 + 1, resourceManager);
                    RenderComp renderComp = entityManager.getComponent(ent, RenderComp.class);
                    renderComp.drawOrder = 4;

                    // Mark the mine as active with a visible radius.
                    ActiveItemComp activeItemComp = new ActiveItemComp(ent);
                    activeItemComp.showRadius = true;
                    // These mines show a larger 3.5 radius than the 2.5 used for quest mines.
                    activeItemComp.radius = 3.5f;
                    activeItemComp.color = new Color(1f, 0.5f, 0.5f, 0.2f);
                    entityManager.addComponent(ent, activeItemComp);

                    ActiveItems.activateProximity(entityManager, ent);

                    PickupComp pickupComp = entityManager.getComponent(ent, PickupComp.class);
                    pickupComp.onGround = true;
                    pickupComp.pickupable = false;
                } else {
                    // Odd cells become walls written straight into the grid.
                    levelManager.getGrid()[boxLocation[1] + dy][boxLocation[0] + dx] = LevelTile.WALL;
                }
                ind++;
            }
        }

        // Loot in the center of the trap.
        for (int i = 0; i < 6; i++) {
            createRandomItemAt(entityManager, levelManager, resourceManager, levelManager.getLevelNum(), boxLocation[0] + 2, boxLocation[1] + 2);
        }

        return true;
    }

    private static boolean createPostItCollectEvent(EntityManager entityManager, LevelManager levelManager,
                                                    ResourceManager resourceManager, int[] enemyEntities) {
        // Four digit notes go to the first four enemies, and extra enemies are spawned by normal
        // random placement when fewer exist. The shuffle only changes which of those four receives
        // which note.
        int numPostIts = 4;

        // Pick enemies to carry the notes, creating more if there are too few.
        Array<Integer> enemyEntitiesShuffled = new Array<Integer>();
        for (int i = 0; i < numPostIts; i++) {
            if (i < enemyEntities.length) {
                enemyEntitiesShuffled.add(enemyEntities[i]);
            } else {
                enemyEntitiesShuffled.add(createRandomEnemy(entityManager, levelManager, resourceManager, false));
            }
        }
        enemyEntitiesShuffled.shuffle();

        // Distribute digits amongst those enemies
        System.out.println("A");
        for (int i = 0; i < numPostIts; i++) {
            System.out.println(i);
            // Each note is created at (0, 0) with the extra true flag and goes straight into its
            // enemy's held items.
            int itemEnt = EntityTemplates.createPostIt(entityManager, 0, 0, 0, resourceManager, true, true);
            CombatComp combatComp = entityManager.getComponent(enemyEntitiesShuffled.get(i), CombatComp.class);
            giveItemToCombatEntity(entityManager, itemEnt, combatComp);
        }

        // Place a safe that needs all 4 digits to open.
        int[] coords = LevelAnalyzer.getRandomRoomPointNoItemNoStairs(levelManager.getGrid(), entityManager, levelManager);
        // The safe is recorded as the alternate safe, apart from the quest safe set by
        // setSafeCoords, needs four memorized digits, and gets its NameComp renamed alt_safe.
        levelManager.setAltSafeCoords(coords);
        levelManager.setRequiredDigitsMemorized(4);
        int safeEnt = EntityTemplates.createSafe(entityManager, coords[0], coords[1], resourceManager);
        // Mark it as the alternate safe.
        NameComp safeName = entityManager.getComponent(safeEnt, NameComp.class);
        safeName.name = "alt_safe";

        return true;
    }

    private static boolean createEyeballCollectEvent(EntityManager entityManager, LevelManager levelManager,
                                                    ResourceManager resourceManager, int[] enemyEntities) {
        int roomSize = 5;
        int boxSize = 7;
        // dBox is (7 - 5) / 2 = 1, so the 5 by 5 room sits inside the 7 by 7 box with a one-tile
        // margin on every side.
        int dBox = (boxSize - roomSize) / 2;
        int[] boxLocation = doEventSetup(entityManager, levelManager, resourceManager, boxSize);
        if (boxLocation == null) {
            return false;
        }

        int roomX0 = boxLocation[0] + dBox;
        int roomY0 = boxLocation[1] + dBox;

        // Create the walls of a square room, with an iris scanner
        // in the middle of the top wall
        for (int i = 0; i < roomSize; i++) {
            // For each i from 0 to 4, one cell of every side becomes wall: the top and bottom rows
            // at x + i, the left and right columns at y + i. Each corner is written twice.
            int[] xLocs = new int[4];
            xLocs[0] = roomX0 + i;
            xLocs[1] = roomX0 + i;
            xLocs[2] = roomX0;
            xLocs[3] = roomX0 + roomSize - 1;

            int[] yLocs = new int[4];
            yLocs[0] = roomY0;
            yLocs[1] = roomY0 + roomSize - 1;
            yLocs[2] = roomY0 + i;
            yLocs[3] = roomY0 + i;

            // Top, bottom, left, right
            for (int j = 0; j < 4; j++) {
                levelManager.getGrid()[yLocs[j]][xLocs[j]] = LevelTile.WALL;
            }
        }
        // The iris scanner is registered at the middle of the top wall, two tiles right of the
        // room's corner.
        levelManager.setIrisScanner(new int[]{roomX0 + 2, roomY0});


        // Give an eyeball to a random enemy
        int eyeball = EntityTemplates.createEyeball(entityManager, 0, 0, resourceManager);
        // An eyeball created at (0, 0) goes to a uniformly chosen enemy; enemyEntities must not be
        // empty.
        CombatComp combatComp = entityManager.getComponent(
                enemyEntities[MathUtils.random(0, enemyEntities.length - 1)], CombatComp.class);
        giveItemToCombatEntity(entityManager, eyeball, combatComp);


        // Ensure the event room is free of other entities.
        for (int x = roomX0; x < roomX0 + roomSize; x++) {
            // All 25 room tiles, walls included, become no-spawn, and every entity already inside
            // is moved out to a random room point. This runs before the bed, loot and experiment
            // are created, so those stay inside.
            for (int y = roomY0; y < roomY0 + roomSize; y++) {
                levelManager.addNoSpawnCoords(new int[]{x, y});
            }
        }
        Array<TileComp> allTileComps = entityManager.getAllComponentsOfType(TileComp.class);
        for (TileComp tileComp : allTileComps) {
            if (tileComp.x >= roomX0 && tileComp.x < roomX0 + roomSize &&
                    tileComp.y >= roomY0 && tileComp.y < roomY0 + roomSize) {
                // Move to a random tile
                int[] coords = LevelAnalyzer.getRandomRoomPointNoStairs(levelManager.getGrid(), levelManager);
                PositionComp positionComp = entityManager.getComponent(tileComp.entity, PositionComp.class);
                tileComp.x = coords[0];
                tileComp.y = coords[1];
                positionComp.x = coords[0];
                positionComp.y = coords[1];
            }
        }

        // Place the BED for the Experiment :)
        if (levelManager.getLevelNum() < 10) {
            // Every branch makes the same bed at the room center.
            EntityTemplates.createBed(entityManager, roomX0 + 2, roomY0 + 2, resourceManager);
        } else if (levelManager.getLevelNum() < 20) {
            EntityTemplates.createBed(entityManager, roomX0 + 2, roomY0 + 2, resourceManager);
        } else if (levelManager.getLevelNum() < 30) {
            EntityTemplates.createBed(entityManager, roomX0 + 2, roomY0 + 2, resourceManager);
        } else if (levelManager.getLevelNum() < 40) {
            EntityTemplates.createBed(entityManager, roomX0 + 2, roomY0 + 2, resourceManager);
        } else {
            EntityTemplates.createBed(entityManager, roomX0 + 2, roomY0 + 2, resourceManager);
        }

        for (int i = 0; i < 6; i++) {
            // Six items lie at offset 3 from the room's top-left, the inner corner diagonal from
            // the bed.
            createRandomItemAt(entityManager, levelManager, resourceManager, levelManager.getLevelNum(), roomX0 + roomSize - 2, roomY0 + roomSize - 2);
        }

        // The experiment enemy stands on the bed at the room center; it is not ranged, is flagged
        // fast and uses tier levelNum / 10.
        EntityTemplates.createEnemy(
                entityManager, roomX0 + 2, roomY0 + 2, "experiment", false, true, false, levelManager.getLevelNum() / 10, resourceManager,
                levelManager.isEndless, levelManager.getLevelNum());

        return true;
    }

    // Returns the top left coordinate of the box for the event
    private static int[] doEventSetup(EntityManager entityManager, LevelManager levelManager, ResourceManager resourceManager, int boxSize) {
        // Find a room to place the event in
        int[] boxLocation;
        // Returns the top-left of a boxSize by boxSize area inside a room from findEventRoom, or
        // null when no room is found or findRoomBox finds no fitting box; the event builders then
        // return false and setupLevel fails.
        RoomInfo roomInfo = LevelAnalyzer.findEventRoom(levelManager, entityManager);
        if (roomInfo == null) {
            boxLocation = null;
        } else {
            boxLocation = LevelAnalyzer.findRoomBox(levelManager.getGrid(), roomInfo, boxSize);
            if (boxLocation == null) {
                boxLocation = null;
            }
        }
        return boxLocation;
    }

}
