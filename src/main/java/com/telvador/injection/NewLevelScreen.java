/*
 * Shows a short title card between levels. The constructor lays out centered labels for the area
 * name and floor text on a scene2d stage. Render counts elapsed time and hands control to the
 * GameScreen passed in once 1.5 seconds have passed. The area name comes from
 * Constants.getLevelName and is split into one stacked label per word for levels 31 and up;
 * endless mode replaces it with "Endless", and the hidden flag turns the floor line into "Hidden
 * Area". The screen owns its stage, skin and batch and frees them in dispose.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class NewLevelScreen implements Screen {

    public MainGame game;

    private Stage stage;
    private Skin skin;
    private SpriteBatch batch;
    public OrthographicCamera camera;

    private Label[] lblAreaName;
    private Label lblFloorNum;
    
    /**
     * Seconds the card stays up; render compares the accumulated timer against it.
     */
    private float duration = 1.5f;
    private float timer = 0;
    
    private GameScreen gameScreen;
    
    public NewLevelScreen(MainGame game, GameScreen gameScreen, int level,
            boolean hidden) {
        this.game = game;
        batch = new SpriteBatch();
        
        float camHeight = Constants.CAMERA_HEIGHT;
        // Width follows the window's aspect ratio at a fixed height, so a 16:9 window gives
        // camWidth of CAMERA_HEIGHT times about 1.78; the StretchViewport below uses the same size
        // truncated to ints.
        float aspect = (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
        float camWidth = camHeight * aspect;
        camera = new OrthographicCamera(camWidth, camHeight);
        stage = new Stage(new StretchViewport((int)camWidth, (int)camHeight));
        skin = game.resourceManager.createSkin();
        
        String[] levelText = Constants.getLevelName(level);
        String[] areaNameWords;
        // From level 31 on, the area name is split on spaces so each word gets its own label line;
        // below that, the whole name stays one label.
        if(level >= 31) {
            areaNameWords = levelText[0].split(" ");
        } else {
            areaNameWords = new String[1];
            areaNameWords[0] = levelText[0];
        }
        
        // Endless mode overrides whatever area name the level lookup produced, including a split
        // multi-word name.
        if(gameScreen.isEndless) {
            areaNameWords = new String[1];
            areaNameWords[0] = "Endless";
        }
        
        if(hidden) {
            levelText[1] = "Hidden Area";
        }
        
        int numWords = areaNameWords.length;
        lblAreaName = new Label[numWords];
        for(int i = 0; i < numWords; i++) {
            lblAreaName[i] = new Label(areaNameWords[i], skin, "title-text", "blue");
            // Each word sits 100 units below the previous one, starting 300 above center: two
            // words land at +300 and +200, while the floor label is fixed at -150.
            lblAreaName[i].setBounds(camWidth/2 - 100, camHeight/2 + 300 - i*100, 200, 100);
            lblAreaName[i].setAlignment(Align.center);
            stage.addActor(lblAreaName[i]);
        }
        
        lblFloorNum = new Label(levelText[1], skin, "title-text", "blue");
        lblFloorNum.setBounds(camWidth/2 - 100, camHeight/2 - 150, 200, 100);
        lblFloorNum.setAlignment(Align.center);
        stage.addActor(lblFloorNum);
        
        this.gameScreen = gameScreen;
    }
    
    @Override
    public void show() {
        
    }

    @Override
    public void render(float delta) {
        // Time builds up across frames; once more than 1.5 seconds have passed, the game is told
        // to switch to the waiting GameScreen, and the rest of this frame still draws.
        timer += delta;
        if(timer > duration) {
            game.switchScreen(gameScreen);
        }
        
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
        // Releases the stage, the skin obtained from the resource manager, and the batch created
        // in the constructor.
        stage.dispose();
        skin.dispose();
        batch.dispose();
    }

}
