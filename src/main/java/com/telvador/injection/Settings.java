/*
 * Builds a settings panel of buttons on a scene2d stage and acts as the single change listener for
 * all of them. The constructor lays out a table, hides it and seeds default sound and music
 * preferences. show and hide toggle the panel, and changed dispatches on each button's name to
 * toggle stored flags or reset state. A null GameScreen gives a menu-only panel without a Main
 * Menu button, and changes there touch only stored preferences.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

public class Settings extends ChangeListener {
    public Table tblSettings;
    public Label lblTitle;
    public boolean isShowing;
    public TextButton btnSound;
    public TextButton btnMusic;
    public TextButton btnZoom;
    public TextButton btnTutorial;
    public TextButton btnMainMenu;

    public GameScreen gameScreen;

    public Settings(ResourceManager resourceManager, Stage stage, Skin skin, float windowX, GameScreen gameScreen_)  {
        isShowing = false;
        gameScreen = gameScreen_;
        float w = 400;
        // Four button rows of 100 plus 150 for the title plus 50 gives 600; with a game screen
        // another 100 is added for the Main Menu row, giving 700.
        float h = 4*100 + 150 + 50;
        float buttonW = 350;
        float buttonH = 100;
        if(gameScreen != null) {h += 100;}
        tblSettings = new Table(skin);
        NinePatch ninePatch = new NinePatch(resourceManager.findRegion("UIImages/label_bg"));
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);
        tblSettings.setBackground(ninePatchDrawable);
        // Centers the panel horizontally on windowX, e.g. windowX 960 puts its left edge at 760,
        // with its bottom at y 500.
        tblSettings.setBounds(windowX - w/2, 500, w, h);
        // Starts hidden; show and hide set visibility and isShowing together.
        tblSettings.setVisible(false);
        stage.addActor(tblSettings);

        lblTitle = new Label("Settings", skin, "subtitle-text", "green");
        lblTitle.setAlignment(Align.center);
        tblSettings.add(lblTitle).height(150);
        tblSettings.row();

        btnSound = new TextButton("Sound (On)", skin, "default_wide");
        btnSound.setName("btnSound");
        // All buttons share this listener, and changed tells them apart by the names set with
        // setName, so each name must match its string check there.
        btnSound.addListener(this);
        tblSettings.add(btnSound).width(buttonW).height(buttonH);
        tblSettings.row();

        btnMusic = new TextButton("Music (On)", skin, "default_wide");
        btnMusic.setName("btnMusic");
        btnMusic.addListener(this);
        tblSettings.add(btnMusic).width(buttonW).height(buttonH);
        tblSettings.row();

        btnZoom = new TextButton("Reset Zoom", skin, "default_wide");
        btnZoom.setName("btnZoom");
        btnZoom.addListener(this);
        tblSettings.add(btnZoom).width(buttonW).height(buttonH);
        tblSettings.row();

        btnTutorial = new TextButton("Reset Tutorial", skin, "default_wide");
        btnTutorial.setName("btnTutorial");
        btnTutorial.addListener(this);
        tblSettings.add(btnTutorial).width(buttonW).height(buttonH);

        // The Main Menu button exists only with a game screen, so the btnMainMenu branch of
        // changed runs only when gameScreen is set.
        if(gameScreen != null) {
            tblSettings.row();
            btnMainMenu = new TextButton("Main Menu", skin, "default_wide");
            btnMainMenu.setName("btnMainMenu");
            btnMainMenu.addListener(this);
            tblSettings.add(btnMainMenu).width(buttonW).height(buttonH);
        }

        // True is written for sound and music only when the key is missing, so later getBoolean
        // calls read a stored value and earlier choices are kept.
        Preferences preferences = Gdx.app.getPreferences("settings");
        if(!preferences.contains("sound")) {
            preferences.putBoolean("sound", true);
            preferences.flush();
        }

        if(!preferences.contains("music")) {
            preferences.putBoolean("music", true);
            preferences.flush();
        }
    }

    /**
     * Refreshes both labels from stored preferences on every show, since the constructor labels
     * them On regardless of the stored value.
     */
    public void show() {
        isShowing = true;
        Preferences preferences = Gdx.app.getPreferences("settings");
        boolean sound = preferences.getBoolean("sound");
        boolean music = preferences.getBoolean("music");
        btnSound.setText("Sound (" + (sound ? "On" : "Off") + ")");
        btnMusic.setText("Music (" + (music ? "On" : "Off") + ")");
        tblSettings.setVisible(true);
    }

    public void hide() {
        isShowing = false;
        tblSettings.setVisible(false);
    }

    @Override
    public void changed(ChangeEvent changeEvent, Actor actor) {
        // Sound and music toggle by reading the stored flag, inverting it and flushing it back, so
        // the preference store holds the current state rather than a field.
        if(actor.getName() != null) {
            if(actor.getName().equals("btnSound")) {
                Preferences preferences = Gdx.app.getPreferences("settings");
                boolean sound = preferences.getBoolean("sound");
                if(!sound) {sound = true;}
                else {sound = false;}
                preferences.putBoolean("sound", sound);
                preferences.flush();
                btnSound.setText("Sound (" + (sound ? "On" : "Off") + ")");
                // Without a game screen only the preference changes; otherwise the running
                // screen's doSound flag follows it.
                if(gameScreen != null) {
                    gameScreen.doSound = sound;
                }
            } else if(actor.getName().equals("btnMusic")) {
                Preferences preferences = Gdx.app.getPreferences("settings");
                boolean music = preferences.getBoolean("music");
                if(!music) {music = true;}
                else {music = false;}
                preferences.putBoolean("music", music);
                preferences.flush();
                btnMusic.setText("Music (" + (music ? "On" : "Off") + ")");

                // we also should change the music in the current screen
                if(gameScreen != null) {
                    gameScreen.doMusic = music;
                    // Turning music on starts playback through playMusic; turning it off stops the
                    // screen's current music directly.
                    if(music) {gameScreen.playMusic();}
                    else {gameScreen.music.stop();}
                }
            } else if(actor.getName().equals("btnZoom")) {
                // Zoom reset does nothing without a game screen; with one, it drops the stored
                // cameraZoom key and sets the live camera zoom to 1.
                if(gameScreen != null) {
                    Preferences preferences = Gdx.app.getPreferences("settings");
                    preferences.remove("cameraZoom");
                    preferences.flush();
                    gameScreen.getCamera().zoom = 1;
                }
            } else if(actor.getName().equals("btnTutorial")) {
                // Erases every entry in the tutorialdata preferences and clears the global
                // finished flag.
                Preferences tutorialPrefs = Gdx.app.getPreferences("tutorialdata");
                tutorialPrefs.clear();
                tutorialPrefs.flush();
                Constants.TUTORIAL_FINISHED = false;
            } else if(actor.getName().equals("btnMainMenu")) {
                // The game is saved before switching screens, so the state is written from this
                // game screen before a new MainMenuScreen replaces it.
                gameScreen.save();
                gameScreen.game.switchScreen(new MainMenuScreen(gameScreen.game));
            }
        }
    }
}
