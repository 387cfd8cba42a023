/*
 * Shows one entry of Constants.computerLogs at a time in a wrapped label, with buttons to step
 * back and forward and a button to return to the main menu. The screen is itself the
 * ChangeListener for all three buttons. changed() tells them apart by actor name, moves logNum,
 * then calls changeLog() to refresh button visibility and the label text. The stage receives input
 * from construction onward and is drawn each frame after the colour buffer is cleared.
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
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ComputerLogScreen extends ChangeListener implements Screen
{
	public MainGame game;
	/**
	 * Index of the log on show; changeLog() hides prev at 0 and next at the last index, and those
	 * hidden buttons are what stop it leaving the list.
	 */
	private int logNum = 0;
	
	private SpriteBatch batch;
	public OrthographicCamera camera;
	private Stage stage;
	private Skin skin;
	private Label lblMainText;
	private TextButton btnPrev, btnNext, btnMainMenu;
	
	public ComputerLogScreen(MainGame game)
	{
		this.game = game;
		
		// Set up Render things
		batch = new SpriteBatch();
		float camHeight = Constants.CAMERA_HEIGHT;
		// Camera height is fixed and width follows the window's shape; for example, a 16:9 window
		// gives a width of 16/9 of the camera height.
		float aspectRatio = Gdx.graphics.getWidth() / (float) (Gdx.graphics.getHeight());
		float camWidth = camHeight * aspectRatio;
		camera = new OrthographicCamera(camWidth, camHeight);
		stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
		skin = game.resourceManager.createSkin();

		logNum = 0;
		
		lblMainText = new Label(Constants.computerLogs.get(logNum), skin, "small-text", "green");
		// Keeps 50 units clear on each side and spans from y=300 up to 150 below the top, clear of
		// the button row at y=20..120.
		lblMainText.setBounds(50, 300, camWidth - 100, camHeight - 450);
		lblMainText.setWrap(true);
		stage.addActor(lblMainText);
		
		btnPrev = new TextButton("<--", skin, "default_wide");
		btnPrev.setName("prev");
		// Prev and next are each 350 wide and leave a 20-unit gap centred on the screen.
		btnPrev.setBounds(camWidth / 2 - 360, 20, 350, 100);
		btnPrev.addListener(this);
		// Starts hidden because the screen opens on log 0.
		btnPrev.setVisible(false);
		stage.addActor(btnPrev);
		
		btnNext = new TextButton("-->", skin, "default_wide");
		btnNext.setName("next");
		btnNext.setBounds(camWidth / 2 + 10, 20, 350, 100);
		btnNext.addListener(this);
		stage.addActor(btnNext);
		
		btnMainMenu = new TextButton("Back", skin, "default_wide_small");
		btnMainMenu.setName("back");
		// Sits in the top-left corner, 5 units from the top and left edges.
		btnMainMenu.setBounds(5, camHeight - 55, 175, 50);
		btnMainMenu.addListener(this);
		stage.addActor(btnMainMenu);

		// Routes input to this stage; without this call the buttons get no clicks.
		Gdx.input.setInputProcessor(stage);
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
		// Only the three named buttons act; any other change event is ignored.
		if (actor.getName() != null)
		{
			if (actor.getName().equals("back"))
			{
				game.switchScreen(new MainMenuScreen(game));
			}
			else if (actor.getName().equals("prev"))
			{
				logNum--;
				changeLog();
			}
			else if (actor.getName().equals("next"))
			{
				logNum++;
				changeLog();
			}
		}
	}
	
	private void changeLog()
	{
		// Shows both buttons first, then hides whichever would step past an end; for example, with
		// three logs, index 2 hides only next and index 1 shows both.
		btnPrev.setVisible(true);
		btnNext.setVisible(true);
		
		if (logNum == 0)
		{
			btnPrev.setVisible(false);
		}
		
		if (logNum == Constants.computerLogs.size - 1)
		{
			btnNext.setVisible(false);
		}
		
		lblMainText.setText(Constants.computerLogs.get(logNum));
	}
}
