/*
 * Builds a fixed victory screen and, if one of four endless-mode hero slots in the
 * "endless_heroes" preferences is free, saves the winning hero into the first free slot. All
 * layout and saving happen once in the constructor, which then routes input to the stage; render
 * only clears the screen and draws the stage. Only one button is created: a main-menu button when
 * a hero was saved, otherwise a hero-database button. Presses arrive in changed, which dispatches
 * on the actor name.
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

/**
 * Extending ChangeListener lets the screen register itself as the listener of its own button.
 */
public class VictoryScreen extends ChangeListener implements Screen {
	public MainGame game;
	private GameScreen gameScreen;
	
	private SpriteBatch batch;
	public OrthographicCamera camera;
	private Stage stage;
	private Skin skin;

	private Label lblYouWin;
	private Label lblStoryInfo;
	private Label lblHeroAddedInfo;
	private TextButton btnMainMenu;
	private TextButton btnHeroReplace;
	
	public VictoryScreen(MainGame game, GameScreen gameScreen) {
		this.game = game;
		this.gameScreen = gameScreen;
		batch = new SpriteBatch();
		
		float camHeight = Constants.CAMERA_HEIGHT;
		// Camera width follows the window aspect: a 16:9 window gives a width of about 1.78 times
		// CAMERA_HEIGHT.
		float aspect = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
		float camWidth = camHeight*aspect;
		camera = new OrthographicCamera(camWidth, camHeight);
		// The viewport size is truncated to whole units, while the labels are placed using the
		// unrounded float width.
		stage = new Stage(new StretchViewport((int)camWidth, (int)camHeight));
		skin = game.resourceManager.createSkin();
		
		lblYouWin = new Label("YOU WIN!!!", skin, "title-text", "green");
		// Widgets are positioned relative to the camera centre, so the layout stretches with the
		// aspect ratio.
		lblYouWin.setBounds(camWidth/2-100, camHeight/2+500, 200, 100);
		lblYouWin.setAlignment(Align.center);
		stage.addActor(lblYouWin);
		
		lblStoryInfo = new Label(Constants.victoryInfo, skin, "main-text", "yellow");
		lblStoryInfo.setBounds(camWidth/2-100, camHeight/2, 200, 100);
		lblStoryInfo.setAlignment(Align.center);
		stage.addActor(lblStoryInfo);

		boolean addHero = false;
		String emptyHero = "";
		// Slots are tested in order hero0 to hero3; a slot counts as free when its title is
		// missing or blank, so the lowest free slot wins.
		Preferences endlessPrefs = Gdx.app.getPreferences("endless_heroes");
		if (endlessPrefs.getString("hero0title", "").equals("")) {
			emptyHero = "hero0";
			addHero = true;
		} else if (endlessPrefs.getString("hero1title", "").equals("")) {
			emptyHero = "hero1";
			addHero = true;
		} else if (endlessPrefs.getString("hero2title", "").equals("")) {
			emptyHero = "hero2";
			addHero = true;
		} else if (endlessPrefs.getString("hero3title", "").equals("")) {
			emptyHero = "hero3";
			addHero = true;
		}
		
		if (addHero) {
			// Reads the level from the finished game's player entity, so that entity must still
			// carry a CombatComp.
			CombatComp combatComp = gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
			int lvl = combatComp.level;
			String loadoutName = gameScreen.getGameRank().loadoutName;
			SaveHeroInitData heroInitData = new SaveHeroInitData();
			heroInitData.write(gameScreen);
			Preferences endlessHeroes = Gdx.app.getPreferences("endless_heroes");
			// A level 12 run stores the title "Level 12 " followed by the loadout name under the
			// slot's title key.
			endlessHeroes.putString(emptyHero+"title", "Level "+lvl+" "+loadoutName);
			// The init data is serialized with libGDX Json; flush persists the title and init keys
			// together.
			endlessHeroes.putString(emptyHero+"init", (new Json()).toJson(heroInitData));
			endlessHeroes.flush();
			
			// The story text moves up 100 units to leave room for the hero-added notice placed
			// below it.
			lblStoryInfo.setY(camHeight/2+100);
			lblHeroAddedInfo = new Label(Constants.heroAddedInfo, skin, "main-text", "yellow");
			lblHeroAddedInfo.setBounds(camWidth/2-100, camHeight/2-200, 200, 100);
			lblHeroAddedInfo.setAlignment(Align.center);
			stage.addActor(lblHeroAddedInfo);
			
			btnMainMenu = new TextButton("Main Menu", skin, "default_wide");
			btnMainMenu.setName("main_menu");
			btnMainMenu.setBounds(camWidth/2-175, 150, 350, 100);
			btnMainMenu.addListener(this);
			stage.addActor(btnMainMenu);
		} else {
			// With all four slots taken, this button opens HeroReplaceScreen, which receives the
			// same gameScreen.
			btnHeroReplace = new TextButton("Hero Database", skin, "default_wide");
			btnHeroReplace.setName("hero_replace");
			btnHeroReplace.setBounds(camWidth/2-175, 150, 350, 100);
			btnHeroReplace.addListener(this);
			stage.addActor(btnHeroReplace);
		}
		
		// Input is taken over here rather than in show, as soon as the screen is built.
		Gdx.input.setInputProcessor(stage);
	}

	// -------------------------------------------------------------------------
	// ------------------------- RENDERING/UPDATION ----------------------------
	// -------------------------------------------------------------------------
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
		// Releases the skin created in the constructor along with the stage and batch; the screen
		// cannot be used afterwards.
		skin.dispose();
		stage.dispose();
		batch.dispose();
	}
	
	// -------------------------------------------------------------------------
	// ---------------------------OTHER METHODS---------------------------------
	// -------------------------------------------------------------------------
	@Override
	public void changed(ChangeEvent event, Actor actor) {
		// The null check skips actors without a name; only the two names set in the constructor
		// lead anywhere.
		if (actor.getName() != null) {
			if (actor.getName().equals("main_menu")) {
				game.switchScreen(new MainMenuScreen(game));
			} else if (actor.getName().equals("hero_replace")) {
				game.switchScreen(new HeroReplaceScreen(game, gameScreen));
			}
		}
	}
}
