/*
 * Shows a crash message and a stack trace as one scrolling label on a scene2d stage. The stage's
 * height is fixed and its width follows the window's aspect ratio. The constructor builds the
 * stage, skin and label, render clears the screen and draws the stage each frame, and dispose
 * frees the skin and the stage.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Shows the stack trace of an exception thrown while rendering. MainGame.switchScreen calls no
 * show(), so the constructor sets everything up and takes the input.
 */
public class CrashScreen implements Screen
{
	private Stage stage;
	private Skin skin;
	
	public CrashScreen(MainGame game, String trace)
	{
		float camHeight = Constants.CAMERA_HEIGHT;
		// The cast to float avoids integer division, which would give 1 for a 1280×720 window
		// instead of about 1.78.
		float aspectRatio = Gdx.graphics.getWidth() / (float) (Gdx.graphics.getHeight());
		float camWidth = camHeight * aspectRatio;
		stage = new Stage(new StretchViewport((int) camWidth, (int) camHeight));
		skin = game.resourceManager.createSkin();
		
		// A long trace scrolls by dragging.
		Label lblTrace = new Label("The game crashed:\n" + trace, skin, "tiny-text", "white");
		// The name lets GameDriver.assertNoCrash find this label and report its text in a test
		// failure.
		lblTrace.setName("trace");
		ScrollPane scrollPane = new ScrollPane(lblTrace);
		// This leaves a 50-unit margin on every side of the camera area.
		scrollPane.setBounds(50, 50, camWidth - 100, camHeight - 100);
		stage.addActor(scrollPane);
		
		Gdx.input.setInputProcessor(stage);
	}
	
	@Override
	public void show()
	{
		
	}
	
	@Override
	public void render(float delta)
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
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
		skin.dispose();
		stage.dispose();
	}
}
