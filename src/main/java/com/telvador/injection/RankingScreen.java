/*
 * Shows the saved leaderboard for one of two modes, normal or endless, read from the "rankings"
 * preferences store. The constructor builds a fixed stage of labels, a table and four buttons, and
 * registers the screen as the listener on each button. It then calls showRankingInfo to fill them.
 * A boolean key, dispEndless, in that store is the shared state: showRankingInfo reads it to pick
 * the mode, and changed flips it, or deletes the current mode's list, before refreshing. Clicks
 * are routed by actor name, so the names set in the constructor must match the strings tested in
 * changed.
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Acts as its own ChangeListener, so one changed method handles every button added to the stage.
 */
public class RankingScreen extends ChangeListener implements Screen
{

    /**
     * Used for the resource manager's skin and for switching screens from changed.
     */
    public MainGame game;
    
    //rendering and gui elements
    private SpriteBatch batch;
    public OrthographicCamera camera;
    private Stage stage;
    private Skin skin;


    //menu pieces
    private Label lblRankings;
    private Label lblRankingsMode;
    private Label lblGamesWon;
    
    private Table tblRankingsInfo;
    private TextButton btnSwitchToEndless;
    private TextButton btnSwitchToNormal;
    private TextButton btnMainMenu;
    private TextButton btnClearRankings;
    
    public RankingScreen(MainGame game)
    {
        this.game = game;
        
        batch = new SpriteBatch();
        float camHeight = Constants.CAMERA_HEIGHT;
        // The camera height is fixed and the width follows the window's aspect ratio: a 1920x1080
        // window with height H gives a width of H*16/9.
        float aspect = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        float camWidth = aspect * camHeight;
        camera = new OrthographicCamera(camWidth, camHeight);
        // The viewport is sized in these world units truncated to int, so every setBounds below is
        // in world units, not pixels.
        stage = new Stage(new StretchViewport((int)camWidth, (int)camHeight));
        // Each screen builds its own skin and releases it in dispose.
        skin = game.resourceManager.createSkin();
        
        //menu pieces
        lblRankings = new Label("Rankings", skin, "title-text","yellow");
        // A 200-wide box at camWidth/2 - 100 is centred on the screen's midline; the labels below
        // use the same pattern.
        lblRankings.setBounds(camWidth/2 - 100, camHeight-100, 200, 100);
        lblRankings.setAlignment(Align.center);
        stage.addActor(lblRankings);

        lblRankingsMode = new Label("Normal", skin, "main-text","yellow");
        lblRankingsMode.setBounds(camWidth/2 - 100, camHeight-250, 200, 100);
        lblRankingsMode.setAlignment(Align.center);
        stage.addActor(lblRankingsMode);

        lblGamesWon = new Label("", skin, "main-text","yellow");
        lblGamesWon.setBounds(camWidth/2 - 10, camHeight-300, 20, 40);
        lblGamesWon.setAlignment(Align.center);
        stage.addActor(lblGamesWon);
        
        //make screen
        tblRankingsInfo = new Table();
        // Leaves a 100-unit margin on the left and right and a 200-unit margin at the top and
        // bottom, since the height is camHeight - 400 starting at y = 200.
        tblRankingsInfo.setBounds(100,200,camWidth-200,camHeight-400);
        stage.addActor(tblRankingsInfo);


        //buttons
        btnSwitchToEndless = new TextButton("Endless Ranks", skin, "default_wide");
        btnSwitchToEndless.setName("switch_endless");
        btnSwitchToEndless.setBounds(camWidth/2 - 175, 200, 350, 100);
        btnSwitchToEndless.addListener(this);
        stage.addActor(btnSwitchToEndless);

        btnSwitchToNormal = new TextButton("Normal Ranks", skin, "default_wide");
        btnSwitchToNormal.setName("switch_normal");
        // Shares the exact bounds of the endless button; showRankingInfo makes only one of the two
        // visible, so they act as a single toggle.
        btnSwitchToNormal.setBounds(camWidth/2 - 175, 200, 350, 100);
        btnSwitchToNormal.addListener(this);
        stage.addActor(btnSwitchToNormal);

        btnMainMenu = new TextButton("Main Menu", skin, "default_wide");
        btnMainMenu.setName("main_menu");
        btnMainMenu.setBounds(camWidth/2 - 175, 50, 350, 100);
        btnMainMenu.addListener(this);
        stage.addActor(btnMainMenu);

        btnClearRankings = new TextButton("Clear", skin, "default_wide_small");
        btnClearRankings.setName("clear_rankings");
        // Sits in the bottom-right corner: x = camWidth - 195 with width 175 leaves 20 units to
        // the right edge, and y is 20 from the bottom.
        btnClearRankings.setBounds(camWidth - 195,20,175,50);
        btnClearRankings.addListener(this);
        stage.addActor(btnClearRankings);
        
        // The stage must be the input processor for the buttons to receive clicks; this is set as
        // soon as the screen is built.
        Gdx.input.setInputProcessor(stage);

        // Must run after every widget exists, because it sets button visibility and fills the
        // labels and the table.
        showRankingInfo();
        
    }

    
    
    /**
     * Reads the mode flag and that mode's stored RankingsManager, then rewrites the mode label,
     * the switch button visibility, the games count and the whole table. It can be called again
     * after a toggle because it rebuilds the table from scratch.
     */
    private void showRankingInfo()
    {
        float camHeight = Constants.CAMERA_HEIGHT;
        float aspect = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        float camWidth = aspect * camHeight;
    
        Preferences rankPrefs = Gdx.app.getPreferences("rankings");
    
        // Defaults to normal mode when the flag has never been written.
        boolean dispEndless = rankPrefs.getBoolean("dispEndless", false);
    
        if (dispEndless)
        {
            lblRankingsMode.setText("Endless");
            btnSwitchToEndless.setVisible(false);
            btnSwitchToNormal.setVisible(true);
        }
        else
        {
            lblRankingsMode.setText("Normal");
            btnSwitchToEndless.setVisible(true);
            btnSwitchToNormal.setVisible(false);
        }
        
        // Endless results are stored under "endless_bestRanks" and normal results under
        // "bestRanks", so the two lists never mix.
        String prefix;
        if (dispEndless)
        {
            prefix = "endless_";
        }
        else
        {
            prefix = "";
        }
    
        RankingsManager rankingsManager = new Json().fromJson(RankingsManager.class, rankPrefs.getString(prefix+"bestRanks"));
        // When parsing gives null, an empty manager is created and written back under the same
        // key, so later reads find a stored value.
        if (rankingsManager == null)
        {
            rankingsManager = new RankingsManager();
            rankPrefs.putString(prefix+"bestRanks", new Json().toJson(rankingsManager));
            rankPrefs.flush();
        }
    
        String gamesWonText;
        // Endless mode shows only games played. Normal mode shows wins over total; for example,
        // wonGames 2 and totalGames 5 give "Games won: 2/5".
        if (dispEndless)
        {
            gamesWonText = "Games played: "+rankingsManager.totalGames;
        }
        else
        {
            gamesWonText = "Games won: "+rankingsManager.wonGames+"/"+rankingsManager.totalGames;
        }
        lblGamesWon.setText(gamesWonText);

        // Without this, rows from the previous mode would stay in the table after a toggle.
        tblRankingsInfo.clear();
        float pad = 50;
        // The header row has four columns; padRight 50 on the first three spaces the columns
        // apart.
        tblRankingsInfo.add(new Label("#",skin, "main-text","green")).padRight(pad);
        tblRankingsInfo.add(new Label("Loadout",skin, "main-text","green")).padRight(pad);
        tblRankingsInfo.add(new Label("Best Weapon",skin, "main-text","green")).padRight(pad);
        tblRankingsInfo.add(new Label("Max Floor",skin, "main-text","green"));
        tblRankingsInfo.row();

        String tableFont = "small-text";
        
        int lastNum = 0;
        for (int i = 0; i < rankingsManager.ranks.size; i++)
        {
            // Rows follow the stored order of ranks; the first entry is numbered "1.".
            GameRank rank = rankingsManager.ranks.get(i);
            
            tblRankingsInfo.add(new Label((i+1)+".",skin, tableFont,"green"));
            tblRankingsInfo.add(new Label(rank.loadoutName,skin, tableFont,"green"));
            tblRankingsInfo.add(new Label(rank.bestWeaponName,skin, tableFont,"green"));
            tblRankingsInfo.add(new Label(""+rank.maxLevel,skin, tableFont,"green"));
            tblRankingsInfo.row();
            // Records how many rows were filled so that the padding loop starts right after them.
            lastNum = i + 1;
        }
        
        // Pads the table with blank rows from lastNum up to numSlots. With 3 ranks, lastNum is 3,
        // which gives 13 blank rows. With no ranks it gives 16.
        for (int i = lastNum; i < RankingsManager.numSlots; i++)
        {
            // Empty labels fill out the four columns of each padding row.
            tblRankingsInfo.add(new Label("",skin, tableFont,"green"));
            tblRankingsInfo.add(new Label("",skin, tableFont,"green"));
            tblRankingsInfo.add(new Label("",skin, tableFont,"green"));
            tblRankingsInfo.add(new Label("",skin, tableFont,"green"));
            tblRankingsInfo.row();
        }
        
        
    }
    
    @Override
    public void show()
    {
        
    }

    @Override
    public void render(float delta)
    {
        // The camera and batch are updated each frame, but the visible UI comes from stage.draw,
        // which uses the stage's own viewport.
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        //gl stuff
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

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
        // Releases the skin built for this screen, along with the stage and the batch.
        skin.dispose();
        stage.dispose();
        batch.dispose();
    }

    /**
     * Dispatches on the actor's name; actors without a name are ignored.
     */
    @Override
    public void changed(ChangeEvent event, Actor actor)
    {
        if (actor.getName() != null)
        {
            // Both switch names take the same path, because only the visible button can be clicked
            // and either one means "flip the mode".
            if (actor.getName().equals("switch_endless") || actor.getName().equals("switch_normal"))
            {
                Preferences rankPrefs = Gdx.app.getPreferences("rankings");
                boolean dispEndless = rankPrefs.getBoolean("dispEndless", false);
                System.out.println(actor.getName()+", "+dispEndless);
                // Flushes before calling showRankingInfo, so the refresh reads the new mode and
                // the choice persists to the next visit.
                rankPrefs.putBoolean("dispEndless", !dispEndless);
                rankPrefs.flush();
                showRankingInfo();
            }
            else if (actor.getName().equals("main_menu"))
            {
                game.switchScreen(new MainMenuScreen(game));
            }
            else if (actor.getName().equals("clear_rankings"))
            {
                Preferences rankPrefs = Gdx.app.getPreferences("rankings");
                boolean dispEndless = rankPrefs.getBoolean("dispEndless", false);
                String prefix;
                if (dispEndless)
                {
                    prefix = "endless_";
                }
                else
                {
                    prefix = "";
                }
                // Removes only the current mode's list. The other mode's list and the dispEndless
                // flag remain, so the rebuilt screen reopens on the same mode.
                rankPrefs.remove(prefix+"bestRanks");
                rankPrefs.flush();
                // Builds a new screen instead of refreshing this one; its constructor re-reads the
                // store and saves an empty manager if parsing gives null.
                game.switchScreen(new RankingScreen(game));
            }
        }
    }
}
