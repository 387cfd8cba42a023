/*
 * Shows a title, one button per loadout and a Back button on a scene2d stage, and acts as the
 * ChangeListener for all of them. Back returns to the main menu; any other named button starts a
 * new game, with that button's name as the loadout. Before starting, an existing save is scored
 * through the rankings manager and its stored per-level preferences are wiped. The new GameScreen
 * is then started, shown and made current.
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
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Ask the player to choose a loadout from six archetypes.
 */
public class LoadoutScreen extends ChangeListener implements Screen {

    // Main game object
    public MainGame game;

    // camera and batch for drawing
    private SpriteBatch batch;
    public OrthographicCamera camera;

    // UI
    private Stage stage;
    private Skin skin;
    private TextButton[] btnLoadouts;
    private TextButton btnMainMenu;

    public LoadoutScreen(MainGame game){
        this.game = game;
        batch = new SpriteBatch();

        // Setup camera and viewport - fixed height, width based on aspect ratio
        float camHeight = Constants.CAMERA_HEIGHT;
        // Camera height is fixed and width follows the window: a 1920x1080 window gives aspect
        // 1.78, so the camera is about 1.78 times CAMERA_HEIGHT wide.
        float aspect = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        float camWidth = camHeight * aspect;
        camera = new OrthographicCamera(camWidth, camHeight);

        // UI
        stage = new Stage(new StretchViewport((int)camWidth, (int)camHeight));
        skin = game.resourceManager.createSkin();

        Label lblTitle = new Label("Select Loadout", skin, "title-text", "blue");
        // Centred horizontally: the 200-wide label starts 100 left of the middle.
        lblTitle.setBounds(camWidth/2-100, camHeight-200, 200, 100);
        lblTitle.setAlignment(Align.center);
        stage.addActor(lblTitle);

        Gdx.app.getPreferences("savedata").getBoolean("savegame1_valid");

        // Add six loadout buttons
        float btnX = camWidth/2 - 175;
        // Each name doubles as the actor name, which changed() passes to GameScreen as the
        // loadout, so renaming a button changes the loadout requested.
        String[] loadoutNames = {"Fighter", "Assassin", "Marksman", "Tank", "Tactician", "Civilian"};
        btnLoadouts = new TextButton[loadoutNames.length];
        for(int i=0; i<loadoutNames.length; i++){
            btnLoadouts[i] = new TextButton(loadoutNames[i], skin, "default_wide");
            btnLoadouts[i].setName(loadoutNames[i]);
            // Stacked top-down 120 apart, Fighter at y 800 and Civilian at y 200, leaving 20
            // between 100-high buttons; btnX centres the 350-wide button.
            btnLoadouts[i].setBounds(btnX, 800-i*120, 350, 100);
            btnLoadouts[i].addListener(this);
            stage.addActor(btnLoadouts[i]);
        }

        btnMainMenu = new TextButton("Back", skin, "default_wide_small");
        // changed() checks for this exact name, so no loadout may share it.
        btnMainMenu.setName("back");
        btnMainMenu.setBounds(camWidth - 195, 20, 175, 50);
        btnMainMenu.addListener(this);
        stage.addActor(btnMainMenu);

        // The stage takes all input from here on and routes clicks to this listener.
        Gdx.input.setInputProcessor(stage);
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

        // The stage draws through its own viewport, after the screen clear and the empty batch
        // pass.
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
        batch.dispose();
        skin.dispose();
        stage.dispose();
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Actors without a name are ignored.
        if(actor.getName()!=null) {
            if (actor.getName().equals("back")) game.switchScreen(new MainMenuScreen(game));
            else {
                // If a save exists, record its ranking and clear its stored levels.
                Preferences prefs = Gdx.app.getPreferences("meta");
                // A save is processed only when the meta preferences flag it valid; otherwise the
                // new game starts straight away.
                boolean saveValid = prefs.getBoolean("save_valid");
                if (saveValid) {
                    Json json = new Json();
                    SaveMetaData data = json.fromJson(SaveMetaData.class, prefs.getString("data"));
                    // The old run's rank is recorded before its stored levels are discarded.
                    GameScreen.updateRankingsManager(false, data.gameRank, false);

                    // Clears level_-5 through level_50, 56 preference files in all, flushing each
                    // so the wipe is written out.
                    for (int i = -5; i < 51; i++) {
                        Preferences p = Gdx.app.getPreferences("level_" + i);
                        p.clear();
                        p.flush();
                    }
                }

                // startGame and show run before switchScreen, because switchScreen only swaps the
                // reference.
                GameScreen gameScreen = new GameScreen(game, actor.getName());
                gameScreen.startGame();
                gameScreen.show();
                game.switchScreen(gameScreen);
            }
        }
    }
}
