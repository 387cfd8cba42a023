/*
 * Shows the four endless-hero save slots, each labelled with the title stored under its key in the
 * "endless_heroes" preferences, plus a Discard button, and lets the player store the hero of the
 * given GameScreen in one slot. The class is its own ChangeListener: every button registers this
 * instance, and changed() tells the buttons apart by the names set in the constructor. Picking a
 * slot reads the player's level and the rank's loadout name, serialises a SaveHeroInitData to
 * JSON, overwrites that slot's title and init entries and returns to the main menu. Discard
 * returns without writing.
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
import com.telvador.injection.components.CombatComp;

public class HeroReplaceScreen extends ChangeListener implements Screen {
    public MainGame game;
    /**
     * The hero being saved comes from here, and it is only read in changed(), so its entity
     * manager, player entity and game rank must still be usable when a slot is clicked.
     */
    private GameScreen gameScreen;

    private SpriteBatch batch;
    public OrthographicCamera camera;
    private Stage stage;
    private Skin skin;

    private Label lblTitle;
    private Label lblHeroReplaceInfo;

    private String    strHero0, strHero1, strHero2, strHero3;
    private TextButton btnHero0,btnHero1,btnHero2,btnHero3;

    private TextButton btnDiscard;

    public HeroReplaceScreen (final MainGame game, GameScreen gameScreen) {
        this.game = game;
        this.gameScreen = gameScreen;

        batch = new SpriteBatch();
        float camHeight = Constants.CAMERA_HEIGHT;
        // The camera width follows the window's aspect ratio at the fixed camera height, e.g. a
        // 1920x1080 window with a height of 1000 gives a width of about 1777.8.
        float aspectRatio = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();
        float camWidth  = camHeight * aspectRatio;
        camera = new OrthographicCamera(camWidth, camHeight);
        // The viewport is sized in these world units, so every bound below is in camera units, not
        // pixels; the casts truncate, e.g. 1777.8 becomes 1777.
        stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
        skin = game.resourceManager.createSkin();

        lblTitle = new Label("Hero Database", skin, "title-text", "blue");
        // Labels are 200 wide and start 100 left of the horizontal centre, so they sit centred,
        // and their height is placed relative to the vertical centre.
        lblTitle.setBounds((camWidth / 2)-
                (100), (camHeight / 2)+500, 200, 100);
        lblTitle.setAlignment(Align.center);
        stage.addActor(lblTitle);

        lblHeroReplaceInfo = new Label(Constants.heroReplaceInfo, skin, "main-text", "yellow");
        lblHeroReplaceInfo.setBounds((camWidth / 2)-
                (100), (camHeight / 2)+250, 200, 100);
        lblHeroReplaceInfo.setAlignment(Align.center);
        stage.addActor(lblHeroReplaceInfo);

        Preferences endlessPrefs = Gdx.app.getPreferences("endless_heroes");
        // Titles are read once, at construction; an unset key yields an empty string, so an unused
        // slot shows a blank button.
        strHero0 = endlessPrefs.getString("hero0title");
        strHero1 = endlessPrefs.getString("hero1title");
        strHero2 = endlessPrefs.getString("hero2title");
        strHero3 = endlessPrefs.getString("hero3title");
        btnHero0 = new TextButton(strHero0, skin, "default_wide");
        btnHero0.setName("hero0");
        // Slot buttons sit at fixed heights 150 apart, from 750 down to 150 for Discard, unlike
        // the labels; they are 500 wide and start 250 left of centre, so they are centred.
        btnHero0.setBounds(
                (camWidth / 2) - 250,
                750,
                500, 100);
        btnHero0.addListener(this);
        stage.addActor(btnHero0);
        btnHero1 = new TextButton(strHero1, skin, "default_wide");
        btnHero1.setName("hero1");
        btnHero1.setBounds(
                (camWidth / 2) - 250,
                600,
                500, 100);
        btnHero1.addListener(this);
        stage.addActor(btnHero1);
        btnHero2 = new TextButton(strHero2, skin, "default_wide");
        btnHero2.setName("hero2");
        btnHero2.setBounds(
                (camWidth / 2) - 250,
                450,
                500, 100);
        btnHero2.addListener(this);
        stage.addActor(btnHero2);
        btnHero3 = new TextButton(strHero3, skin, "default_wide");
        btnHero3.setName("hero3");
        btnHero3.setBounds(
                (camWidth / 2) - 250,
                300,
                500, 100);
        btnHero3.addListener(this);
        stage.addActor(btnHero3);

        btnDiscard = new TextButton("Discard", skin, "default_wide");
        btnDiscard.setName("discard");
        btnDiscard.setBounds(
                (camWidth / 2) - 250,
                150,
                500, 100);
        btnDiscard.addListener(this);
        stage.addActor(btnDiscard);

        // Input goes to this stage as soon as the screen is constructed rather than in show(), so
        // constructing it takes input from the screen that was active.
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
        // The skin was created in the constructor, so this screen disposes it along with the batch
        // and stage.
        batch.dispose();
        skin.dispose();
        stage.dispose();
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Actors without a name are ignored; a name other than the five used here leaves both
        // flags false, so nothing is written and the screen stays.
        if (actor.getName() != null) {
            String dstHero = "";
            boolean doWrite=false;
            boolean doMainMenu=false;
            if (actor.getName().equals("hero0")) {
                dstHero = "hero0";
                doWrite=true;
                doMainMenu=true;
            } else if (actor.getName().equals("hero1")) {
                dstHero = "hero1";
                doWrite=true;
                doMainMenu=true;
            } else if (actor.getName().equals("hero2")) {
                dstHero = "hero2";
                doWrite=true;
                doMainMenu=true;
            } else if (actor.getName().equals("hero3")) {
                dstHero = "hero3";
                doWrite=true;
                doMainMenu=true;
            } else if (actor.getName().equals("discard")) {
                doMainMenu=true;
            }
            // Only a slot button writes, with dstHero as the key prefix, e.g. picking hero2 at
            // level 7 with loadout name Sniper stores "Level 7 Sniper" under hero2title and the
            // JSON under hero2init, replacing what was there.
            if (doWrite) {
                CombatComp combatComp = gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
                int lvl = combatComp.level;
                String loadoutName = gameScreen.getGameRank().loadoutName;

                // save the new hero
                SaveHeroInitData heroInitData = new SaveHeroInitData();
                heroInitData.write(gameScreen);

                Preferences endlessHeroes = Gdx.app.getPreferences("endless_heroes");
                endlessHeroes.putString(dstHero + "title", "Level " +
                        lvl + " " +
                        loadoutName);
                endlessHeroes.putString(dstHero + "init",
                        new Json().toJson(heroInitData));
                // The two entries are only persisted once flush() runs.
                endlessHeroes.flush();
            }

            if (doMainMenu) {
                // Both a slot and Discard end here, replacing this screen with a new main menu.
                game.switchScreen(new MainMenuScreen(game));
            }
        }
    }

}
