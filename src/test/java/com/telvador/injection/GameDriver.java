package com.telvador.injection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.desktop.DesktopLauncher;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the game the way the desktop start does, in a thread of the test JVM (under Xvfb), and
 * drives it on its render thread. All tests share one running game; a test that quits it gets a
 * new one on the next start().
 */
public final class GameDriver {

    private static Thread appThread;
    private static MainGame game;

    private GameDriver() {
    }

    /** Starts the game if it isn't running, and brings it back to a fresh main menu with no saves. */
    public static synchronized MainGame start() throws Exception {
        if (appThread == null || !appThread.isAlive()) {
            if (appThread == null) {
                File home = Files.createTempDirectory("injection-home").toFile();
                System.setProperty("user.home", home.getAbsolutePath());
            }
            Gdx.app = null;
            appThread = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
            appThread.setDaemon(true);
            appThread.start();
            long end = System.currentTimeMillis() + 60000;
            while (!(Gdx.app instanceof Lwjgl3Application)) {
                assertTrue("the game did not start", System.currentTimeMillis() < end && appThread.isAlive());
                Thread.sleep(50);
            }
            // Runnables run after the window's first update, which calls MainGame.create.
            game = onRender(() -> (MainGame) ((Lwjgl3Application) Gdx.app).getApplicationListener());
        }
        onRender(() -> {
            clearPrefs();
            game().switchScreen(new MainMenuScreen(game()));
        });
        return game();
    }

    public static MainGame game() {
        return game;
    }

    public static boolean running() {
        return appThread != null && appThread.isAlive();
    }

    /** Clears every Preferences store the game writes, so no save, ranking or seen tip is left. */
    public static void clearPrefs() {
        String[] names = {"settings", "tutorialdata", "meta", "endless_meta", "rankings", "endless_heroes", "savedata"};
        for (String name : names)
            clear(Gdx.app.getPreferences(name));
        for (int i = -5; i <= 50; i++) {
            clear(Gdx.app.getPreferences("level_" + i));
            clear(Gdx.app.getPreferences("endless_level_" + i));
        }
    }

    private static void clear(Preferences prefs) {
        prefs.clear();
        prefs.flush();
    }

    /** Marks the tutorial finished, so no tip covers the map. */
    public static void skipTutorial() throws Exception {
        onRender(() -> {
            Preferences prefs = Gdx.app.getPreferences("tutorialdata");
            prefs.putBoolean("tutorialFinished", true);
            prefs.flush();
        });
    }

    public static <T> T onRender(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof Exception)
                throw (Exception) e.getCause();
            throw e;
        }
    }

    public static void onRender(Runnable job) throws Exception {
        onRender(() -> {
            job.run();
            return null;
        });
    }

    /** Lets the game render until the condition holds; fails on a crash screen or after the timeout. */
    public static void waitUntil(String what, BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            boolean done = onRender(() -> condition.getAsBoolean());
            assertNoCrash();
            if (done)
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    public static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++)
            onRender(() -> null);
        assertNoCrash();
    }

    public static void assertNoCrash() throws Exception {
        Object screen = game().currScreen;
        if (screen instanceof CrashScreen)
            fail("crash screen: " + onRender(() -> ((Label) stage().getRoot().findActor("trace")).getText().toString()));
    }

    /** The stage that takes the input now: a menu screen's stage, or the game screen's UI stage. */
    public static Stage stage() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        if (processor instanceof InputMultiplexer)
            processor = ((InputMultiplexer) processor).getProcessors().first();
        return (Stage) processor;
    }

    public static <T extends Actor> T actor(String name) throws Exception {
        return onRender(() -> stage().getRoot().<T>findActor(name));
    }

    /** The text of every visible label on the current stage, a line each. Render thread. */
    public static String visibleText() {
        StringBuilder text = new StringBuilder();
        collectText(stage().getRoot(), text);
        return text.toString();
    }

    private static void collectText(Group group, StringBuilder text) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible())
                continue;
            if (actor instanceof Label)
                text.append(((Label) actor).getText()).append('\n');
            if (actor instanceof Group)
                collectText((Group) actor, text);
        }
    }

    /** Puts an entity on a tile: its TileComp and its PositionComp. Render thread. */
    public static void moveEntity(GameScreen gameScreen, int entity, int x, int y) {
        TileComp tile = gameScreen.getEntityManager().getComponent(entity, TileComp.class);
        PositionComp position = gameScreen.getEntityManager().getComponent(entity, PositionComp.class);
        tile.x = x;
        tile.y = y;
        position.x = x;
        position.y = y;
    }

    /** Presses and releases the pointer on the centre of the named actor, through the input chain. */
    public static void click(String name) throws Exception {
        assertNoCrash();
        onRender(() -> {
            Actor actor = stage().getRoot().findActor(name);
            assertNotNull("no actor " + name, actor);
            Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            stage().stageToScreenCoordinates(centre);
            touch((int) centre.x, (int) centre.y);
        });
        frames(2);
    }

    /** Taps the given tile of the game screen's map, through the input chain. */
    public static void tapTile(GameScreen gameScreen, int x, int y) throws Exception {
        onRender(() -> {
            Vector3 screen = gameScreen.getCamera().project(new Vector3(x * 64, y * 64, 0));
            touch((int) screen.x, Gdx.graphics.getHeight() - (int) screen.y);
        });
        frames(2);
    }

    private static void touch(int x, int y) {
        InputProcessor processor = Gdx.input.getInputProcessor();
        processor.touchDown(x, y, 0, Input.Buttons.LEFT);
        processor.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    public static void key(int keycode) throws Exception {
        onRender(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
        frames(2);
    }

    /** Main menu, New Game, then the named loadout: returns the game screen on floor 0. */
    public static GameScreen newGame(String loadout) throws Exception {
        click("new_game");
        waitUntil("the loadout screen", () -> game().currScreen instanceof LoadoutScreen, 10);
        click(loadout);
        waitUntil("the game screen", () -> game().currScreen instanceof GameScreen, 30);
        return (GameScreen) game().currScreen;
    }
}
