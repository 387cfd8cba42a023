/*
 * Drives a running game through the GameDriver helpers to check floor changes, the hidden area,
 * death, victory, the stored-hero database and endless runs. Each test seeds MathUtils.random
 * before creating the game, changes game state inside onRender lambdas, then polls
 * game().currScreen with waitUntil until the expected screen shows. Results are read back from
 * entity components, from private NewLevelScreen labels through reflection, and from the
 * Preferences stores "meta", "level_0", "rankings" and "endless_heroes". The endless tests depend
 * on win() storing the hero in slot hero0, which endlessGame then picks on HeroSelectScreen.
 */
package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.telvador.injection.Constants;
import com.telvador.injection.DeathScreen;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameManagement;
import com.telvador.injection.GameScreen;
import com.telvador.injection.HeroReplaceScreen;
import com.telvador.injection.HeroSelectScreen;
import com.telvador.injection.LoadoutScreen;
import com.telvador.injection.MainMenuScreen;
import com.telvador.injection.NewLevelScreen;
import com.telvador.injection.RankingsManager;
import com.telvador.injection.VictoryScreen;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.TileComp;
import java.lang.reflect.Field;
import org.junit.Test;

public class FloorJobsTest {

    /** M6: tapping one's own tile on the stairs shows the title card, then the next floor; the stairs down lead back to the saved floor. */
    @Test
    public void stairsChangeTheFloor() throws Exception {
        GameScreen gs = seededGame("Fighter", 6);
        // The array is cloned, so the last assertions compare against floor 0's stairs as they
        // were before any floor change.
        int[] up0 = onRender(() -> gs.getLevelManager().getStairsUpCoords().clone());
        placePlayer(gs, up0[0], up0[1]);
        tapPlayer(gs);
        // The first wait must see the NewLevelScreen before the second wait checks for the return
        // to gs; otherwise the second wait could pass before the floor changes.
        waitUntil("the title card", () -> game().currScreen instanceof NewLevelScreen, 10);
        // titleCard joins the area-name words with spaces, then adds " / " and the floor label
        // text.
        assertEquals("Prison / Floor 1", titleCard());
        waitUntil("floor 1", () -> game().currScreen == gs, 10);
        assertEquals(1, (int) onRender(() -> gs.getLevelManager().getLevelNum()));
        int[] down1 = onRender(() -> gs.getLevelManager().getStairsDownCoords().clone());
        // Going up arrives on the new floor's stairs down, which is where the next tap starts.
        assertArrayEquals("on the stairs down", down1, playerTile(gs));

        tapPlayer(gs);
        waitUntil("the title card", () -> game().currScreen instanceof NewLevelScreen, 10);
        waitUntil("floor 0", () -> game().currScreen == gs, 10);
        assertEquals(0, (int) onRender(() -> gs.getLevelManager().getLevelNum()));
        // The player lands on the stairs up, and the stairs-up coordinates match the first
        // snapshot, so floor 0 was restored rather than rebuilt elsewhere.
        assertArrayEquals("the saved floor 0, on its stairs up", up0, playerTile(gs));
        assertArrayEquals(up0, onRender(() -> gs.getLevelManager().getStairsUpCoords()));
    }

    /** M7: the orb cube quest's teleport tile leads to hidden area -2 ("Dark Lab") and back; a save there loads changeLevel's textures. */
    @Test
    public void teleportEntersAndLeavesTheHiddenArea() throws Exception {
        GameScreen gs = seededGame("Fighter", 7);
        onRender(() -> {
            // The quest goes into quest slot 1 with objective levels 12 and 13. The quest levels
            // are all set to -1 before jumping straight to floor 12, where the teleport tile is
            // then looked up.
            QuestComp quest = new QuestComp(-1, 12, "orb_cube");
            quest.primaryObjectiveLevel = 12;
            quest.secondaryObjectiveLevel = 13;
            gs.getQuestComps()[1] = quest;
            gs.setQuestLevels(new int[] {-1, -1, -1, -1, -1});
            GameManagement.changeLevel(gs, 12);
        });
        // This wait allows 30 rather than 10, because changeLevel jumps several floors at once.
        waitUntil("floor 12", () -> game().currScreen == gs, 30);
        int[] teleport = onRender(() -> gs.getLevelManager().getTeleportCoords().clone());
        placePlayer(gs, teleport[0], teleport[1]);
        tapPlayer(gs);
        waitUntil("the title card", () -> game().currScreen instanceof NewLevelScreen, 10);
        assertEquals("Dark Lab / Hidden Area", titleCard());
        waitUntil("the hidden area", () -> game().currScreen == gs, 10);
        assertEquals(-2, (int) onRender(() -> gs.getLevelManager().getLevelNum()));
        // The hidden area puts the arriving player on tile (1, 1).
        assertArrayEquals(new int[] {1, 1}, playerTile(gs));
        // Only the region's x and y are compared later, not the TextureRegion object.
        TextureRegion floor = onRender(() -> game().resourceManager.floorTexture);

        click("btnSettings");
        click("btnMainMenu");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        // The floor-0 textures are loaded first, so the region check below passes only if loading
        // the save brings back the hidden area's textures itself.
        onRender(() -> game().resourceManager.loadLevelTextures(0)); // as a fresh start does
        click("load_game");
        waitUntil("the loaded game", () -> game().currScreen instanceof GameScreen, 30);
        GameScreen loaded = (GameScreen) game().currScreen;
        assertEquals(-2, (int) onRender(() -> loaded.getLevelManager().getLevelNum()));
        // The level label shows "H" instead of a number while on level -2.
        assertEquals("H", onRender(() -> loaded.getUserInterface().lblLevelNum.getText().toString()));
        TextureRegion loadedFloor = onRender(() -> game().resourceManager.floorTexture);
        assertEquals("hidden area textures", floor.getRegionX(), loadedFloor.getRegionX());
        assertEquals("hidden area textures", floor.getRegionY(), loadedFloor.getRegionY());

        // Tapping the player's own tile in the hidden area leads back to floor 12 and onto the
        // teleport tile it left from.
        tapPlayer(loaded);
        waitUntil("the title card", () -> game().currScreen instanceof NewLevelScreen, 10);
        waitUntil("floor 12", () -> game().currScreen == loaded, 10);
        assertEquals(12, (int) onRender(() -> loaded.getLevelManager().getLevelNum()));
        assertArrayEquals("back on the teleport tile", teleport, playerTile(loaded));
    }

    /** M8: killed by an enemy with no mind-transfer charge: DeathScreen names the killer, the save is invalidated and ranked. */
    @Test
    public void deathShowsTheDeathScreen() throws Exception {
        GameScreen gs = seededGame("Fighter", 8);
        String killer = onRender(() -> {
            TileComp p = gs.getEntityManager().getComponent(gs.getPlayerEntity(), TileComp.class);
            // The enemy goes on a walkable neighbour: with the player at (5, 7) it is placed at
            // (6, 7) when canMove allows that, and at (4, 7) otherwise.
            int x = gs.getLevelManager().canMove(p.x + 1, p.y) ? p.x + 1 : p.x - 1;
            int enemy = EntityTemplates.createEnemy(gs.getEntityManager(), x, p.y, Constants.enemyMeleeStrings[0],
                    false, false, false, 0, game().resourceManager, false, 0);
            // With 360-degree vision, the enemy notices the player whichever way it faces.
            gs.getEntityManager().getComponent(enemy, AIComp.class).vision360 = true;
            CombatComp combat = gs.getEntityManager().getComponent(gs.getPlayerEntity(), CombatComp.class);
            // One health point, no dodge and no absorption make the first hit fatal.
            combat.health = 1;
            combat.dodgeChance = 0;
            combat.fullAbsorption = 0;
            // Systems are re-initialised and the game is saved, so a valid save exists that the
            // death must then invalidate.
            gs.initSystems();
            gs.save();
            return gs.getEntityManager().getComponent(enemy, NameComp.class).displayName;
        });
        // The loop presses W at most 20 times, 20 frames apart, and stops as soon as the
        // DeathScreen appears. The assertion after it fails if the enemy has not killed the player
        // by then.
        for (int i = 0; i < 20 && !(game().currScreen instanceof DeathScreen); i++) {
            key(Input.Keys.W);
            frames(20);
        }
        assertTrue("the death screen", game().currScreen instanceof DeathScreen);
        // hasLabel only scans the stage's top-level actors.
        assertTrue("names the killer " + killer, onRender(() -> hasLabel(killer)));
        assertFalse("save invalidated", onRender(() -> Gdx.app.getPreferences("meta").getBoolean("save_valid")));
        assertFalse("levels cleared", onRender(() -> Gdx.app.getPreferences("level_0").contains("data")));
        RankingsManager ranks = rankings();
        // Exactly one finished game is counted, and none of them won.
        assertEquals(1, ranks.totalGames);
        assertEquals(0, ranks.wonGames);
        click("new_game");
        // This is asserted straight after the click, with no waitUntil.
        assertTrue(game().currScreen instanceof LoadoutScreen);
    }

    /** M9: Ctrl+Shift+Alt+\ through MyInputProcessor wins: VictoryScreen, the hero stored in endless_heroes, the game ranked won. */
    @Test
    public void winStoresTheHero() throws Exception {
        GameScreen gs = seededGame("Tank", 9);
        // Level 3 is set so the stored hero's title reads "Level 3 Tank".
        onRender(() -> gs.getEntityManager().getComponent(gs.getPlayerEntity(), CombatComp.class).level = 3);
        win();
        Preferences heroes = onRender(() -> Gdx.app.getPreferences("endless_heroes"));
        assertEquals("Level 3 Tank", onRender(() -> heroes.getString("hero0title")));
        // Besides the title, a non-empty hero0init string must be stored for the hero.
        assertFalse(onRender(() -> heroes.getString("hero0init")).isEmpty());
        assertFalse("save invalidated", onRender(() -> Gdx.app.getPreferences("meta").getBoolean("save_valid")));
        assertEquals(1, rankings().wonGames);
        click("main_menu");
        assertTrue(game().currScreen instanceof MainMenuScreen);
    }

    /** M10: a win with four stored heroes leads through Hero Database to HeroReplaceScreen, which overwrites the chosen slot. */
    @Test
    public void victoryReplacesAStoredHero() throws Exception {
        // The returned screen is unused; the game only has to be running before the hero store is
        // filled.
        seededGame("Marksman", 10);
        onRender(() -> {
            Preferences heroes = Gdx.app.getPreferences("endless_heroes");
            // Titles "Old 0" to "Old 3" fill four hero slots, so the win has to offer replacement
            // instead of storing the hero directly.
            for (int i = 0; i < 4; i++)
                heroes.putString("hero" + i + "title", "Old " + i);
            heroes.flush();
        });
        win();
        click("hero_replace");
        waitUntil("the hero database", () -> game().currScreen instanceof HeroReplaceScreen, 10);
        click("hero2");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        Preferences heroes = onRender(() -> Gdx.app.getPreferences("endless_heroes"));
        // CombatComp.level was not changed, so the title reads "Level 0 Marksman". Slot 1 keeping
        // "Old 1" shows that only the chosen slot was overwritten.
        assertEquals("Level 0 Marksman", onRender(() -> heroes.getString("hero2title")));
        assertFalse(onRender(() -> heroes.getString("hero2init")).isEmpty());
        assertEquals("Old 1", onRender(() -> heroes.getString("hero1title")));
    }

    /** M11: New Endless, then a stored hero on HeroSelectScreen: an endless floor 0 with that hero; a second New Endless ranks the first run. */
    @Test
    public void newEndlessStartsWithTheStoredHero() throws Exception {
        GameScreen endless = endlessGame(11);
        assertTrue(onRender(() -> endless.isEndless && endless.getLevelManager().isEndless));
        assertEquals(0, (int) onRender(() -> endless.getLevelManager().getLevelNum()));
        // The 777 max health was set by endlessGame before the win, so it marks the player as the
        // stored hero.
        assertEquals("the stored hero", 777, (int) onRender(() -> endless.getEntityManager()
                .getComponent(endless.getPlayerEntity(), CombatComp.class).maxHealth));
        assertEquals("Assassin", onRender(() -> endless.getGameRank().loadoutName));

        click("btnSettings");
        click("btnMainMenu");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        click("new_endless");
        waitUntil("the hero select", () -> game().currScreen instanceof HeroSelectScreen, 10);
        click("hero0");
        // The extra `!= endless` check matters because the old endless GameScreen also matches
        // `instanceof GameScreen`.
        waitUntil("the next endless game", () -> game().currScreen != endless && game().currScreen instanceof GameScreen, 30);
        // Endless runs are ranked under their own key, "endless_bestRanks", separate from the
        // "bestRanks" that rankings() reads.
        RankingsManager ranks = onRender(() -> new Json().fromJson(RankingsManager.class,
                Gdx.app.getPreferences("rankings").getString("endless_bestRanks")));
        assertNotNull("the abandoned endless run is ranked", ranks);
        assertEquals(1, ranks.totalGames);
        assertEquals("Assassin", ranks.ranks.get(0).loadoutName);
    }

    /** M12: Load Endless brings back the saved endless floor and player. */
    @Test
    public void loadEndlessRestoresTheEndlessSave() throws Exception {
        GameScreen endless = endlessGame(12);
        // The tile and texture number are snapshotted before leaving, so they can be compared with
        // the reloaded game.
        int[] tile = playerTile(endless);
        int textures = onRender(() -> endless.endlessLevelTextureNum);
        click("btnSettings");
        click("btnMainMenu");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        click("load_endless");
        waitUntil("the loaded endless game", () -> game().currScreen instanceof GameScreen, 30);
        GameScreen loaded = (GameScreen) game().currScreen;
        assertTrue(onRender(() -> loaded.isEndless && loaded.getLevelManager().isEndless));
        assertArrayEquals(tile, playerTile(loaded));
        assertEquals(textures, (int) onRender(() -> loaded.endlessLevelTextureNum));
        assertEquals(777, (int) onRender(() -> loaded.getEntityManager()
                .getComponent(loaded.getPlayerEntity(), CombatComp.class).maxHealth));
    }

    /**
     * The seed is set inside onRender, before newGame, so random calls made while the game is set
     * up repeat from run to run.
     */
    private GameScreen seededGame(String loadout, long seed) throws Exception {
        start();
        skipTutorial();
        onRender(() -> MathUtils.random.setSeed(seed));
        return newGame(loadout);
    }

    /** Wins an Assassin game with a marked hero, then starts an endless game with it. */
    private GameScreen endlessGame(long seed) throws Exception {
        // The 777 max health set next is checked by both endless tests to recognise this hero
        // after it is stored and picked again.
        GameScreen gs = seededGame("Assassin", seed);
        onRender(() -> gs.getEntityManager().getComponent(gs.getPlayerEntity(), CombatComp.class).maxHealth = 777);
        win();
        // The win stores the hero in slot hero0, which is clicked on HeroSelectScreen below.
        click("main_menu");
        click("new_endless");
        waitUntil("the hero select", () -> game().currScreen instanceof HeroSelectScreen, 10);
        click("hero0");
        waitUntil("the endless game", () -> game().currScreen instanceof GameScreen, 30);
        return (GameScreen) game().currScreen;
    }

    /** Holds left Ctrl, Shift and Alt and presses backslash, through the game's input chain. */
    private void win() throws Exception {
        // All four keys go straight to the current input processor on the render thread. Every
        // keyDown is sent before any keyUp, so Ctrl, Shift and Alt are still held when backslash
        // goes down.
        onRender(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int[] keys = {Input.Keys.CONTROL_LEFT, Input.Keys.SHIFT_LEFT, Input.Keys.ALT_LEFT, Input.Keys.BACKSLASH};
            for (int k : keys)
                input.keyDown(k);
            for (int k : keys)
                input.keyUp(k);
        });
        waitUntil("the victory screen", () -> game().currScreen instanceof VictoryScreen, 10);
    }

    /**
     * The tile is read on the render thread and returned as a new two-element array each call.
     */
    private static int[] playerTile(GameScreen gs) throws Exception {
        return onRender(() -> {
            TileComp tile = gs.getEntityManager().getComponent(gs.getPlayerEntity(), TileComp.class);
            return new int[] {tile.x, tile.y};
        });
    }

    private static void placePlayer(GameScreen gs, int x, int y) throws Exception {
        onRender(() -> {
            // The camera follows the player, so the tile stays on screen for later taps.
            moveEntity(gs, gs.getPlayerEntity(), x, y);
            gs.setCameraPositionTile(x, y);
        });
    }

    private static void tapPlayer(GameScreen gs) throws Exception {
        int[] tile = playerTile(gs);
        // The camera is centred again and two frames are rendered before the tap. This way the tap
        // also works after a floor change has moved the player.
        onRender(() -> gs.setCameraPositionTile(tile[0], tile[1]));
        frames(2);
        tapTile(gs, tile[0], tile[1]);
    }

    /** The area name words and the floor text of the shown NewLevelScreen. */
    private static String titleCard() throws Exception {
        return onRender(() -> {
            Object screen = game().currScreen;
            StringBuilder text = new StringBuilder();
            // lblAreaName is a private Label array. The words "Dark" and "Lab" become "Dark Lab",
            // and the floor label then gives "Dark Lab / Hidden Area".
            for (Label word : (Label[]) field(screen, "lblAreaName"))
                text.append(text.length() > 0 ? " " : "").append(word.getText());
            return text + " / " + ((Label) field(screen, "lblFloorNum")).getText();
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, not inherited
        // ones; any other name throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static boolean hasLabel(String text) {
        // Stage.getActors returns only the root group's children, so a label nested in a table or
        // group is not matched. It is called inside onRender.
        for (Actor actor : stage().getActors())
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text))
                return true;
        return false;
    }

    private static RankingsManager rankings() throws Exception {
        // The rankings are parsed from the JSON stored under "bestRanks", and a null result fails
        // the test.
        RankingsManager ranks = onRender(() -> new Json().fromJson(RankingsManager.class,
                Gdx.app.getPreferences("rankings").getString("bestRanks")));
        assertNotNull("no rankings", ranks);
        return ranks;
    }
}
