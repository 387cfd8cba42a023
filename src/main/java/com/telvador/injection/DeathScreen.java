/*
 * Builds the game-over screen: a title, a "Killed by" line, the cause of death split over two
 * lines, and buttons to start again or go to the main menu. The screen is its own ChangeListener.
 * changed() reads each button's name and, for a new game, picks the next screen from the isEndless
 * flag given at construction. Each frame clears the colour buffer and draws the stage.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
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

public class DeathScreen extends ChangeListener implements Screen
{
	public MainGame game;
	/**
	 * Set by the caller; decides whether New Game leads to hero selection or to the loadout
	 * screen.
	 */
	private boolean isEndless;
	
	private SpriteBatch batch;
	public OrthographicCamera camera;
	private Stage stage;
	private Skin skin;
	private Label lblYouDied, lblKilledBy, lblDealer;
	private TextButton btnNewGame, btnMainMenu;
	
	public DeathScreen(MainGame game, String cause, boolean isEndless)
	{
		this.game = game;
		this.isEndless = isEndless;
		
		// Set up Render things
		batch = new SpriteBatch();
		float camHeight = Constants.CAMERA_HEIGHT;
		float aspectRatio = Gdx.graphics.getWidth() / (float) (Gdx.graphics.getHeight());
		float camWidth = camHeight * aspectRatio;
		camera = new OrthographicCamera(camWidth, camHeight);
		stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
		skin = game.resourceManager.createSkin();
		
		lblYouDied = new Label("YOU DIED", skin, "title-text", "red");
		// Labels are 200 wide, centred horizontally, and placed relative to the vertical centre,
		// while the buttons use fixed y positions.
		lblYouDied.setBounds(camWidth / 2 - 100, camHeight / 2 + 250, 200, 100);
		lblYouDied.setAlignment(Align.center);
		stage.addActor(lblYouDied);
		
		lblKilledBy = new Label("Killed by", skin, "subtitle-text", "yellow");
		lblKilledBy.setBounds(camWidth / 2 - 100, camHeight / 2 + 100, 200, 100);
		lblKilledBy.setAlignment(Align.center);
		stage.addActor(lblKilledBy);
		
		// Breaks the cause so it fits the 200-unit-wide centred label.
		String multiString = splitDealerLines(cause);
		
		lblDealer = new Label(multiString, skin, "subtitle-text", "yellow");
		lblDealer.setBounds(camWidth / 2 - 100, camHeight / 2 - 50, 200, 100);
		lblDealer.setAlignment(Align.center);
		stage.addActor(lblDealer);
		
		btnNewGame = new TextButton("New Game", skin, "default_wide");
		btnNewGame.setName("new_game");
		// Buttons sit at y=300 and y=150 from the bottom whatever the camera height.
		btnNewGame.setBounds(camWidth / 2 - 175, 300, 350, 100);
		btnNewGame.addListener(this);
		stage.addActor(btnNewGame);
		
		btnMainMenu = new TextButton("Main Menu", skin, "default_wide");
		btnMainMenu.setName("main_menu");
		btnMainMenu.setBounds(camWidth / 2 - 175, 150, 350, 100);
		btnMainMenu.addListener(this);
		stage.addActor(btnMainMenu);
		
		// Makes this stage the input target so the buttons react.
		Gdx.input.setInputProcessor(stage);
	}
	
	/**
	 * Splits on single spaces and puts a line break after the second word when there are four or
	 * more words; for example, "a big red slime" becomes "a big" then "red slime". Causes with
	 * fewer words are returned unchanged.
	 */
	private String splitDealerLines(String initString)
	{
		String multiString;
		
		String[] words = initString.split(" ");
		if (words.length >= 4)
		{
			multiString = words[0] + " " + words[1] + "\n" + words[2];
			for (int i = 3; i < words.length; i++)
			{
				multiString += " " + words[i];
			}
		}
		else
		{
			multiString = initString;
		}
		
		return multiString;
	}
	
	@Override
	public void show()
	{
		
	}
	
	@Override
	public void render(float delta)
	{
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
		
		batch.begin();
		
		batch.end();
		
		stage.draw();
	}
	
	@Override
	public void resize(int width, int height)
	{
		
	}
	
	@Override
	public void pause()
	{
		
	}
	
	@Override
	public void resume()
	{
		
	}
	
	@Override
	public void hide()
	{
		
	}
	
	@Override
	public void dispose()
	{
		batch.dispose();
		skin.dispose();
		stage.dispose();
	}
	
	@Override
	public void changed(ChangeEvent event, Actor actor)
	{
		if (actor.getName() != null)
		{
			if (actor.getName().equals("new_game"))
			{
				// An endless run restarts at hero selection; otherwise New Game goes to the
				// loadout screen.
				if (isEndless)
				{
					game.switchScreen(new HeroSelectScreen(game));
				}
				else
				{
					game.switchScreen(new LoadoutScreen(game));
				}
			}
			else if (actor.getName().equals("main_menu"))
			{
				game.switchScreen(new MainMenuScreen(game));
			}
		}
	}
}
