/*
 * Owns the shared ResourceManager and the current Screen, forwarding each frame to that screen.
 * Resources and level-0 textures load before the main menu is built. An exception during a frame
 * swaps in a crash screen listing the stack, and pause and resume save and reload a running
 * GameScreen.
 */
package com.telvador.injection;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

/**
 * Main game class; sets up resources and switches between screens.
 */
public class MainGame extends ApplicationAdapter {
    public Screen currScreen;
    public ResourceManager resourceManager;

    @Override
    public void create() {
        resourceManager = new ResourceManager();
        resourceManager.loadAll();
        resourceManager.loadLevelTextures(0);
        currScreen = new MainMenuScreen(this);
        currScreen.show();
    }

    public void switchScreen(Screen newScreen) {
        // Only replaces the reference: the old screen is neither hidden nor disposed, and show is
        // not called on the new one.
        currScreen = newScreen;
    }

    @Override
    public void render() {
        try {
            currScreen.render(Gdx.graphics.getDeltaTime());
        } catch (Exception ex) {
            // Show the stack trace on a crash screen
            String crashString = "";
            // Builds one text line per stack frame: class.method followed by the frame's position
            // in parentheses.
            StackTraceElement[] stackTraceElements = ex.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                crashString = crashString + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
                        + " (" + stackTraceElement.getLineNumber() + ")\n";
            }
            switchScreen(new CrashScreen(this, crashString));
        }
    }

    @Override
    public void pause() {
        if (currScreen instanceof GameScreen) {
            ((GameScreen) currScreen).save();
        }
    }

    @Override
    public void resume() {
        if (currScreen instanceof GameScreen) {
            // Rebuild the game screen from the saved state
            boolean isEndless = ((GameScreen) currScreen).isEndless;
            // The rebuilt screen gets an empty loadout name and the old screen's endless flag
            // before load runs.
            currScreen = new GameScreen(this, "");
            ((GameScreen) currScreen).isEndless = isEndless;
            ((GameScreen) currScreen).load();
            currScreen.show();
            switchScreen(currScreen);
        }
    }

    @Override
    public void dispose() {
        currScreen.dispose();
        resourceManager.dispose();
    }
}
