/*
 * End-to-end JUnit tests drive the running game through the statically imported GameDriver
 * helpers. Each test calls start, reaches screens by clicking named actors or tapping tiles, and
 * seeds or reads state inside onRender callbacks, whose return values come back to the test. The
 * preferences files meta, level_N, rankings, settings and tutorialdata are written and read
 * directly. This sets up saves and checks what the game stored. waitUntil, given a label and a
 * timeout, polls for screen changes that take several frames. The private helpers at the end find
 * entities by name, locate the player tile and read the visible label text.
 */
package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.telvador.injection.ComputerLogScreen;
import com.telvador.injection.Constants;
import com.telvador.injection.CrashScreen;
import com.telvador.injection.GameRank;
import com.telvador.injection.GameScreen;
import com.telvador.injection.MainMenuScreen;
import com.telvador.injection.MyInputProcessor;
import com.telvador.injection.RankingScreen;
import com.telvador.injection.RankingsManager;
import com.telvador.injection.SaveMetaData;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.BlockMoveComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.levelgeneration.LevelAnalyzer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class MenuJobsTest {

    /** M1: the desktop start loads the resources and shows the main menu with its buttons. */
    @Test
    public void launchShowsTheMainMenu() throws Exception {
        start();
        // A few extra frames pass after the menu appears and before any button visibility is read.
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        frames(3);
        for (String name : new String[] {"new_game", "logs", "rankings", "settings"})
            assertTrue(name, this.<Actor>visible(name));
        // Load Game is expected to exist but be hidden, so visible() works on it; the endless
        // button must not exist at all, which is why actor() is checked for null instead.
        assertFalse("no save, no Load Game", this.<Actor>visible("load_game"));
        assertNull("no endless hero, no endless button", actor("new_endless"));
    }

    /** M2: New Game with a loadout ranks the old save as a loss, clears its levels, and starts floor 0 with the loadout. */
    @Test
    public void newGameRanksOldSaveAndStartsWithLoadout() throws Exception {
        start();
        skipTutorial();
        // Seeds an earlier run: meta/data holds a SaveMetaData for a Marksman run that reached
        // floor 3, save_valid marks it loadable, and level_3/data stands for that run's stored
        // floor. A new MainMenuScreen is then created after the prefs are written.
        onRender(() -> {
            SaveMetaData old = new SaveMetaData();
            old.gameRank = new GameRank();
            old.gameRank.loadoutName = "Marksman";
            old.gameRank.maxLevel = 3;
            prefs("meta").putString("data", new Json().toJson(old)).putBoolean("save_valid", true).flush();
            prefs("level_3").putString("data", "old level").flush();
            game().switchScreen(new MainMenuScreen(game()));
        });
        GameScreen gs = newGame("Tank");
        // Parses rankings/bestRanks back into a RankingsManager. One total game with zero wins
        // shows the old Marksman save was counted as a loss.
        RankingsManager ranks = onRender(() -> new Json().fromJson(RankingsManager.class, prefs("rankings").getString("bestRanks")));
        assertEquals(1, ranks.totalGames);
        assertEquals(0, ranks.wonGames);
        assertEquals("Marksman", ranks.ranks.get(0).loadoutName);
        assertFalse("old level cleared", onRender(() -> prefs("level_3").contains("data")));
        assertEquals(0, (int) onRender(() -> gs.getLevelManager().getLevelNum()));
        // Collects the name of every pickup lying on the player's own tile, which holds the Tank
        // loadout: one rigid_vest and four syringe_absorption.
        List<String> onBed = onRender(() -> {
            TileComp p = gs.getEntityManager().getComponent(gs.getPlayerEntity(), TileComp.class);
            List<String> names = new ArrayList<>();
            for (PickupComp pc : gs.getEntityManager().<PickupComp>getAllComponentsOfType(PickupComp.class)) {
                TileComp t = gs.getEntityManager().getComponent(pc.entity, TileComp.class);
                if (t != null && t.x == p.x && t.y == p.y)
                    names.add(gs.getEntityManager().getComponent(pc.entity, NameComp.class).name);
            }
            return names;
        });
        assertTrue(onBed.toString(), onBed.contains("rigid_vest"));
        assertEquals(onBed.toString(), 4, Collections.frequency(onBed, "syringe_absorption"));
    }

    /** M3: pausing the app, and in-game Settings then Main Menu, write level_0/data, meta/data and meta/save_valid. */
    @Test
    public void saveWritesLevelAndMeta() throws Exception {
        start();
        skipTutorial();
        newGame("Fighter");
        // The first save path is the application pause callback.
        onRender(() -> game().pause());
        assertSaved();
        // Clearing every pref means the second assertSaved can only pass if Settings then Main
        // Menu writes the save by itself. skipTutorial0 writes the tutorialFinished flag again
        // straight after the clear.
        onRender(() -> {
            clearPrefs();
            skipTutorial0();
        });
        click("btnSettings");
        click("btnMainMenu");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
        assertSaved();
        assertTrue("Load Game offered", this.<Actor>visible("load_game"));
    }

    /**
     * The expected floor 0 and Fighter loadout are fixed, so this check fits only a save made
     * right after newGame("Fighter").
     */
    private void assertSaved() throws Exception {
        assertTrue(onRender(() -> prefs("meta").getBoolean("save_valid")));
        assertTrue(onRender(() -> prefs("level_0").getString("data").length() > 0));
        SaveMetaData meta = onRender(() -> new Json().fromJson(SaveMetaData.class, prefs("meta").getString("data")));
        assertEquals(0, meta.currLevel);
        assertEquals("Fighter", meta.gameRank.loadoutName);
    }

    /** M4: Load Game brings back the saved floor, the player's position, the inventory and stat points. */
    @Test
    public void loadGameRestoresFloorPlayerAndInventory() throws Exception {
        start();
        skipTutorial();
        GameScreen gs = newGame("Fighter");
        // In one callback: the baton is found and put in the bag, stat points are set to 3, and
        // the player moves to a random room point. The returned target is where the loaded player
        // must stand.
        int[] where = onRender(() -> {
            int baton = findNamed(gs, "cracked_baton");
            gs.getUserInterface().inventory.addItem(baton, gs.getEntityManager().getComponent(baton, InventoryComp.class));
            gs.setPlayerStatPoints(3);
            return movePlayer(gs, LevelAnalyzer.getRandomRoomPoint(gs.getLevelManager().getGrid()));
        });
        // The grid is snapshotted before leaving so assertLoaded can compare the loaded floor
        // element by element.
        Object[] grid = onRender(() -> gs.getLevelManager().getGrid());
        click("btnSettings");
        click("btnMainMenu");
        waitUntil("Load Game", () -> game().currScreen instanceof MainMenuScreen, 10);
        click("load_game");
        // The wait also requires a screen instance other than gs, so the old game screen still
        // showing cannot satisfy it.
        waitUntil("the loaded game", () -> game().currScreen instanceof GameScreen && game().currScreen != gs, 20);
        GameScreen loaded = (GameScreen) game().currScreen;
        assertLoaded(loaded, grid, where);
        assertEquals(3, (int) onRender(() -> loaded.getPlayerStatPoints()));
        assertTrue("baton in the bag", onRender(() -> inventoryHolds(loaded, "cracked_baton")));
    }

    /** M5: MainGame.resume rebuilds the game screen from the save written by MainGame.pause. */
    @Test
    public void resumeRebuildsGameScreen() throws Exception {
        start();
        skipTutorial();
        GameScreen gs = newGame("Assassin");
        int[] where = onRender(() -> movePlayer(gs, LevelAnalyzer.getRandomRoomPoint(gs.getLevelManager().getGrid())));
        Object[] grid = onRender(() -> gs.getLevelManager().getGrid());
        // pause and resume run in the same callback, so no frame passes between writing the save
        // and rebuilding from it.
        onRender(() -> {
            game().pause();
            game().resume();
        });
        frames(5);
        assertNotSame("a new game screen", gs, game().currScreen);
        assertLoaded((GameScreen) game().currScreen, grid, where);
    }

    /**
     * A restored game must be on floor 0, have an equal grid, and have the player on the tile
     * recorded before saving.
     */
    private void assertLoaded(GameScreen gs, Object[] grid, int[] where) throws Exception {
        assertEquals(0, (int) onRender(() -> gs.getLevelManager().getLevelNum()));
        assertArrayEquals("same floor", grid, onRender(() -> gs.getLevelManager().getGrid()));
        TileComp tile = onRender(() -> gs.getEntityManager().getComponent(gs.getPlayerEntity(), TileComp.class));
        assertArrayEquals(where, new int[] {tile.x, tile.y});
    }

    /** M13: Computer Logs shows the first log, pages with Next/Prev (hidden at the ends), and Back returns to the menu. */
    @Test
    public void computerLogsPageAndGoBack() throws Exception {
        start();
        click("logs");
        waitUntil("the log screen", () -> game().currScreen instanceof ComputerLogScreen, 10);
        // labels() returns all visible text, so contains checks that the log's full text is on
        // screen.
        assertTrue(labels().contains(Constants.computerLogs.get(0)));
        assertFalse(this.<Actor>visible("prev"));
        click("next");
        assertTrue(labels().contains(Constants.computerLogs.get(1)));
        assertTrue(this.<Actor>visible("prev"));
        click("prev");
        assertTrue(labels().contains(Constants.computerLogs.get(0)));
        // After the Next/Prev round trip the screen is back on log 0, so size - 1 clicks reach the
        // last log. For example, with 3 logs two clicks go 0 to 1 to 2.
        for (int i = 1; i < Constants.computerLogs.size; i++)
            click("next");
        assertTrue(labels().contains(Constants.computerLogs.peek()));
        assertFalse(this.<Actor>visible("next"));
        click("back");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
    }

    /** M14: Rankings shows won/total and the rows, toggles to endless ranks, and Clear empties only the mode shown. */
    @Test
    public void rankingsShowToggleAndClear() throws Exception {
        start();
        // The normal rankings are built through updateRankingsManager, one call with true and one
        // with false, which should read as Games won: 1/2. The endless rankings are written
        // directly as JSON under endless_bestRanks with totalGames 5 and one Marksman rank.
        onRender(() -> {
            GameScreen.updateRankingsManager(true, rank("Tank", 9), false);
            GameScreen.updateRankingsManager(false, rank("Assassin", 4), false);
            RankingsManager endless = new RankingsManager();
            endless.totalGames = 5;
            endless.addGameRank(rank("Marksman", 7));
            prefs("rankings").putString("endless_bestRanks", new Json().toJson(endless)).flush();
        });
        click("rankings");
        waitUntil("the rankings", () -> game().currScreen instanceof RankingScreen, 10);
        String normal = labels();
        assertTrue(normal, normal.contains("Games won: 1/2") && normal.contains("Tank") && normal.contains("Assassin"));
        click("switch_endless");
        String endless = labels();
        assertTrue(endless, endless.contains("Endless") && endless.contains("Games played: 5") && endless.contains("Marksman"));
        click("clear_rankings");
        // The wait polls the visible text until the endless count reads 0. Switching back to
        // normal afterwards shows 1/2, which proves Clear left the normal rankings alone.
        waitUntil("a fresh rankings screen", () -> visibleText().contains("Games played: 0"), 10);
        assertFalse(labels().contains("Marksman"));
        click("switch_normal");
        assertTrue(labels().contains("Games won: 1/2"));
    }

    /** M15: the Settings panel toggles sound and music in the menu and in game, resets zoom and tutorial, and goes to the main menu. */
    @Test
    public void settingsInMenuAndInGame() throws Exception {
        start();
        click("settings");
        // After one click each, both the sound and music prefs must read false.
        click("btnSound");
        click("btnMusic");
        assertFalse(onRender(() -> prefs("settings").getBoolean("sound") || prefs("settings").getBoolean("music")));
        assertTrue(labels().contains("Sound (Off)"));
        // A second Settings click closes the panel, seen as the Sound label no longer being
        // visible.
        click("settings");
        assertFalse("the panel closes", labels().contains("Sound (Off)"));
        skipTutorial();
        GameScreen gs = newGame("Civilian");
        // The new game screen must take the sound and music off state set in the menu.
        assertFalse(gs.doSound || gs.doMusic);
        onRender(() -> {
            // Zoom is set both in the pref and on the camera, so Reset Zoom must undo both: the
            // pref is removed and the camera returns to 1.
            prefs("settings").putFloat("cameraZoom", 2f).flush();
            gs.getCamera().zoom = 2f;
        });
        click("btnSettings");
        click("btnSound");
        click("btnMusic");
        assertTrue(gs.doSound && gs.doMusic);
        click("btnZoom");
        assertFalse(onRender(() -> prefs("settings").contains("cameraZoom")));
        assertEquals(1f, gs.getCamera().zoom, 0f);
        click("btnTutorial");
        // Reset Tutorial must clear both the static flag and the stored tutorialFinished pref.
        assertFalse(Constants.TUTORIAL_FINISHED || onRender(() -> prefs("tutorialdata").contains("tutorialFinished")));
        click("btnMainMenu");
        waitUntil("the main menu", () -> game().currScreen instanceof MainMenuScreen, 10);
    }

    /** M16: each tip shows once; a tap closes a one-page tip without moving, pages a multi-page tip, and Reset Tutorial starts it at page one again. */
    @Test
    public void tutorialTipsPageAndShowOnce() throws Exception {
        start();
        // Seeds libGDX's shared random generator before the new game is created. skipTutorial is
        // not called, so the opening tip shows.
        onRender(() -> MathUtils.random.setSeed(16));
        GameScreen gs = newGame("Fighter");
        UserInterface ui = gs.getUserInterface();
        assertTrue(ui.tutorialActive && labels().contains(Constants.msgOpening));
        int[] home = onRender(() -> playerTile(gs));
        int side = onRender(() -> freeSide(gs, home));
        // The first tap, on the free neighbour of the bed, may only close the tip. touched stays
        // false for 30 frames and the player stays home.
        tapTile(gs, home[0] + side, home[1]);
        assertFalse("tap closes the tip", ui.tutorialActive);
        frames(30);
        assertFalse("and does not reach the map", MyInputProcessor.touched);
        assertArrayEquals(home, onRender(() -> playerTile(gs)));

        // A second tap on the same tile brings up tutMoveCancel. Each tap on home then advances
        // one page, and the tap after the last page closes the tip.
        tapTile(gs, home[0] + side, home[1]);
        waitUntil("the move tip", () -> ui.tutorialActive && ui.currTutorial == Constants.tutMoveCancel, 10);
        String[] pages = Constants.tutMoveCancel.messages;
        for (int i = 1; i < pages.length; i++) {
            tapTile(gs, home[0], home[1]);
            assertTrue(ui.tutorialActive && labels().contains(pages[i]));
        }
        tapTile(gs, home[0], home[1]);
        assertFalse("the last page closes", ui.tutorialActive);

        // Tapping home walks the player back. Ten further frames check that the already seen tip
        // does not open again.
        tapTile(gs, home[0], home[1]);
        waitUntil("back home", () -> Arrays.equals(home, playerTile(gs)), 10);
        frames(10);
        assertFalse("a seen tip stays closed", ui.tutorialActive);

        // Settings, Reset Tutorial, then Settings again closes the panel. The same side tap must
        // show tutMoveCancel from page 0, and one tap must move to page 1 instead of closing.
        click("btnSettings");
        click("btnTutorial");
        click("btnSettings");
        tapTile(gs, home[0] + side, home[1]);
        waitUntil("the move tip again", () -> ui.tutorialActive && ui.currTutorial == Constants.tutMoveCancel, 10);
        assertTrue(labels().contains(pages[0]));
        tapTile(gs, home[0], home[1]);
        assertTrue("page two, not closed", ui.tutorialActive && labels().contains(pages[1]));
    }

    /** M17: an exception in a screen's render makes MainGame.render show the CrashScreen with the trace. */
    @Test
    public void crashInRenderShowsCrashScreen() throws Exception {
        start();
        // The anonymous ScreenAdapter is the first anonymous class in MenuJobsTest, which is why
        // the trace must contain MenuJobsTest$1.render.
        onRender(() -> game().switchScreen(new ScreenAdapter() {
            @Override
            public void render(float delta) {
                throw new IllegalStateException("boom");
            }
        }));
        // Polls for up to 10 seconds by running an empty onRender callback on each pass until the
        // CrashScreen appears.
        long end = System.currentTimeMillis() + 10000;
        while (!(game().currScreen instanceof CrashScreen) && System.currentTimeMillis() < end)
            onRender(() -> null);
        assertTrue(game().currScreen instanceof CrashScreen);
        String trace = onRender(() -> stage().getRoot().<Label>findActor("trace").getText().toString());
        assertTrue(trace, trace.startsWith("The game crashed:") && trace.contains("MenuJobsTest$1.render"));
    }

    /**
     * Each name opens a separate preferences store through Gdx.app.
     */
    private static Preferences prefs(String name) {
        return Gdx.app.getPreferences(name);
    }

    /**
     * Writes the tutorialFinished flag directly; the test calls it from inside an onRender
     * callback.
     */
    private static void skipTutorial0() {
        prefs("tutorialdata").putBoolean("tutorialFinished", true).flush();
    }

    /**
     * Builds a rank with a fixed weapon name, so only the loadout and the max level vary between
     * the rows.
     */
    private static GameRank rank(String loadout, int maxLevel) {
        GameRank rank = new GameRank();
        rank.loadoutName = loadout;
        rank.bestWeaponName = "Fist";
        rank.maxLevel = maxLevel;
        return rank;
    }

    /**
     * Returns the first entity whose NameComp matches. It throws AssertionError, failing the test,
     * when none exists.
     */
    private static int findNamed(GameScreen gs, String name) {
        for (NameComp n : gs.getEntityManager().<NameComp>getAllComponentsOfType(NameComp.class))
            if (name.equals(n.name))
                return n.entity;
        throw new AssertionError("no " + name);
    }

    /**
     * Scans rows 0 to 6 and columns 0 to 3 of the slots; a negative entity id marks an empty slot.
     */
    private static boolean inventoryHolds(GameScreen gs, String name) {
        for (int r = 0; r < 7; r++)
            for (int c = 0; c < 4; c++) {
                int e = gs.getUserInterface().inventory.slots[r][c].entity;
                if (e >= 0 && name.equals(gs.getEntityManager().getComponent(e, NameComp.class).name))
                    return true;
            }
        return false;
    }

    /**
     * Returns the target tile so the caller can keep it as the expected position.
     */
    private static int[] movePlayer(GameScreen gs, int[] to) {
        moveEntity(gs, gs.getPlayerEntity(), to[0], to[1]);
        return to;
    }

    private static int[] playerTile(GameScreen gs) {
        TileComp tile = gs.getEntityManager().getComponent(gs.getPlayerEntity(), TileComp.class);
        return new int[] {tile.x, tile.y};
    }

    /** -1 or +1: the side of the bed tile with no blocking entity (both sides are floor). */
    private static int freeSide(GameScreen gs, int[] home) {
        for (BlockMoveComp b : gs.getEntityManager().<BlockMoveComp>getAllComponentsOfType(BlockMoveComp.class)) {
            TileComp t = gs.getEntityManager().getComponent(b.entity, TileComp.class);
            if (t != null && t.x == home[0] + 1 && t.y == home[1])
                return -1;
        }
        return 1;
    }

    /**
     * findActor must find the actor, since isVisible is called on its result, so this is used only
     * for actors that exist.
     */
    private <T extends Actor> boolean visible(String name) throws Exception {
        return onRender(() -> stage().getRoot().findActor(name).isVisible());
    }

    /**
     * Runs visibleText through onRender so the test can read the text.
     */
    private static String labels() throws Exception {
        return onRender(() -> visibleText());
    }
}
