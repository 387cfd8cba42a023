/*
 * Builds and runs the main menu. The constructor reads saved flags from three preference stores,
 * lays out buttons whose presence and position depend on those flags, and attaches this object as
 * the change listener of every button. Clicks arrive in changed, which dispatches on each button's
 * name and either hands a new screen to game.switchScreen or toggles the settings panel. dispose
 * releases the batch, skin and stage created in the constructor.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MainMenuScreen extends ChangeListener implements Screen {

    /**
     * Read once in the constructor; they decide which buttons exist and where the rows sit, and
     * are not re-read while the menu stays open.
     */
    private boolean saveValid = false;
    private boolean endlessValid = false;
    private boolean endlessSaveValid = false;
    public MainGame game;
    private SpriteBatch batch;
    public OrthographicCamera camera;
    private Stage stage;
    private Skin skin;

    private Label lblTitle;
    private TextButton btnNewGame;
    private TextButton btnLoadGame;
    private TextButton btnNewEndless;
    private TextButton btnLoadEndless;
    private TextButton btnLogs;
    private TextButton btnRankings;
    private TextButton btnSettings;

    private Settings settings;

    public MainMenuScreen(MainGame game) {
        this.game = game;

        // Create a batch
        batch = new SpriteBatch();

        // Create a camera
        float camHeight = Constants.CAMERA_HEIGHT;
        // Height stays fixed while width follows the window's aspect ratio: a 1920x1080 window
        // gives about 1.778, so the camera is about 1.778 times as wide as CAMERA_HEIGHT.
        float aspect = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        float camWidth = camHeight * aspect;
        camera = new OrthographicCamera(camWidth, camHeight);

        // The viewport uses the same truncated size, so every setBounds coordinate below is in
        // these virtual units rather than pixels.
        stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
        skin = game.resourceManager.createSkin();

        lblTitle = new Label("QUANTUM\nCORTEX", skin, "title-text", "blue");
        lblTitle.setBounds(camWidth / 2 - 100, camHeight / 2 + 350, 200, 100);
        lblTitle.setAlignment(Align.center);
        stage.addActor(lblTitle);

        Preferences prefs = Gdx.app.getPreferences("meta");
        saveValid = prefs.getBoolean("save_valid");

        Preferences endlessPrefs = Gdx.app.getPreferences("endless_heroes");
        // Endless mode counts as available when at least one of the four stored hero titles is
        // non-empty; a missing key falls back to the empty default and counts as absent.
        if (!endlessPrefs.getString("hero0title", "").equals("") ||
                !endlessPrefs.getString("hero1title", "").equals("") ||
                !endlessPrefs.getString("hero2title", "").equals("") ||
                !endlessPrefs.getString("hero3title", "").equals("")) {
            endlessValid = true;
        }

        Preferences endlessSavePrefs = Gdx.app.getPreferences("endless_meta");
        // Defaults to false, so with no endless save stored no Load Endless button is built.
        endlessSaveValid = endlessSavePrefs.getBoolean("save_valid", false);

        float newGameX = 0;
        // With a save, New Game sits left of center so Load Game, placed at center + 30, fits
        // beside it: for a camera width of 1000, New Game spans 120 to 470 and Load Game 530 to
        // 880. Without a save, 350 / 2 is 175, which centers the single button.
        if (saveValid) {
            newGameX = camWidth / 2 - 190 * 2;
        }
        else {
            newGameX = camWidth / 2 - 350 / 2;
        }

        // When the endless row exists, the top row moves up 75 and the lower rows down 75, giving
        // rows at 725, 575, 425, 275 and 125 instead of 650, 500, 350 and 200, a 150-unit pitch
        // either way.
        float endlessOffset = 0;
        if (endlessValid)
            endlessOffset = 75;

        float newEndlessX = 0;
        if (endlessSaveValid) {
            newEndlessX = camWidth / 2 - 190 * 2;
        }
        else {
            newEndlessX = camWidth / 2 - 350 / 2;
        }

        btnNewGame = new TextButton("New Game", skin, "default_wide");
        btnNewGame.setName("new_game");
        btnNewGame.setBounds(newGameX, 650 + endlessOffset, 350, 100);
        btnNewGame.addListener(this);
        stage.addActor(btnNewGame);

        btnLoadGame = new TextButton("Load Game", skin, "default_wide");
        btnLoadGame.setName("load_game");
        btnLoadGame.setBounds(camWidth / 2 + 30, 650 + endlessOffset, 350, 100);
        btnLoadGame.addListener(this);
        // Load Game is always created and only hidden without a save, whereas the endless buttons
        // are not created at all.
        btnLoadGame.setVisible(saveValid);
        stage.addActor(btnLoadGame);

        if (endlessValid) {
            btnNewEndless = new TextButton("New Endless", skin, "default_wide");
            btnNewEndless.setName("new_endless");
            btnNewEndless.setBounds(newEndlessX, 575, 350, 100);
            btnNewEndless.addListener(this);
            stage.addActor(btnNewEndless);

            // Load Endless needs both an endless hero and an endless save; the save flag alone
            // shows nothing.
            if (endlessSaveValid) {
                btnLoadEndless = new TextButton("Load Endless", skin, "default_wide");
                btnLoadEndless.setName("load_endless");
                btnLoadEndless.setBounds(camWidth / 2 + 30, 575, 350, 100);
                btnLoadEndless.addListener(this);
                stage.addActor(btnLoadEndless);
            }
        }

        btnLogs = new TextButton("Computer Logs", skin, "default_wide");
        btnLogs.setName("logs");
        btnLogs.setBounds(camWidth / 2 - 350 / 2, 500 - endlessOffset, 350, 100);
        btnLogs.addListener(this);
        stage.addActor(btnLogs);

        btnRankings = new TextButton("Rankings", skin, "default_wide");
        btnRankings.setName("rankings");
        btnRankings.setBounds(camWidth / 2 - 350 / 2, 350 - endlessOffset, 350, 100);
        btnRankings.addListener(this);
        stage.addActor(btnRankings);

        btnSettings = new TextButton("Settings", skin, "default_wide");
        btnSettings.setName("settings");
        btnSettings.setBounds(camWidth / 2 - 350 / 2, 200 - endlessOffset, 350, 100);
        btnSettings.addListener(this);
        stage.addActor(btnSettings);

        Gdx.input.setInputProcessor(stage);

        // Built after the buttons and sharing this stage and skin; the settings button toggles it
        // through its isShowing flag.
        settings = new Settings(game.resourceManager, stage, skin, camWidth / 2, null);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float delta) {
        camera.update();

        batch.setProjectionMatrix(camera.combined);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        batch.end();

        stage.draw();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // The skin from createSkin is disposed here with the batch and stage, so none may be used
        // after this call.
        batch.dispose();
        skin.dispose();
        stage.dispose();
    }

    @Override
    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        // Actors without a name are ignored; each name set in the constructor selects exactly one
        // branch.
        if (actor.getName() != null) {
            if (actor.getName().equals("new_game")) {
                game.switchScreen(new LoadoutScreen(game));
            }
            else if (actor.getName().equals("load_game")) {
                // Loading skips the setup screens: the screen is built with an empty string, then
                // load and show run before it goes to switchScreen.
                GameScreen gameScreen = new GameScreen(game, "");
                gameScreen.load();
                gameScreen.show();
                game.switchScreen(gameScreen);
            }
            else if (actor.getName().equals("new_endless")) {
                game.switchScreen(new HeroSelectScreen(game));
            }
            else if (actor.getName().equals("load_endless")) {
                GameScreen gameScreen = new GameScreen(game, "");
                // Set before load so the endless flag is already in place while loading runs.
                gameScreen.isEndless = true;
                gameScreen.load();
                gameScreen.show();
                game.switchScreen(gameScreen);
            }
            else if (actor.getName().equals("logs")) {
                game.switchScreen(new ComputerLogScreen(game));
            }
            else if (actor.getName().equals("rankings")) {
                game.switchScreen(new RankingScreen(game));
            }
            else if (actor.getName().equals("settings")) {
                if (settings.isShowing)
                    settings.hide();
                else
                    settings.show();
            }
        }
    }
}
