/*
 * Moves the player between levels and ends a run. changeLevel takes the player entity's components
 * and the carried item entities out of the current entity manager, saves the level, and loads a
 * stored level or builds a new one. It then recreates those entities in the entity manager the
 * game screen holds after loading, remaps inventory slots to the new ids, places the player on the
 * arrival tile and switches to the level intro screen. gameWon and gameLost mark the save invalid,
 * record a ranking, clear the stored level preferences and switch to an end screen.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.components.Component;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.systems.ActiveItems;
import com.telvador.injection.systems.RenderSystem;
import com.telvador.injection.systems.RenderTextureSetup;

import java.util.Iterator;

public class GameManagement {

    /**
     * Any other non-zero direction is simply added to the level number. Only 2 and -2 have special
     * target and arrival rules.
     */
    public static void changeLevel(GameScreen gameScreen, int direction) {
        // direction is 1 (currLevel + 1), -1 (currLevel - 1), 2 (to hub level) or -2 (back to main level)

        if (direction == 0) {
            // A zero direction only prints a warning: no state changes and no level switch
            // happens.
            System.err.println("GameManagement.changeLevel should never be called with direction=0");
        }
        else {
            int currLevelNum = gameScreen.getLevelManager().getLevelNum();
            int nextLevelNum = currLevelNum + direction;
            if (direction == 2) {
                // Hub levels are negative and picked by integer division of the current level. For
                // example, level 23 gives 23/10 = 2, so hub -3, and level 5 gives hub -1.
                nextLevelNum = -(currLevelNum/10 + 1);
            }
            else if (direction == -2) {
                nextLevelNum = gameScreen.getLevelManager().getMainLevelNum();
            }
            // Only a one-step move down raises maxLevel. Hub trips and returns leave it unchanged.
            if (direction == 1 && nextLevelNum > gameScreen.getGameRank().maxLevel) {
                // increase max level
                gameScreen.getGameRank().maxLevel = nextLevelNum;
            }

            // Save player components
            Array<Component> playerComponents = gameScreen.getEntityManager().getAllComponentsForEntity(gameScreen.getPlayerEntity());
            // The components are read before the entity is killed so they can be attached to a new
            // player entity in the next level.
            gameScreen.getEntityManager().killEntity(gameScreen.getPlayerEntity());

            // Save inventory contents
            ObjectMap<Integer, Array<Component>> inventoryComponents;
            // This runs before saveLevel, so the carried items are already out of the entity
            // manager when the level is saved.
            inventoryComponents = removeInventoryComponents(gameScreen.getEntityManager());

            // Save current level to player preferences
            gameScreen.saveLevel();

            // Load level from player preferences (or generate new level)
            String prefix = "";
            if (gameScreen.isEndless) {
                prefix = "endless_";
            }
            // The name becomes, for example, "level_4" or "endless_level_-3". A missing "data" key
            // reads as "none", which means no stored level and triggers setupNewLevel.
            Preferences levelPrefs = Gdx.app.getPreferences(prefix + "level_" + nextLevelNum);
            String nextLevelData = levelPrefs.getString("data", "none");
            if (nextLevelData.equals("none")) {
                gameScreen.setupNewLevel(nextLevelNum);
            }
            else {
                gameScreen.loadLevel(nextLevelNum);
            }

            // Set up new entities up with player data into new entity manager
            EntityManager nextEntityManager = gameScreen.getEntityManager();
            LevelManager nextLevelManager = gameScreen.getLevelManager();
            int newPlayer = nextEntityManager.createEntity();
            gameScreen.setPlayerEntity(newPlayer);
            nextEntityManager.addAllComponents(newPlayer, playerComponents);
            Inventory inventory = gameScreen.getUserInterface().inventory;
            // The carried items get fresh entity ids here, and the inventory is told which new id
            // replaces each old one.
            addInventoryComponents(nextEntityManager, inventory, inventoryComponents);

            // Post Setup
            RenderTextureSetup.setRenderTextures(nextEntityManager, gameScreen.game.resourceManager, gameScreen.getUserInterface());
            gameScreen.initSystems();

            // Reposition the Player
            TileComp tileComp = nextEntityManager.getComponent(newPlayer, TileComp.class);
            // The arrival tile is (1,1) in a hub and the teleport coordinates when returning.
            // Otherwise it is the stairs-down coordinates when the direction is positive and the
            // stairs-up coordinates when it is negative.
            if (direction == 2) {
                tileComp.x = 1;
                tileComp.y = 1;
            }
            else if (direction == -2) {
                tileComp.x = nextLevelManager.getTeleportCoords()[0];
                tileComp.y = nextLevelManager.getTeleportCoords()[1];
            }
            else if (direction > 0) {
                tileComp.x = nextLevelManager.getStairsDownCoords()[0];
                tileComp.y = nextLevelManager.getStairsDownCoords()[1];
            }
            else {
                tileComp.x = nextLevelManager.getStairsUpCoords()[0];
                tileComp.y = nextLevelManager.getStairsUpCoords()[1];
            }
            PositionComp positionComp = nextEntityManager.getComponent(newPlayer, PositionComp.class);
            // The position is matched to the tile so the player and the camera both start on the
            // arrival tile.
            positionComp.x = tileComp.x;
            positionComp.y = tileComp.y;
            gameScreen.setCameraPositionTile(positionComp.x, positionComp.y);

            // Update GameScreen variables
            if (direction == 2) { // Hub levels
                gameScreen.getUserInterface().lblLevelNum.setText("H");
                NewLevelScreen newLevelScreen = new NewLevelScreen(gameScreen.game, gameScreen, nextLevelNum, true);
                gameScreen.game.switchScreen(newLevelScreen);
                // Textures are loaded for -nextLevelNum * 10, so hub -3 loads the set for 30.
                gameScreen.game.resourceManager.loadLevelTextures(-nextLevelNum * 10);
            }
            else { // Main levels
                gameScreen.getUserInterface().lblLevelNum.setText("" + nextLevelNum);
                NewLevelScreen newLevelScreen = new NewLevelScreen(gameScreen.game, gameScreen, nextLevelNum, false);
                gameScreen.game.switchScreen(newLevelScreen);
                // Endless runs skip per-level texture loading on main levels.
                if (!gameScreen.isEndless) {
                    gameScreen.game.resourceManager.loadLevelTextures(nextLevelNum);
                }
            }
            // Per-level state is reset: the turn count goes to 0, the detonate button is
            // refreshed, floating texts are cleared and the emitter sound is paused. Meta is saved
            // last.
            gameScreen.setLevelTurns(0);
            ActiveItems.handleDetonateButton(gameScreen.getEntityManager(), gameScreen.getUserInterface());
            RenderSystem.floatingTexts.clear();
            gameScreen.pauseSound("emitter");

            gameScreen.saveMeta();
        }
    }

    /**
     * Items in the inventory are pickups that are neither on the ground nor consumable. Each one's
     * full component list is stored under its old entity id, and the entity is killed. The map is
     * empty when nothing is carried.
     */
    public static ObjectMap<Integer, Array<Component>> removeInventoryComponents(EntityManager entityManager) {
        ObjectMap<Integer, Array<Component>> inventoryComponents = new ObjectMap<Integer, Array<Component>>();
        // remove inventory components
        Array<PickupComp> pickupComps = entityManager.getAllComponentsOfType(PickupComp.class);
        for (PickupComp pickupComp : pickupComps) {
            if (!pickupComp.onGround && !pickupComp.consume) {
                inventoryComponents.put(pickupComp.entity, entityManager.getAllComponentsForEntity(pickupComp.entity));
                entityManager.killEntity(pickupComp.entity);
            }
        }

        return inventoryComponents;
    }
    /**
     * Each stored entry becomes a new entity. The old-to-new id pairs, for example 42 to 7, are
     * handed to the inventory so its slots point at the recreated entities.
     */
    public static void addInventoryComponents(EntityManager entityManager, Inventory inventory, ObjectMap<Integer, Array<Component>> inventoryComponents) {
        ObjectMap<Integer, Integer> entIntMap = new ObjectMap<Integer, Integer>();
        for (ObjectMap.Entry<Integer, Array<Component>> kvp : inventoryComponents) {
            int invEnt = entityManager.createEntity();
            entityManager.addAllComponents(invEnt, kvp.value);
            entIntMap.put(kvp.key, invEnt);
        }
        inventory.changeSlotEntities(entIntMap);
    }

    /**
     * Debug output: prints the entity id in each of the 7 by 4 inventory slots, one row per line.
     */
    private static void printInventory(Inventory inventory) {
        for (int r = 0; r < 7; ++r) {
            for (int c = 0; c < 4; ++c) {
                System.out.print(inventory.slots[r][c].entity + " ");
            }
            System.out.println("");
        }
    }
    /**
     * Debug output: prints the old entity ids held in the saved inventory map on one line.
     */
    private static void printInvMapKeys(ObjectMap<Integer, Array<Component>> inventoryComponents) {
        for (int k : inventoryComponents.keys()) {
            System.out.print(k + " ");
        }
        System.out.println("");
    }

    /**
     * A win always uses the unprefixed "meta" and "level_" preference names, whether or not the
     * run is endless.
     */
    public static void gameWon(GameScreen gameScreen) {
        System.out.println("[GameManagement] PLAYER WON!!!");
        gameScreen.stopSound("emitter");

        // Invalidate the save
        Preferences prefs = Gdx.app.getPreferences("meta");
        prefs.putBoolean("save_valid", false);
        prefs.flush();

        // Add record
        gameScreen.updateRankingsManager(true);

        // remove levels
        for (int levelNum = -5; levelNum < 51; ++levelNum) {
            // The loop covers levels -5 through 50, which is 56 preference files. Each one is
            // cleared and then flushed so the removal is persisted.
            Preferences levelPrefs = Gdx.app.getPreferences("level_" + levelNum);
            levelPrefs.clear();
            levelPrefs.flush();
        }
        gameScreen.game.switchScreen(new VictoryScreen(gameScreen.game, gameScreen));
    }
    public static void recordLoss(GameScreen gameScreen) {
        // placeholder; records nothing
    }
    /**
     * This follows the same steps as gameWon, but it prefixes "endless_" to the meta and level
     * names for endless runs. The death screen is shown only when deathComp is non-null; otherwise
     * the current screen stays.
     */
    public static void gameLost(GameScreen gameScreen, DeathComp deathComp) {
        System.out.println("[GameManagement] PLAYER DIED!!!");
        gameScreen.stopSound("emitter");
        // Invalidate the save
        String prefix = "";
        if (gameScreen.isEndless) {
            prefix = "endless_";
        }
        Preferences prefs = Gdx.app.getPreferences(prefix + "meta");
        prefs.putBoolean("save_valid", false);
        prefs.flush();

        // Add record
        gameScreen.updateRankingsManager(false);

        // remove levels
        for (int levelNum = -5; levelNum < 51; ++levelNum) {
            Preferences levelPrefs = Gdx.app.getPreferences(prefix + "level_" + levelNum);
            levelPrefs.clear();
            levelPrefs.flush();
        }
        if (deathComp != null) {
            gameScreen.game.switchScreen(new DeathScreen(gameScreen.game, deathComp.killer, gameScreen.isEndless));
        }
    }
}
