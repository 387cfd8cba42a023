/*
 * Desktop entry point: configures an LWJGL3 window titled "Roguelike" at 1280×720 and runs
 * MainGame in it, on the calling thread.
 */
package com.telvador.injection.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.telvador.injection.MainGame;

/**
 * Desktop start: opens a window that runs the game.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Roguelike");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new MainGame(), config);
    }
}
