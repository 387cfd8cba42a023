/*
 * Lists the four endless-hero slots from the "endless_heroes" preferences and starts an endless
 * game with the one the player picks, or goes back to the main menu. This class listens to all its
 * own buttons, and changed() dispatches on the actor name. Picking a slot that has a stored title
 * first closes out any run marked valid in "endless_meta": it passes that run's rank to the
 * rankings and clears the per-level preference files. It then builds an endless GameScreen for
 * that slot and switches to it. Slots without a title do nothing.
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

public class HeroSelectScreen extends ChangeListener implements Screen {
    public MainGame game;

    private SpriteBatch batch;
    public OrthographicCamera camera;
    private Stage stage;
    private Skin skin;

    private Label lblTitle;
    private Label lblInfo;

    private String strHero0, strHero1, strHero2, strHero3;
    private TextButton btnHero0, btnHero1, btnHero2, btnHero3;
    private TextButton btnMainMenu;

    public HeroSelectScreen(final MainGame game) {
        this.game = game;

        batch = new SpriteBatch();
        float camHeight = Constants.CAMERA_HEIGHT;
        float aspectRatio = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        // As in the replace screen, the width comes from the window's aspect ratio at the fixed
        // camera height, and all bounds below are in these camera units.
        float camWidth = camHeight * aspectRatio;
        camera = new OrthographicCamera(camWidth, camHeight);
        stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
        skin = game.resourceManager.createSkin();

        lblTitle = new Label("Hero Database", skin, "title-text", "blue");
        lblTitle.setBounds((camWidth / 2)-
                (100), (camHeight / 2)+450, 200, 100);
        lblTitle.setAlignment(Align.center);
        stage.addActor(lblTitle);

        lblInfo = new Label("Select your hero", skin, "main-text", "yellow");
        lblInfo.setBounds((camWidth / 2)-
                (100), (camHeight / 2)+250, 200, 100);
        lblInfo.setAlignment(Align.center);
        stage.addActor(lblInfo);

        Preferences endless_heroes = Gdx.app.getPreferences("endless_heroes");
        strHero0 = endless_heroes.getString("hero0title");
        strHero1 = endless_heroes.getString("hero1title");
        strHero2 = endless_heroes.getString("hero2title");
        // The titles are read only here, so the labels show the preferences as they were when the
        // screen was built.
        strHero3 = endless_heroes.getString("hero3title");
        btnHero0 = new TextButton(strHero0, skin, "default_wide");
        btnHero0.setName("hero0");
        // Slot buttons sit at fixed heights 150 apart, from 650 down to 200, and are centred by
        // starting 250 left of the middle of a 500-wide span.
        btnHero0.setBounds(
                (camWidth / 2) - 250,
                650,
                500, 100);
        btnHero0.addListener(this);
        stage.addActor(btnHero0);
        btnHero1 = new TextButton(strHero1, skin, "default_wide");
        btnHero1.setName("hero1");
        btnHero1.setBounds(
                (camWidth / 2) - 250,
                500,
                500, 100);
        btnHero1.addListener(this);
        stage.addActor(btnHero1);
        btnHero2 = new TextButton(strHero2, skin, "default_wide");
        btnHero2.setName("hero2");
        btnHero2.setBounds(
                (camWidth / 2) - 250,
                350,
                500, 100);
        btnHero2.addListener(this);
        stage.addActor(btnHero2);
        btnHero3 = new TextButton(strHero3, skin, "default_wide");
        btnHero3.setName("hero3");
        btnHero3.setBounds(
                (camWidth / 2) - 250,
                200,
                500, 100);
        btnHero3.addListener(this);
        stage.addActor(btnHero3);

        btnMainMenu = new TextButton("Back", skin, "default_wide_small");
        btnMainMenu.setName("back");
        // The left edge at camWidth - 195 with a width of 175 leaves a 20-unit margin on the
        // right, matching the 20-unit offset from the bottom.
        btnMainMenu.setBounds(camWidth - 195, 20, 175, 50);
        btnMainMenu.addListener(this);
        stage.addActor(btnMainMenu);

        // Input goes to this stage at construction, not in show().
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
        // The batch, skin and stage were all created in the constructor, so they are released
        // together here.
        batch.dispose();
        skin.dispose();
        stage.dispose();
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        if (actor.getName() != null) {
            if (actor.getName().equals("back")) {
                game.switchScreen(new MainMenuScreen(game));
            } else if (actor.getName().startsWith("hero")) {
                String heroName = actor.getName();
                System.out.println("New endless with " + heroName);
                Preferences endless_heroes = Gdx.app.getPreferences("endless_heroes");
                // A slot counts as filled only when its title is non-empty, so clicking an empty
                // slot does nothing.
                if (!endless_heroes.getString(heroName + "title", "").equals("")) {
                    // if a partial save exists, record it in the rankings and clear its levels
                    Preferences endless_meta = Gdx.app.getPreferences("endless_meta");
                    // getBoolean returns false for a missing key, so a run that was never marked
                    // valid skips the rankings and the cleanup.
                    boolean saveValid = endless_meta.getBoolean("save_valid");
                    if (saveValid) {
                        // The stored meta JSON is deserialised only to recover its gameRank for
                        // the rankings call.
                        GameScreen.updateRankingsManager(false, new Json().fromJson(SaveMetaData.class, endless_meta.getString("data")).gameRank, true);
                        // Clears the level files endless_level_-5 through endless_level_50, 56 in
                        // all, and flushes each one so that the clearing is persisted.
                        for (int i = -5; i < 51; i++) {
                            Preferences endless_level = Gdx.app.getPreferences("endless_level_" + i);
                            endless_level.clear();
                            endless_level.flush();
                        }
                    }
                    // The new screen is flagged as endless before startEndless runs, and show() is
                    // called directly before the switch.
                    GameScreen gameScreen = new GameScreen(game, actor.getName());
                    gameScreen.isEndless = true;
                    gameScreen.startEndless(heroName);
                    gameScreen.show();
                    game.switchScreen(gameScreen);
                }
            }
        }
    }

}
