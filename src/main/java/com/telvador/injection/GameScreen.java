/*
 * Runs one play session of a turn-based libGDX game as a Screen. The constructor builds the
 * camera, sprite batch, user interface and input chain, and randomizes the run-wide special
 * levels. startGame, startEndless or load then fill the entity and level managers, and initSystems
 * builds the game systems over them and registers every turn-taking entity. Each render call runs
 * those systems in a fixed order with a fixed time step, then draws the world and the UI stage.
 * Save and load store level and meta data as Json in Preferences, with keys prefixed "endless_" in
 * endless mode; the class also keeps short-lived sound records and rankings.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.telvador.injection.components.AudioComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.SingleAction;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.levelgeneration.LevelAnalyzer;
import com.telvador.injection.systems.ActionSystem;
import com.telvador.injection.systems.ActiveItems;
import com.telvador.injection.systems.AnimationSystem;
import com.telvador.injection.systems.DeathSystem;
import com.telvador.injection.systems.FlashSystem;
import com.telvador.injection.systems.FlowFieldSystem;
import com.telvador.injection.systems.LevelSetupSystem;
import com.telvador.injection.systems.PathContinueSystem;
import com.telvador.injection.systems.ProjectileSystem;
import com.telvador.injection.systems.RenderSystem;
import com.telvador.injection.systems.RenderTextureSetup;
import com.telvador.injection.systems.SoundSystem;
import com.telvador.injection.systems.SplatterSystem;
import com.telvador.injection.systems.TurnSystem;

////////////////////////////////////////////////////
//  The main game for Injection.
//
////////////////////////////////////////////////////
public class GameScreen implements Screen {
    //Game Logic----------------------------------------------------------------------------------
    private ActionSystem actionSys;
    private AnimationSystem animationSys;
    private DeathSystem deathSys;
    private EntityManager entityManager;
    private FlashSystem flashSys;
    private FlowFieldSystem flowFieldSystem;
    private LevelManager levelManager;
    private PathContinueSystem pathContinueSys;
    private int levelTurns;     //the number of turns the Player has ended at this level
    private int playerEntity;
    private int playerStatPoints;
    private ProjectileSystem projectileSys;
    private RenderSystem renderSys;
    private SoundSystem soundSys;
    private SplatterSystem splatterSys;
    private TurnSystem turnSys;

    /**
     * Shared queue of action groups, handed out by getActionQueue to the code that fills and
     * drains it; this class only owns it.
     */
    private Array<Array<SingleAction>> actionQueue = new Array<Array<SingleAction>>();

    //Sets the level on which the MindTransferDevice appears.
    private int mindTransferDeviceLevel = 0;
    private MindTransferDevice mindTransferDevice = null;

    /**
     * Ranking record for the run; the constructor sets its loadout and a starting best weapon, and
     * updateRankingsManager stores it.
     */
    private GameRank gameRank = new GameRank();

    //Pending locked doors. -1 if none is pending.
    private int pendingLockedDoors = -1;

    //Pending event. -1 if none is pending.
    private int pendingEvent = -1;

    /**
     * Both flags are overwritten from the "settings" preferences in the constructor; playSound,
     * startLoop and stopLoop check doSound, and every caller of playMusic here checks doMusic.
     */
    public boolean doSound = true;
    public boolean doMusic = true;

    /**
     * Picks the "endless_" prefix for every save, load and ranking key, so it must be set before
     * load is called.
     */
    public boolean isEndless = false;
    /**
     * Texture pack index from 0 to 49; setupNewLevel picks a new one for each generation attempt
     * in both modes, and it is saved with endless levels.
     */
    public int endlessLevelTextureNum = 0;

    //info about the current sounds in this level
    public Array<SoundInfo> soundInfos = new Array<SoundInfo>();

    //Libgdx---------------------------------------------------------------------------------
    public MainGame game;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private UserInterface userInterface;
    private Stage uiStage;

    //Loadout--------------------------------------------------------------------------------
    //Ability levels are randomized on game start.
    private int[] abilityLevels;
    /**
     * One randomized level per slot, filled in the constructor and set to -1 by startEndless.
     */
    private int[] workbenchLevels;
    private int[] questLevels;
    /**
     * Five quest slots, all null until set elsewhere through setQuestComps.
     */
    private QuestComp[] questComps;
    private String[] usedAbilities;
    /**
     * Five slots, each -1 until a quest index is stored in it.
     */
    private int[] usedQuests;

    public Music music;

    /**
     * Sets up everything that does not depend on a level; a game still needs startGame,
     * startEndless or load before it can render.
     */
    public GameScreen(MainGame game, String loadout, boolean isEndless) {
        this.game = game;
        this.isEndless = isEndless;
        gameRank.loadoutName = loadout;
        gameRank.bestWeaponName = "Fist";

        //camera setup
        float camHeight = Constants.CAMERA_HEIGHT;
        // Height is fixed and width follows the window shape: a 1920 by 1080 window gives an
        // aspect of about 1.78, so the view is about 1.78 times CAMERA_HEIGHT wide.
        float aspect = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
        float camWidth = camHeight * aspect;
        camera = new OrthographicCamera(camWidth, camHeight);
        // Temporary position; show recentres the camera on the followed entity.
        setCameraPosition(640f, 640f);

        Preferences prefsSettings = Gdx.app.getPreferences("settings");
        // Missing zoom setting falls back to 1, i.e. no zoom.
        camera.zoom = prefsSettings.getFloat("cameraZoom", 1f);

        batch = new SpriteBatch();

        userInterface = new UserInterface(this, game.resourceManager, (int)camWidth, (int)camHeight);
        uiStage = userInterface.getStage();

        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        // The multiplexer offers each event to its processors in the order added until one handles
        // it, so UI widgets see input before gestures and the game's own input processor.
        inputMultiplexer.addProcessor(uiStage);
        inputMultiplexer.addProcessor(new GestureDetector(new MyGestureListener(this)));
        inputMultiplexer.addProcessor(new MyInputProcessor(this, camera, userInterface));
        Gdx.input.setInputProcessor(inputMultiplexer);

        //randomize all ability levels
        abilityLevels = new int[5];
        System.out.print("Ability levels: ");
        for (int i = 0; i < 5; i++) {
            // MathUtils.random is inclusive at both ends, so slot i gets a level from 10i+1 to
            // 10i+9: slot 0 gets 1 to 9, slot 3 gets 31 to 39. No slot can land on a multiple of
            // ten.
            abilityLevels[i] = MathUtils.random(i*10 + 1, i*10+9);
            System.out.print(abilityLevels[i] + ", ");
        }
        System.out.println("");

        //randomize workbench levels
        workbenchLevels = new int[5];
        System.out.print("Workbench levels: ");
        for (int i = 0; i < 5; i++) {
            // Slot 0 is narrowed to 5 to 9; slot 2, for example, still gets 21 to 29.
            if (i == 0) workbenchLevels[i] = MathUtils.random(5, 9);
            else workbenchLevels[i] = MathUtils.random(i * 10 + 1, i * 10 + 9);
            System.out.print(workbenchLevels[i] + ", ");
        }
        System.out.println("");

        //randomize quest levels
        questLevels = new int[5];
        System.out.print("Quest levels: ");
        for (int i = 0; i < 5; i++) {
            // Quest ranges stop two levels earlier than ability ranges: slot 2 gets 21 to 27.
            questLevels[i] = MathUtils.random(i * 10 + 1, i * 10 + 7);
            System.out.print(questLevels[i] + ", ");
        }
        System.out.println("");

        // Same 5 to 9 range as the first workbench, drawn separately.
        mindTransferDeviceLevel = MathUtils.random(5, 9);

        questComps = new QuestComp[5];
        usedAbilities = new String[5];
        usedQuests = new int[5];
        for (int i = 0; i < 5; i++) {
            // -1 marks a quest slot as unused.
            usedQuests[i] = -1;
        }

        //load whether the tutorial is finished
        Constants.TUTORIAL_FINISHED = Gdx.app.getPreferences("tutorialdata").getBoolean("tutorialFinished");
        // Runs after TUTORIAL_FINISHED is loaded, since the tutorial handling may depend on it.
        userInterface.handleTutorial(Constants.tutOpening);

        // Preferences.getBoolean without a default returns false for a missing key, so sound and
        // music start off until settings hold them.
        doSound = prefsSettings.getBoolean("sound");
        doMusic = prefsSettings.getBoolean("music");

        //get main music theme
        music = game.resourceManager.getMusic("theme1");
        // The volume comes from the per-track table in Constants.
        music.setVolume(Constants.musicVolumes.get("theme1"));
    }

    public GameScreen(MainGame game, String loadout) {
        // Same as the main constructor with endless mode off.
        this(game, loadout, false);
    }

    /**
     * Order matters: the managers must exist before createPlayer, the player entity must exist
     * before setupLevel, and initSystems must follow setup so registerTurnEntities finds the new
     * level's entities.
     */
    public void startGame() {

        int initLevel = 0;

        this.entityManager = new EntityManager();
        this.levelManager = new LevelManager(initLevel, false);

        this.playerEntity = LevelSetupSystem.createPlayer(entityManager, levelManager, game.resourceManager);
        LevelSetupSystem.setupLevel(this, gameRank.loadoutName);

        initSystems();

        game.resourceManager.loadLevelTextures(initLevel);
        userInterface.setInfoLabels();

        // Static render and turn state outlives a GameScreen, so it is reset for the new game.
        initStatics();

        if (doMusic) playMusic();

    }

    /**
     * Starts an endless run from a stored hero: loads the hero's saved state, builds level 0 in
     * endless mode, drops the player into a random room and then wires up systems, textures and
     * UI.
     */
    public void startEndless(String heroName) {

        for (int i = 0; i < 5; i++) {
            // Every special-level slot and the mind transfer device level become -1 in endless
            // mode.
            abilityLevels[i] = -1;
            workbenchLevels[i] = -1;
            questLevels[i] = -1;
        }

        mindTransferDeviceLevel = -1;

        int initLevel = 0;

        Preferences endlessHeroes = Gdx.app.getPreferences("endless_heroes");
        // The hero's starting data sits under the hero name plus "init", e.g. a hero named "Scout"
        // is read from "Scoutinit".
        SaveHeroInitData heroInitData = new Json().fromJson(SaveHeroInitData.class, endlessHeroes.getString(heroName + "init"));
        // read runs before readEntityManager and setupLevel, so the player entity used below comes
        // from the loaded data.
        heroInitData.read(this);
        entityManager = heroInitData.readEntityManager();
        levelManager = new LevelManager(initLevel, true);
        LevelSetupSystem.setupLevel(this, gameRank.loadoutName);

        //set a random location for the player
        int[] coords = LevelAnalyzer.getRandomRoomPoint(levelManager.getGrid());
        TileComp playerTile = entityManager.getComponent(playerEntity, TileComp.class);
        playerTile.x = coords[0];
        playerTile.y = coords[1];
        PositionComp playerPos = entityManager.getComponent(playerEntity, PositionComp.class);
        playerPos.x = coords[0];
        playerPos.y = coords[1];

        gameRank.maxLevel = 0;

        initSystems();

        // Endless levels pick one of 50 texture packs, 0 to 49, at random.
        endlessLevelTextureNum = MathUtils.random(0, 49);
        game.resourceManager.loadLevelTextures(endlessLevelTextureNum);

        // Textures and particle effects are attached to the loaded entities after the level
        // textures are loaded.
        RenderTextureSetup.setRenderTextures(entityManager, game.resourceManager, userInterface);
        RenderTextureSetup.setParticleEffects(entityManager, game.resourceManager);

        userInterface.setInfoLabels();
        // UI is rebuilt because the player came from saved data instead of a fresh createPlayer.
        userInterface.reinitialize();

        initStatics();

        userInterface.handleTutorial(Constants.tutEndless);

        if (doMusic) playMusic();
    }

    /**
     * Resets static state shared through RenderSystem and TurnSystem: radar off, no floating
     * texts, and the player not marked as waited.
     */
    public void initStatics() {
        RenderSystem.radarOn = false;
        RenderSystem.floatingTexts.clear();
        TurnSystem.playerWaited = false;
    }

    /**
     * Level data is written before meta data, so save_valid is only set once the level has been
     * flushed.
     */
    public void save() {
        saveLevel();
        saveMeta();
    }

    /**
     * Stores the current level under its own preferences file, e.g. level 7 goes to "level_7", or
     * "endless_level_7" in endless mode; endless saves also keep the texture pack.
     */
    public void saveLevel() {
        SaveLevelData levelData = new SaveLevelData();
        if (isEndless) levelData.write(entityManager, levelManager, endlessLevelTextureNum);
        else levelData.write(entityManager, levelManager);

        Preferences levelPrefs = null;
        if (isEndless) levelPrefs = Gdx.app.getPreferences("endless_level_" + levelManager.getLevelNum());
        else levelPrefs = Gdx.app.getPreferences("level_" + levelManager.getLevelNum());

        levelPrefs.putString("data", new Json().toJson(levelData));
        // flush persists the preferences; without it the data may stay only in memory.
        levelPrefs.flush();
    }

    /**
     * Stores run-wide data along with the current level number, which load later uses to find the
     * level file.
     */
    public void saveMeta() {
        SaveMetaData metaData = new SaveMetaData();
        metaData.write(this, levelManager.getLevelNum());

        Preferences metaPrefs = null;
        if (isEndless) metaPrefs = Gdx.app.getPreferences("endless_meta");
        else metaPrefs = Gdx.app.getPreferences("meta");

        metaPrefs.putString("data", new Json().toJson(metaData));
        // Marks that a complete save exists.
        metaPrefs.putBoolean("save_valid", true);
        metaPrefs.flush();
    }

    /**
     * Meta data is read first because its current level number picks which level file to load, and
     * metaData.read restores this screen's run state.
     */
    public void load() {
        SaveMetaData metaData = loadMeta();
        int levelNum = metaData.currLevel;

        // loadLevel replaces both managers, so the UI and systems built on the old ones are
        // rebuilt afterwards.
        loadLevel(levelNum);
        userInterface.reinitialize();

        // Re-add all Systems so they get all the newly loaded entities in the game
        initSystems();

        if (isEndless) {
            // Endless levels keep the texture pack stored with them.
            game.resourceManager.loadLevelTextures(endlessLevelTextureNum);
        }
        else {
            // A hidden area -k has the textures of level k*10, as GameManagement.changeLevel loads.
            game.resourceManager.loadLevelTextures(levelNum < 0 ? -levelNum * 10 : levelNum);
        }

        // Detonate button state is derived from the loaded entities, so it is refreshed after
        // loading.
        ActiveItems.handleDetonateButton(getEntityManager(), getUserInterface());

        if (doMusic) playMusic();
    }

    /**
     * Replaces the entity and level managers with the ones saved under this level number, using
     * the endless prefix when needed.
     */
    public void loadLevel(int levelNum) {
        String prefix = isEndless ? "endless_" : "";
        Preferences levelPrefs = Gdx.app.getPreferences(prefix + "level_" + levelNum);
        SaveLevelData levelData = new Json().fromJson(SaveLevelData.class, levelPrefs.getString("data"));

        entityManager = levelData.readEntityManager();
        levelManager = levelData.levelManager;

        endlessLevelTextureNum = levelData.endlessLevelTextureNum;
        // In endless mode the level's own texture pack is loaded before render textures are
        // attached to entities.
        if (isEndless) game.resourceManager.loadLevelTextures(endlessLevelTextureNum);

        // Each loaded entity gets its textures and particle effects from the resource manager.
        RenderTextureSetup.setRenderTextures(entityManager, game.resourceManager, userInterface);
        RenderTextureSetup.setParticleEffects(entityManager, game.resourceManager);
    }

    /**
     * Reads the meta record and applies it to this screen through metaData.read, then returns it
     * for its current level number.
     */
    public SaveMetaData loadMeta() {
        String prefix = isEndless ? "endless_" : "";
        Preferences metaPrefs = Gdx.app.getPreferences(prefix + "meta");
        SaveMetaData metaData = new Json().fromJson(SaveMetaData.class, metaPrefs.getString("data"));

        metaData.read(this);
        return metaData;
    }

    /**
     * Builds a fresh set of systems over the current entity manager; ActionSystem and DeathSystem
     * take the TurnSystem, and ProjectileSystem takes the DeathSystem, so those must be created in
     * this order.
     */
    public void initSystems() {
        turnSys = new TurnSystem(this);
        actionSys = new ActionSystem(this, turnSys);
        deathSys = new DeathSystem(this, turnSys);
        splatterSys = new SplatterSystem(this);
        flashSys = new FlashSystem(this);
        projectileSys = new ProjectileSystem(this, deathSys);
        soundSys = new SoundSystem(this);
        animationSys = new AnimationSystem(this);
        renderSys = new RenderSystem(batch, this);
        flowFieldSystem = new FlowFieldSystem(this);
        pathContinueSys = new PathContinueSystem(this);

        // Needs turnSys from above; any turn entity created later must be registered on its own,
        // as spawnNewEnemy does.
        registerTurnEntities();
    }

    /**
     * Rebuilds the screen for a new level, retrying generation with fresh managers until
     * setupLevel reports success.
     */
    public void setupNewLevel(int levelNum) {
        //due to variation in level generation, it may fail
        //here we attempt to generate a new level until it succeeds
        boolean done = false;
        int count = 0;  //number of generation attempts
        while (!done) {
            this.entityManager = new EntityManager();
            this.levelManager = new LevelManager(levelNum, isEndless);
            // Empty loadout, so only the first level set up by startGame or startEndless uses the
            // loadout name.
            done = LevelSetupSystem.setupLevel(this, "");

            //set the level texture pack
            endlessLevelTextureNum = MathUtils.random(0, 49);
            // A new random texture pack is loaded on every attempt, including failed ones.
            game.resourceManager.loadLevelTextures(endlessLevelTextureNum);

            System.out.println("new level, texture = " + endlessLevelTextureNum);
            //after too many failed attempts, reset the pending locked doors
            if (++count > 50) {
                // From the 51st attempt on, every retry clears pending locked doors to 0 before
                // generating again.
                pendingLockedDoors = 0;
            }
        }
    }

    @Override
    public void show() {
        //center the camera on the first camera-follow entity
        Array<CameraFollowComp> cameraFollowComps = entityManager.getAllComponentsOfType(CameraFollowComp.class);
        // Requires at least one CameraFollowComp; only the first one in the array is used.
        PositionComp positionComp = entityManager.getComponent(cameraFollowComps.get(0).entity, PositionComp.class);

        setCameraPositionTile(positionComp.x, positionComp.y);
    }

    @Override
    public void render(float delta) {
        //systems always advance by a fixed time step, ignoring the real frame delta
        delta = Constants.MAX_FRAME_TIME;

        // The camera is updated before its matrix is given to the batch so position or zoom
        // changes show this frame.
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // One batch begin/end spans every system, so any system that draws shares it.
        batch.begin();

        // While paused, game logic stops: no turns, actions, projectiles, deaths or animations
        // advance.
        if (!Constants.PAUSED) {
            turnSys.process(delta);
            pathContinueSys.process(delta);
            actionSys.process(delta);
            projectileSys.process(delta);
            deathSys.process(delta);
            splatterSys.process(delta);
            flashSys.process(delta);
            soundSys.process(delta);
            animationSys.process(delta);
        }

        // Rendering and UI updates run even when paused, so the frozen scene stays on screen.
        renderSys.process(delta);
        userInterface.update();

        batch.end();

        // The stage draws with its own batch, so it runs after this batch ends and appears on top
        // of the world.
        uiStage.act();
        uiStage.draw();
    }

    /**
     * Registers every entity with a TurnComp; only turnOrder 0 is passed as true, every other
     * value as false.
     */
    public void registerTurnEntities() {
        Array<TurnComp> turnComps = entityManager.getAllComponentsOfType(TurnComp.class);
        for (TurnComp turnComp : turnComps) {
            if (turnComp.turnOrder == 0) turnSys.registerEntity(turnComp.entity, true);
            else turnSys.registerEntity(turnComp.entity, false);
        }
    }

    /**
     * Converts tile coordinates to world units, e.g. tile (3, 4) becomes (3 * TILE_SIZE, 4 *
     * TILE_SIZE).
     */
    public void setCameraPositionTile(float x, float y) {
        setCameraPosition(x * Constants.TILE_SIZE, Constants.TILE_SIZE * y);
    }

    /**
     * Changes the position only; the camera matrix is rebuilt at the next render.
     */
    public void setCameraPosition(float x, float y) {
        camera.position.x = x;
        camera.position.y = y;
    }

    /**
     * Offsets are in world units, not tiles.
     */
    public void addToCameraPosition(float x, float y) {
        setCameraPosition(camera.position.x + x, camera.position.y + y);
    }

    /**
     * Centres on the player's position, which is in tiles.
     */
    public void setCameraPositionToPlayer() {
        PositionComp positionComp = entityManager.getComponent(playerEntity, PositionComp.class);
        setCameraPositionTile(positionComp.x, positionComp.y);
    }

    @Override
    public void resize(int width, int height) {
        // Same sizing as the constructor. The camera object is kept, since the input processor and
        // the render system hold it; its viewport is resized, it is recentred on the player, and
        // zoom is reloaded from settings.
        float camHeight = Constants.CAMERA_HEIGHT;
        float aspect = (float)width/(float)height;
        float camWidth = camHeight * aspect;

        camera.viewportWidth = camWidth;
        camera.viewportHeight = camHeight;
        setCameraPositionToPlayer();

        Preferences prefsSettings = Gdx.app.getPreferences("settings");
        camera.zoom = prefsSettings.getFloat("cameraZoom", 1f);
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
        // Frees the batch and the UI stage, which hold native resources.
        batch.dispose();
        uiStage.dispose();
    }

    // GETTERS AND SETTERS
    public OrthographicCamera getCamera() {
        return camera;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public LevelManager getLevelManager() {
        return levelManager;
    }

    public void setLevelManager(LevelManager levelManager) {
        this.levelManager = levelManager;
    }

    public int getPlayerEntity() {
        return playerEntity;
    }

    public void setPlayerEntity(int playerEntity) {
        this.playerEntity = playerEntity;
    }

    public int getPlayerStatPoints() {
        return playerStatPoints;
    }

    public void setPlayerStatPoints(int playerStatPoints) {
        this.playerStatPoints = playerStatPoints;
    }

    public int getLevelTurns() {
        return levelTurns;
    }

    public void setLevelTurns(int levelTurns) {
        this.levelTurns = levelTurns;
    }

    /**
     * Counts ended turns and spawns an enemy every SPAWN_TURNS turns, except on levels whose
     * number is a multiple of ten (level 0 included), on level 1, and in hidden rooms. With
     * SPAWN_TURNS of 20, the 20th turn resets the count to 0 and spawns one enemy.
     */
    public void incLevelTurn() {
        //Don't spawn enemies on every tenth level, on level 1, or in a hidden room
        if (levelManager.getLevelNum()%10 != 0 && levelManager.getLevelNum() != 1 && !levelManager.isHiddenRoom()) {
            levelTurns++;

            if (levelTurns >= Constants.SPAWN_TURNS) {
                levelTurns = 0;
                spawnNewEnemy();
            }
        }
    }

    public void spawnNewEnemy() {
        // The new enemy is created around the player with the endless flag passed through.
        int enemy = LevelSetupSystem.createRandomEnemy(entityManager, levelManager,
                game.resourceManager, true, 12, playerEntity, isEndless);
        // Entities created after initSystems are not in the turn system yet, so the new enemy is
        // registered here as not first in turn order.
        turnSys.registerEntity(enemy, false);
    }

    public ActionSystem getActionSystem() {return actionSys;}

    public UserInterface getUserInterface() {
        return userInterface;
    }

    public int[] getAbilityLevels() {
        return abilityLevels;
    }

    public void setAbilityLevels(int[] abilityLevels) {
        this.abilityLevels = abilityLevels;
    }

    public int[] getWorkbenchLevels() {
        return workbenchLevels;
    }

    public void setWorkbenchLevels(int[] workbenchLevels) {
        this.workbenchLevels = workbenchLevels;
    }

    public int[] getQuestLevels() {
        return questLevels;
    }

    public void setQuestLevels(int[] questLevels) {
        this.questLevels = questLevels;
    }

    public QuestComp[] getQuestComps() {
        return questComps;
    }

    public void setQuestComps(QuestComp[] questComps) {
        this.questComps = questComps;
    }

    public String[] getUsedAbilities() {
        return usedAbilities;
    }

    public void setUsedAbilities(String[] usedAbilities) {
        this.usedAbilities = usedAbilities;
    }

    public int[] getUsedQuests() {
        return usedQuests;
    }

    public void setUsedQuests(int[] usedQuests) {
        this.usedQuests = usedQuests;
    }

    public int getPendingLockedDoors() {
        return pendingLockedDoors;
    }

    public void setPendingLockedDoors(int pendingLockedDoors) {
        this.pendingLockedDoors = pendingLockedDoors;
    }

    public int getPendingEvent() {
        return pendingEvent;
    }

    public void setPendingEvent(int pendingEvent) {
        this.pendingEvent = pendingEvent;
    }

    //refreshes the Player's visibility
    public void refreshVisibility() {
        // Recomputes what the player can see from their current tile.
        TileComp tileComp = entityManager.getComponent(playerEntity, TileComp.class);
        turnSys.refreshVisibility(playerEntity, tileComp, false);
    }

    /**
     * Record of one sound heard at a tile, kept for a few ticks in soundInfos.
     */
    public class SoundInfo {
        public int x, y, volume, priority, owner;
        public int timeLeft;

        public SoundInfo(int x, int y, int volume, int priority, int owner) {
            this.x = x;
            this.y = y;
            this.volume = volume;
            this.priority = priority;
            this.owner = owner;
            // Each record survives three tickSoundInfos calls: 3, 2, 1, then removed on reaching
            // 0.
            this.timeLeft = 3;
        }
    }

    /**
     * Records the sound only; createSound also spawns the visible wave and the flow field.
     */
    public void addSoundInfo(int x, int y, int volume, int priority, int owner) {
        soundInfos.add(new SoundInfo(x, y, volume, priority, owner));
    }

    /**
     * Ages every sound record by one tick and drops those that reach zero.
     */
    public void tickSoundInfos() {
        //iterate backwards so removing an entry doesn't skip the next one
        for (int i = soundInfos.size - 1; i >= 0; i--) {
            SoundInfo soundInfo = soundInfos.get(i);
            soundInfo.timeLeft--;
            if (soundInfo.timeLeft == 0) {
                soundInfos.removeIndex(i);
            }
        }
    }

    /**
     * Emits a player noise at a tile: a sound wave entity, a sound record owned by the player and,
     * for loud sounds, a flow field. The player must have a BuffComp.
     */
    public void createSound(int centerX, int centerY, int volume, int priority) {
        //the Player only creates sound if they don't have noise cancellation
        BuffComp playerBuff = entityManager.getComponent(playerEntity, BuffComp.class);
        // A missing noise cancellation entry reads as 0, so the sound is made.
        if (playerBuff.buffTimes.get(Buff.NOISE_CANCELLATION, 0) <= 0) {
            EntityTemplates.createSoundWave(entityManager, centerX, centerY, volume, priority, game.resourceManager);
            addSoundInfo(centerX, centerY, volume, priority, playerEntity);

            // Only volumes of 10 and up build a flow field toward the sound, e.g. 9 does not and
            // 10 does.
            if (volume >= 10) {
                flowFieldSystem.createFieldTo(centerX, centerY);
            }
        }
    }

    public FlowFieldSystem getFlowFieldSystem() {return flowFieldSystem;}

    public Array<Array<SingleAction>> getActionQueue() {
        return actionQueue;
    }

    public void playMusic() {
        // Playback starts first, then looping is turned on for the theme.
        music.play();
        music.setLooping(true);
    }

    public GameRank getGameRank() {
        return gameRank;
    }

    public void setGameRank(GameRank gameRank) {
        this.gameRank = gameRank;
    }

    /**
     * Loads stored rankings for the mode, counts the game (and a win if won), adds this rank and
     * writes the result back.
     */
    public static void updateRankingsManager(boolean won, GameRank gameRank, boolean isEndless) {
        // This static variant records both modes, an endless game under "endless_bestRanks".
        String prefix = isEndless ? "endless_" : "";
        Preferences rankPrefs = Gdx.app.getPreferences("rankings");
        RankingsManager rankingsManager = new Json().fromJson(RankingsManager.class, rankPrefs.getString(prefix + "bestRanks"));
        // A null Json result starts a new RankingsManager.
        if (rankingsManager == null) rankingsManager = new RankingsManager();
        if (won) rankingsManager.wonGames++;
        rankingsManager.totalGames++;
        rankingsManager.addGameRank(gameRank);

        rankPrefs.putString(prefix + "bestRanks", new Json().toJson(rankingsManager));
        rankPrefs.flush();
    }

    /**
     * Records this screen's own rank and mode.
     */
    public void updateRankingsManager(boolean won) {
        updateRankingsManager(won, gameRank, isEndless);
    }

    public void playSound(String name) {
        // Plays once at the volume set for this name in Constants, only when sound is on.
        if (doSound) {
            float vol = Constants.soundVolumes.get(name);
            Sound snd = game.resourceManager.getSound(name);
            snd.play(vol);
        }
    }

    public void stopSound(String name) {
        Sound snd = game.resourceManager.getSound(name);
        snd.stop();
    }

    public void pauseSound(String name) {
        Sound snd = game.resourceManager.getSound(name);
        snd.pause();
    }

    /**
     * Starts a looping sound and stores its instance id in an AudioComp on the item, so stopLoop
     * can stop that instance alone.
     */
    public void startLoop(String name, int item) {
        if (doSound) {
            Sound snd = userInterface.getGameScreen().game.resourceManager.getSound(name);
            long id = snd.loop();
            entityManager.addComponent(item, new AudioComp(item, id));
        }
    }

    /**
     * Stops the item's looping instance and removes its AudioComp; with sound off nothing is
     * changed.
     */
    public void stopLoop(String name, int item) {
        if (doSound) {
            Sound snd = game.resourceManager.getSound(name);
            // An item started while sound was off holds no AudioComp, so there is no loop to stop.
            AudioComp audioComp = entityManager.getComponent(item, AudioComp.class);
            if (snd != null && audioComp != null) snd.stop(audioComp.ID);
            entityManager.removeComponent(item, AudioComp.class);
        }
    }

    public int getMindTransferDeviceLevel() {
        return mindTransferDeviceLevel;
    }

    public void setMindTransferDeviceLevel(int mindTransferDeviceLevel) {
        this.mindTransferDeviceLevel = mindTransferDeviceLevel;
    }

    /**
     * Null until a device is set through setMindTransferDevice.
     */
    public MindTransferDevice getMindTransferDevice() {
        return mindTransferDevice;
    }

    public void setMindTransferDevice(MindTransferDevice mindTransferDevice) {
        this.mindTransferDevice = mindTransferDevice;
    }
}
