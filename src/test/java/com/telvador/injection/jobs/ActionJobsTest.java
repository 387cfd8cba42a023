/*
 * End-to-end tests of player and enemy actions in a running game, driven through GameDriver on the
 * render thread. Each test calls arena, which starts or reuses the game, skips the tutorial,
 * begins a Fighter run and turns floor 0 into one walled, unseen room with a fixed random seed.
 * The test then sends taps, drags, keys and button clicks through the real input chain. It waits
 * for turns, health or positions to change. Static state such as TurnSystem.turn,
 * HumanActionCreator.targetX and RenderSystem.floatingTexts is read and reset only inside
 * onRender.
 */
package com.telvador.injection.jobs;

import static com.telvador.injection.GameDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.FloatingText;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.AIControllers.HumanActionCreator;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.pathfind.AStar;
import com.telvador.injection.systems.RenderSystem;
import com.telvador.injection.systems.TurnSystem;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;
import org.junit.Test;

public class ActionJobsTest {

    /** G1: a tap on a seen tile walks the A* path a step a turn, refreshing the fog; a second tap cancels. */
    @Test
    public void tapWalksThePathAndAnotherTapCancels() throws Exception {
        // Cognition 60 of 200 gives a vision of 5 tiles.
        GameScreen gs = arena(3, 10, g -> combat(g, g.getPlayerEntity()).cognition = 60);
        LevelManager lm = gs.getLevelManager();
        // From (3, 10), the tile (8, 10) is 5 tiles away and seen, while (12, 10) at 9 tiles is
        // not, so the tap targets a tile already seen.
        assertTrue(onRender(() -> lm.isEverVisible(8, 10) && !lm.isEverVisible(12, 10)));
        // TurnSystem.turn is static and carries over between tests, so each test reads it first
        // and checks differences.
        int turn0 = onRender(() -> TurnSystem.turn);
        tapTile(gs, 8, 10);
        // Five steps from x 3 to x 8 at one turn each end at turn0 + 5; at also waits for the
        // smooth position to reach the tile.
        waitUntil("the walk to (8,10)", () -> at(gs, gs.getPlayerEntity(), 8, 10) && TurnSystem.turn == turn0 + 5, 10);
        // From (8, 10), the tile (12, 10) is 4 tiles away and inside vision, which only a refresh
        // during the walk can show.
        assertTrue("fog refreshed on the way", onRender(() -> lm.isCurrVisible(12, 10, TurnSystem.turn)));

        tapTile(gs, 13, 10);
        // Waits until the walk has begun, so the second tap lands mid-path.
        waitUntil("the first step", () -> tile(gs, gs.getPlayerEntity()).x >= 9, 10);
        tapTile(gs, 13, 10);
        // Leaves time for any further steps before checking that the walk stopped.
        frames(40);
        assertTrue("stopped short", onRender(() -> tile(gs, gs.getPlayerEntity()).x < 13
                && gs.getEntityManager().getComponent(gs.getPlayerEntity(), PathComp.class).path.size == 0));
    }

    /** G1: a player without a PathComp still steps toward a tapped tile. */
    @Test
    public void tapWithoutPathCompStepsTowardTheTile() throws Exception {
        // Removed in setup, before arena calls initSystems.
        GameScreen gs = arena(3, 10, g -> g.getEntityManager().removeComponent(g.getPlayerEntity(), PathComp.class));
        tapTile(gs, 8, 10);
        // Only one step is asserted: toward x 8, the next tile from x 3 is x 4.
        waitUntil("a step toward (8,10)", () -> at(gs, gs.getPlayerEntity(), 4, 10), 10);
    }

    /** G2: a drag pans the camera, the centre-camera button brings it back, a pinch zooms and keeps settings/cameraZoom. */
    @Test
    public void dragPinchAndCentreTheCamera() throws Exception {
        GameScreen gs = arena(10, 10, null);
        float x0 = onRender(() -> gs.getCamera().position.x);
        onRender(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            // (640, 360) is the centre of the 1280×720 window the desktop launcher opens.
            input.touchDown(640, 360, 0, Input.Buttons.LEFT);
            // Five drags of 40 px move the pointer 200 px to the right; the check below asks only
            // for more than one 64-px tile of camera travel.
            for (int i = 1; i <= 5; i++)
                input.touchDragged(640 + 40 * i, 360, 0);
            input.touchUp(840, 360, 0, Input.Buttons.LEFT);
        });
        frames(2);
        assertTrue("panned", onRender(() -> Math.abs(gs.getCamera().position.x - x0) > 64));
        // After a pan, the centre-camera button is shown.
        assertTrue(onRender(() -> stage().getRoot().findActor("center_camera").isVisible()));
        click("center_camera");
        // Centring puts the camera on the player's tile: 10 tiles × 64 px = 640.
        assertEquals(10 * 64f, onRender(() -> gs.getCamera().position.x), 0.01f);

        onRender(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown(600, 360, 0, Input.Buttons.LEFT);
            // A second pointer starts 80 px from the first, and dragging it to 760 widens the gap
            // to 160, so MyGestureListener takes the zoom from 1 to 1 × 80 / 160 = 0.5.
            input.touchDown(680, 360, 1, Input.Buttons.LEFT);
            input.touchDragged(760, 360, 1);
            input.touchUp(760, 360, 1, Input.Buttons.LEFT);
            input.touchUp(600, 360, 0, Input.Buttons.LEFT);
        });
        frames(2);
        assertEquals(0.5f, onRender(() -> gs.getCamera().zoom), 0.01f);
        // MyGestureListener stores each new zoom in the settings preferences; it is read back here
        // with a default of 1.
        assertEquals(0.5f, onRender(() -> Gdx.app.getPreferences("settings").getFloat("cameraZoom", 1f)), 0.01f);
    }

    /** G3: the W key, the Wait button and a tap on the player's own tile each pass one turn. */
    @Test
    public void waitKeyButtonAndOwnTilePassATurn() throws Exception {
        GameScreen gs = arena(10, 10, null);
        int turn0 = onRender(() -> TurnSystem.turn);
        key(Input.Keys.W);
        waitUntil("a turn after W", () -> TurnSystem.turn == turn0 + 1, 5);
        click("wait");
        waitUntil("a turn after Wait", () -> TurnSystem.turn == turn0 + 2, 5);
        tapTile(gs, 10, 10);
        waitUntil("a turn after the own-tile tap", () -> TurnSystem.turn == turn0 + 3, 5);
        // Ten more frames confirm that no extra turn passes after the three actions.
        frames(10);
        assertEquals(turn0 + 3, (int) onRender(() -> TurnSystem.turn));
        // None of the three actions moved the player.
        assertTrue(at(gs, gs.getPlayerEntity(), 10, 10));
    }

    /** G4: a tap on an adjacent enemy hits it (damage text); the A key attacks again and a sure dodge shows "dodged". */
    @Test
    public void meleeByTapAndByKey() throws Exception {
        // A one-element array lets the setup lambda hand back the enemy id, because a lambda
        // cannot assign a local variable.
        int[] foe = new int[1];
        // 1000 health keeps the enemy alive through several hits.
        GameScreen gs = arena(10, 10, g -> foe[0] = enemy(g, 11, 10, 1000));
        tapTile(gs, 11, 10);
        waitUntil("the hit", () -> combat(gs, foe[0]).health < 1000, 5);
        int hp = onRender(() -> combat(gs, foe[0]).health);
        // The floating text shows the damage dealt, measured as the drop from 1000.
        assertTrue("damage text", onRender(() -> hasText("" + (1000 - hp))));

        onRender(() -> {
            // Returns the enemy to (11, 10) in case it moved; the dodge chance of 1 below makes
            // the next attack a sure dodge.
            moveEntity(gs, foe[0], 11, 10);
            combat(gs, foe[0]).dodgeChance = 1;
            gs.getEntityManager().getComponent(foe[0], AIComp.class).awareness = 2;
            // Cleared so that a "dodged" text found below can only come from this attack.
            RenderSystem.floatingTexts.clear();
        });
        key(Input.Keys.A);
        waitUntil("the dodge", () -> hasText("dodged"), 5);
        // A dodge leaves health unchanged.
        assertEquals(hp, (int) onRender(() -> combat(gs, foe[0]).health));
    }

    /** G5: T key targets the enemy, the Weapon button fires a projectile that hits it; a tap on it fires again. */
    @Test
    public void rangedFireAtTargetAndByTap() throws Exception {
        int[] foe = new int[1];
        GameScreen gs = arena(10, 10, g -> {
            combat(g, g.getPlayerEntity()).ranged = true;
            foe[0] = enemy(g, 14, 10, 1000);
            // Dodge chance 0 rules out a dodge, so the health checks do not depend on chance.
            combat(g, foe[0]).dodgeChance = 0;
        });
        key(Input.Keys.T);
        // T stores the target's tile in HumanActionCreator; 14 is the enemy's x.
        assertEquals(14, (int) onRender(() -> HumanActionCreator.targetX));
        click("weapon");
        waitUntil("the shot to hit", () -> combat(gs, foe[0]).health < 1000, 5);
        assertEquals("target cleared", -1, (int) onRender(() -> HumanActionCreator.targetX));
        int hp = onRender(() -> combat(gs, foe[0]).health);
        // Lets the enemy act, so the tap goes to the tile it holds now, read from its TileComp.
        frames(10);
        TileComp at = onRender(() -> tile(gs, foe[0]));
        tapTile(gs, at.x, at.y);
        waitUntil("the tapped shot to hit", () -> combat(gs, foe[0]).health < hp, 5);
    }

    /** G6: a kill gives XP and a level (stat point, XP bar), drops loot and the key card; the level and increase_health buttons spend the point. */
    @Test
    public void killLevelsUpDropsAndSpendsAPoint() throws Exception {
        int[] foe = new int[1];
        GameScreen gs = arena(10, 10, g -> {
            // 1 health makes a single hit a kill.
            foe[0] = enemy(g, 11, 10, 1);
            CombatComp c = combat(g, foe[0]);
            c.experience = 150;
            c.hasKeyCard = true;
            c.itemDropChance = 1;
        });
        tapTile(gs, 11, 10);
        waitUntil("the kill", () -> gs.getEntityManager().getComponent(foe[0], CombatComp.class) == null, 5);
        // %.2f rounds the XP fraction, so a float near one third compares equal to 0.33.
        assertEquals("level, points, XP bar, level button", "1 1 0.33 1", onRender(() -> String.format("%d %d %.2f %s",
                combat(gs, gs.getPlayerEntity()).level, gs.getPlayerStatPoints(), gs.getUserInterface().experiencePercent,
                gs.getUserInterface().btnPlayerLevel.getText())));
        // Counts entities other than the player that are left on the dead enemy's tile.
        int onTile = onRender(() -> {
            int n = 0;
            for (TileComp t : gs.getEntityManager().<TileComp>getAllComponentsOfType(TileComp.class))
                if (t.x == 11 && t.y == 10 && t.entity != gs.getPlayerEntity()) n++;
            return n;
        });
        assertEquals("key card and loot", 2, onTile);
        assertTrue(onRender(() -> gs.getEntityManager().<NameComp>getAllComponentsOfType(NameComp.class)
                .select(n -> n.name.equals("key_card")).iterator().hasNext()));

        click("player_level");
        assertTrue(onRender(() -> gs.getUserInterface().tblPlayerStats.isVisible()));
        int maxHealth = onRender(() -> combat(gs, gs.getPlayerEntity()).maxHealth);
        click("increase_health");
        // After spending one point: none left, health stat 1, and max health up by 80.
        assertEquals("points, health stat, max health", "0 1 " + (maxHealth + 80), onRender(() -> gs.getPlayerStatPoints() + " "
                + combat(gs, gs.getPlayerEntity()).stat_health + " " + combat(gs, gs.getPlayerEntity()).maxHealth));
    }

    /** G18: a guard that sees the player chases it through TurnSystem and StealthAI and attacks it. */
    @Test
    public void enemySeesChasesAndAttacks() throws Exception {
        int[] foe = new int[1];
        GameScreen gs = arena(10, 10, g -> {
            foe[0] = enemy(g, 10, 5, 1000);
            tile(g, foe[0]).dir = 90;
        });
        // Draws the guard's vision cone with a fresh SpriteBatch and reads the batch colour's
        // alpha afterwards; the cone must leave it at 1.
        float tint = onRender(() -> {
            SpriteBatch batch = new SpriteBatch();
            batch.begin();
            new RenderSystem(batch, gs).drawVision(gs.getEntityManager().getComponent(foe[0], PositionComp.class));
            float alpha = batch.getColor().a;
            batch.end();
            batch.dispose();
            return alpha;
        });
        assertEquals("tint restored after the vision cone", 1f, tint, 0f);
        int max = onRender(() -> combat(gs, gs.getPlayerEntity()).maxHealth);
        // Waits up to 12 turns, each a W key and 10 frames, and stops early once the player's
        // health drops.
        for (int i = 0; i < 12 && onRender(() -> combat(gs, gs.getPlayerEntity()).health) == max; i++) {
            key(Input.Keys.W);
            frames(10);
        }
        assertTrue("player hurt", onRender(() -> combat(gs, gs.getPlayerEntity()).health) < max);
        assertEquals(2, (int) onRender(() -> gs.getEntityManager().getComponent(foe[0], AIComp.class).awareness));
        // The guard started at y 5, and y 9 or more puts it within a tile of the player at y 10.
        assertTrue("chased", onRender(() -> tile(gs, foe[0]).y) >= 9);
    }

    /** G18: an AI's capped A* search (AIComp.astarState) is resumed by PathContinueSystem until the path reaches its goal. */
    @Test
    public void cappedSearchIsResumed() throws Exception {
        int[] foe = new int[1];
        GameScreen gs = arena(2, 2, g -> {
            // Fills column x 10 with walls from y 1 to 16, between the guard at (5, 10) and its
            // goal at (15, 10), forcing a detour.
            for (int y = 1; y <= 16; y++)
                g.getLevelManager().getGrid()[y][10] = LevelTile.WALL;
            foe[0] = enemy(g, 5, 10, 1000);
            AIComp ai = g.getEntityManager().getComponent(foe[0], AIComp.class);
            ai.goalPriority = 50;
            ai.goalX = 15;
            ai.goalY = 10;
        });
        key(Input.Keys.W);
        // A null astarState means no search is left to resume.
        waitUntil("the search to finish", () -> gs.getEntityManager().getComponent(foe[0], AIComp.class).astarState == null, 5);
        PathComp path = onRender(() -> gs.getEntityManager().getComponent(foe[0], PathComp.class));
        // peek gives the path's last entry, which must be the goal as the flat index AStar.sub2ind
        // builds.
        assertEquals(AStar.sub2ind(15, 10, gs.getLevelManager().getWidth()), (int) path.path.peek());
    }

    /** G20: after a turn, a wall hides the tiles behind it while open floor as far away stays in view. */
    @Test
    public void wallsHideWhatLiesBehind() throws Exception {
        GameScreen gs = arena(5, 10, g -> {
            for (int y = 8; y <= 12; y++)
                g.getLevelManager().getGrid()[y][7] = LevelTile.WALL;
        });
        key(Input.Keys.W);
        LevelManager lm = gs.getLevelManager();
        // (7, 10) is the wall face 2 tiles away and (5, 14) is open floor 4 tiles away; both are
        // in view.
        assertTrue(onRender(() -> lm.isCurrVisible(7, 10, TurnSystem.turn) && lm.isCurrVisible(5, 14, TurnSystem.turn)));
        // (9, 10) is also 4 tiles away but lies behind the wall, so it has never been seen.
        assertFalse(onRender(() -> lm.isEverVisible(9, 10)));
    }

    /** G22: S writes mypixmap.png in the home folder, D toggles debug, Esc quits and saves through MainGame.pause. */
    @Test
    public void screenshotDebugAndQuitKeys() throws Exception {
        arena(10, 10, null);
        // user.home is the temporary folder GameDriver.start sets, so the screenshot lands there.
        File shot = new File(System.getProperty("user.home"), "mypixmap.png");
        shot.delete();
        key(Input.Keys.S);
        // A non-empty file shows the screenshot was written during the key's frames.
        assertTrue(shot.length() > 0);
        boolean debug = onRender(() -> Constants.DEBUG);
        key(Input.Keys.D);
        assertNotEquals(debug, onRender(() -> Constants.DEBUG));
        // A second D restores the debug flag for later tests.
        key(Input.Keys.D);

        // The key is sent directly rather than through key, whose extra frames would wait on an
        // app that is shutting down.
        onRender(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE));
        // Polls for up to 30 s (300 × 100 ms) for the game thread to end.
        for (int i = 0; i < 300 && running(); i++)
            Thread.sleep(100);
        assertFalse("the app quit", running());
        // On desktop, Preferences are files under .prefs in the home folder; meta must hold the
        // save_valid key written on pause.
        String meta = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".prefs/meta").toPath()));
        assertTrue(meta, meta.contains("save_valid"));
    }

    /** A new game on floor 0 whose map is made one unseen walled room holding only the player at (x, y) and what setup adds. */
    private static GameScreen arena(int x, int y, Consumer<GameScreen> setup) throws Exception {
        start();
        skipTutorial();
        GameScreen gs = newGame("Fighter");
        onRender(() -> {
            // Seeds MathUtils.random so that random rolls repeat from run to run.
            MathUtils.random.setSeed(42);
            LevelManager lm = gs.getLevelManager();
            LevelTile[][] grid = lm.getGrid();
            for (int r = 0; r < grid.length; r++)
                for (int c = 0; c < grid[0].length; c++) {
                    // Border rows and columns become walls and the rest becomes floor; the grid is
                    // indexed [row][column], that is [y][x].
                    grid[r][c] = r == 0 || c == 0 || r == grid.length - 1 || c == grid[0].length - 1 ? LevelTile.WALL : LevelTile.FLOOR;
                    lm.setVisibility(c, r, 0);
                }
            // -1 in every stairs coordinate leaves the room without stairs.
            Arrays.fill(lm.getStairsUpCoords(), -1);
            Arrays.fill(lm.getStairsDownCoords(), -1);
            EntityManager em = gs.getEntityManager();
            // Kills every entity with a CombatComp except the player, which clears the floor's
            // enemies.
            for (CombatComp c : em.<CombatComp>getAllComponentsOfType(CombatComp.class))
                if (c.entity != gs.getPlayerEntity())
                    em.killEntity(c.entity);
            moveEntity(gs, gs.getPlayerEntity(), x, y);
            if (setup != null)
                setup.accept(gs);
            // Called after setup, so the entities setup added and the components it removed are in
            // place when the systems start.
            gs.initSystems();
            gs.setCameraPositionToPlayer();
        });
        frames(3);
        return gs;
    }

    private static int enemy(GameScreen gs, int x, int y, int health) {
        int e = EntityTemplates.createEnemy(gs.getEntityManager(), x, y, Constants.enemyMeleeStrings[0], false, false,
                false, 0, gs.game.resourceManager, false, 1);
        // Health and maxHealth get the same value, so the enemy starts at full health.
        combat(gs, e).health = combat(gs, e).maxHealth = health;
        return e;
    }

    private static CombatComp combat(GameScreen gs, int entity) {
        return gs.getEntityManager().getComponent(entity, CombatComp.class);
    }

    private static TileComp tile(GameScreen gs, int entity) {
        return gs.getEntityManager().getComponent(entity, TileComp.class);
    }

    private static boolean at(GameScreen gs, int entity, int x, int y) {
        TileComp tile = tile(gs, entity);
        PositionComp position = gs.getEntityManager().getComponent(entity, PositionComp.class);
        // Both the whole tile and the smooth position must match, the latter within 0.02 tiles, so
        // an entity still sliding between tiles is not yet counted as at the goal.
        return tile.x == x && tile.y == y && Math.abs(position.x - x) < 0.02f && Math.abs(position.y - y) < 0.02f;
    }

    private static boolean hasText(String text) {
        // Scans the static floating texts; callers run this on the render thread through onRender.
        for (FloatingText floatingText : RenderSystem.floatingTexts)
            if (floatingText.text.equals(text))
                return true;
        return false;
    }
}
