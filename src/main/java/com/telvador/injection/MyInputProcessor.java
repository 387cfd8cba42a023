/*
 * Handles keyboard and touch input on the game screen. Keys toggle interface buttons, take a
 * screenshot, flip Constants.DEBUG or exit, and left modifier keys are tracked across keyDown and
 * keyUp. A touch pauses the game from touchDown to touchUp; a release that was neither drag nor
 * zoom first closes whichever overlay is open, and only when none is open and blocked is false
 * stores the tapped tile in the static touchTileX, touchTileY and touched fields. Drags move the
 * camera through gameScreen.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

public class MyInputProcessor implements InputProcessor {

    /**
     * Static so code holding no reference to this processor can read the last tapped tile; written
     * only when touched is set.
     */
    public static int touchTileX;
    public static int touchTileY;

    private static boolean didDrag = false;
    /**
     * Reset on every touchDown, so whatever sets it during a gesture must do so before touchUp,
     * where it suppresses the tap.
     */
    public static boolean didZoom = false;
    public static boolean blocked = false;
    public static boolean touched = false;


    /**
     * World position of the first drag event of the current touch; cleared on touchDown so each
     * drag is measured from its own start.
     */
    private Vector3 initCoords = null;

    private boolean L_CTRL = false;
    private boolean L_SHIFT = false;
    private boolean L_ALT = false;

    private GameScreen gameScreen;
    private OrthographicCamera camera;
    private UserInterface userInterface;

    public MyInputProcessor(GameScreen gameScreen, OrthographicCamera camera, UserInterface userInterface) {
        this.gameScreen = gameScreen;
        this.camera = camera;
        this.userInterface = userInterface;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.ESCAPE) {
            Gdx.app.exit();
        }

        if (keycode == Input.Keys.D) {
            Constants.DEBUG = !Constants.DEBUG;
            System.out.println("DEBUG " + Constants.DEBUG);
        }

        // If big buttons pressed, validate that button
        if (keycode == Input.Keys.A) // Weapons
            userInterface.btnWeapon.toggle();
        if (keycode == Input.Keys.T) // Target
            userInterface.btnTarget.toggle();
        if (keycode == Input.Keys.B) // Bag
            userInterface.btnBag.toggle();
        if (keycode == Input.Keys.G) // Grab
            userInterface.btnGrab.toggle();
        if (keycode == Input.Keys.W) // Wait
            userInterface.btnWait.toggle();

        if (keycode == Input.Keys.S) { // Screenshot
            takeScreenshot();
        }

        // If ctrl-shift-alt-backslash pressed, instantly win the level
        if (keycode == Input.Keys.CONTROL_LEFT) {
            L_CTRL = true;
        }
        if (keycode == Input.Keys.SHIFT_LEFT) {
            L_SHIFT = true;
        }
        if (keycode == Input.Keys.ALT_LEFT) {
            L_ALT = true;
        }

        if (keycode == Input.Keys.BACKSLASH) {
            // All three left modifiers must still be held, since keyUp clears each flag on
            // release.
            if (L_CTRL && L_SHIFT && L_ALT) {
                GameManagement.gameWon(gameScreen);
            }
        }

        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.CONTROL_LEFT) {
            L_CTRL = false;
        }
        if (keycode == Input.Keys.SHIFT_LEFT) {
            L_SHIFT = false;
        }
        if (keycode == Input.Keys.ALT_LEFT) {
            L_ALT = false;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        initCoords = null;
        didDrag = false;
        didZoom = false;
        Constants.PAUSED = true;
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Constants.PAUSED = false;
        /*
         * If we were zooming or dragging the map around, we don't want to move a unit
         */
        if (!didDrag && !didZoom) {
            // The branches run in this order and each closes one overlay, so a tap closes only the
            // first open one and never selects a tile as well.
            if (userInterface.tutorialActive && userInterface.waitForClick) {
                // Closes on a custom message or the last entry, otherwise advances: with three
                // messages, currNum 2 meets length - 1 and closes the tutorial.
                if (userInterface.isCustomMessage || userInterface.currTutorial.currNum >= userInterface.currTutorial.messages.length -  1)
                    userInterface.killTutorial();
                else
                    userInterface.incTutorial();
            }
            else if (userInterface.settings.isShowing) {
                userInterface.settings.hide();
            }
            else if (userInterface.tblPlayerStats.isVisible()) {
                userInterface.hidePlayerStats();
            }
            else if (userInterface.abilityModShowing) {
                userInterface.hideAbilityModButtons();
            }
            else if (userInterface.freeItemShowing) {
                userInterface.hideFreeItemButtons();
            }
            else if (userInterface.respecShowing) {
                userInterface.hideRespecButton();
            }
            else if (userInterface.mtdChargeShowing) {
                userInterface.hideMTDChargeButton();
            }
            else if (userInterface.inventory.isShowing()) {
                userInterface.inventory.hide();
            }
            else if (!blocked) {
                touched = true;
                Vector3 worldCoords = camera.unproject(new Vector3(screenX, screenY, 0));
                // Rounds to the nearest tile: with a tile size of 64, x = 100 gives 1.5625 and
                // lands on tile 2.
                touchTileX = MathUtils.round(worldCoords.x / Constants.TILE_SIZE);
                touchTileY = MathUtils.round(worldCoords.y / Constants.TILE_SIZE);
            }
        }

        else {
            // After a drag or zoom, resets the gesture listener's stored distance to -1 instead of
            // registering a tap.
            MyGestureListener.prevDistance = -1;
        }

        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // A fresh vector each call matters because unproject writes into the vector it is given,
        // so initCoords keeps its own copy.
        Vector3 worldCoords = camera.unproject(new Vector3(screenX, screenY, 0));

        if (initCoords == null)
            initCoords = worldCoords;

        // dst2 is the squared distance, so DRAG_THRESH is compared against the square of how far
        // the pointer moved in world units.
        if (worldCoords.dst2(initCoords) > Constants.DRAG_THRESH) {
            // The offset is measured from where the drag began rather than from the previous
            // event, scaled by DRAG_SPEED / TILE_SIZE, and reversed in sign so the map follows the
            // pointer.
            didDrag = true;

            // We have to divide by 64 (tile size) for some reason
            gameScreen.addToCameraPosition((initCoords.x - worldCoords.x) / Constants.TILE_SIZE * Constants.DRAG_SPEED, (initCoords.y - worldCoords.y) / Constants.TILE_SIZE * Constants.DRAG_SPEED);

            // The center-camera button is offered only while the console label is visible and the
            // button is not already showing.
            if (!userInterface.centerCameraShowing && userInterface.consoleLabel.isVisible()) {
                userInterface.showCenterCamBtn();
            }
        }

        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void takeScreenshot () {
        // Passing true flips the rows, since GL reads the framebuffer bottom-up while the PNG is
        // written top-down.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

        Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        // Always the same file name in external storage, so each screenshot replaces the previous
        // one.
        PixmapIO.writePNG(Gdx.files.external("mypixmap.png"), pixmap);
        pixmap.dispose();
    }
}
