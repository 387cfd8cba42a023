package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;

/**
 * Pinch zoom for the game screen. Every other gesture returns false, so taps and drags still
 * reach MyInputProcessor.
 */
public class MyGestureListener extends GestureAdapter {

    /**
     * Finger distance at the last zoom call; -1 starts a new pinch. MyInputProcessor resets it
     * when a touch ends.
     */
    public static float prevDistance = -1;

    private GameScreen gameScreen;

    public MyGestureListener(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (prevDistance == -1)
            prevDistance = initialDistance;

        // Fingers moving apart shrink the zoom, which brings the map closer.
        OrthographicCamera camera = gameScreen.getCamera();
        camera.zoom *= prevDistance / distance;
        prevDistance = distance;
        MyInputProcessor.didZoom = true;

        Preferences prefsSettings = Gdx.app.getPreferences("settings");
        prefsSettings.putFloat("cameraZoom", camera.zoom);
        prefsSettings.flush();
        return true;
    }
}
