/*
 * Builds and runs the in-game heads-up display on its own libGDX Stage. It shows the health,
 * cognition and experience bars, the action and ability buttons, the buff column, the stat tables,
 * a scrolling console, a tutorial/message box and several overlays (ability chip swap, free item
 * pick, respec, MTD charge). The constructor creates every actor once; later calls only toggle
 * visibility, change text, move actors or swap images. update() resizes the bars and refreshes
 * buffs from the player's components. Overlay handlers read the QuestComp at index levelNum/10,
 * change entity components through the EntityManager, set that quest inactive and then hide the
 * overlay.
 */
package com.telvador.injection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.systems.CombatCalcs;
import com.telvador.injection.systems.NameSystem;

public class UserInterface {

    private GameScreen gameScreen;
    private ResourceManager resourceManager;
    /**
     * Virtual world size handed to the StretchViewport; every layout coordinate in this class is
     * in these units.
     */
    private int width;
    private int height;

    private Stage uiStage;
    private Skin skin;
    private MyUIInputProcessor uiInputProcessor;

    /**
     * Copied from Constants.PADDING in the constructor and used as the margin around the corner
     * widgets.
     */
    public float padding;

    public Label lblLevelNum;
    public Label lblRespawns;
    public Inventory inventory;

    public Table tblPlayerStats;
    public Table tblPlayerInfo;

    private float statusFillEdgePct = 0.09375f;

    public Image healthStatusBG;
    public Image healthStatusFill;
    public Image healthStatusCover;
    public Image cognitionStatusBG;
    public Image cognitionStatusFill;
    public Image cognitionStatusCover;
    public Image experienceImage;
    /**
     * Fraction of the current level already earned, written by updateExperienceBar; it starts at
     * 0, so the bar is created with zero width.
     */
    public float experiencePercent = 0;

    public Image imgTutorialBG;
    public Label lblTutorial;
    public float tutPad = 40; // This is the padding between the label and the
                              // border
    public float tutorialDefaultY = 550;
    /**
     * Default box for tutorial text: a 700x600 label whose bottom edge is at y 550, centred
     * horizontally; the background image extends tutPad beyond it on every side.
     */
    public float tutorialDefaultW = 700;
    public float tutorialDefaultH = 600;
    /**
     * Tip whose messages are being shown; incTutorial advances its currNum.
     */
    public TutorialTip currTutorial;
    /**
     * Set by setLblTutorial and cleared only by killTutorial, so it stays true while any tutorial
     * or custom message is on screen.
     */
    public boolean tutorialActive = false;
    /**
     * True when the box holds a message from setCustomMessage rather than a tutorial tip;
     * killTutorial clears it.
     */
    public boolean isCustomMessage = false;
    public boolean waitForClick = false;

    /**
     * Console history, pre-filled in the constructor with consoleRows empty strings so
     * addConsoleMsg can always read the last consoleRows entries without a negative index.
     */
    private Array<String> consoleMessages;
    float consoleX = 32;
    float consoleY = 228 + 104;
    float consoleW = 600;
    float consoleH = 175;
    int consoleRows = 5;
    /**
     * Upper bound on the history length; addConsoleMsg drops the oldest entry once the size passes
     * this.
     */
    int maxMessages = 100;
    public Label consoleLabel;

    public Button respecGroup; // a group button to handle alpha and darkening
    public Button mtdChargeGroup; // a group button to handle alpha and darkening

    /**
     * Number of chip slots offered by the terminal and shown for the player; both also set the
     * widths of the two overlay groups.
     */
    public int numAbilityMainframe = 3;
    public int numAbilityPlayer = 5;
    /**
     * Rebuilt by populatePlayerAbilityButtons; index i holds the chip shown on
     * btnAbilityChipMod_player[i], or null if that slot is empty.
     */
    public AbilityComp[] playerAbilityComps;
    public Button abilityChipModGroup_mainframe; // a group button to handle
                                                 // alpha and darkening
    public ImageButton[] btnAbilityChipMod_mainframe;
    public Button abilityChipModGroup_player; // a group button to handle alpha
                                              // and darkening
    public ImageButton[] btnAbilityChipMod_player;
    public boolean abilityModShowing = false;
    public Label lblMainframeGroup;
    public Label lblPlayerGroup;

    public int numFreeItems = 3;
    public Button freeItemGroup; // a group button to handle alpha and darkening
    public ImageButton[] btnFreeItem;
    public boolean freeItemShowing = false;
    public Label lblFreeItem1[];
    public Label lblFreeItem2[];
    public Label lblFreeItemGroup;

    public boolean centerCameraShowing = false; // whether the center camera
                                                // button is shown once
                                                // overlaying windows close
    public boolean respecShowing = false; // from the respec terminal
    public boolean mtdChargeShowing = false;

    /**
     * Number of rows in the buff column; the buff image arrays below are sized by it, and
     * updateBuffBar fills them by row index.
     */
    public int numBuffs = 10;
    public Image[] buffImages = new Image[numBuffs];

    public Image[] buffWhiteImages = new Image[numBuffs]; // this behind buffImages
                                                  // lets us create an "icon
                                                  // with a border"
    public Image[] buffBlackImages = new Image[numBuffs]; // this is the mask
                                                  // that is updated to reflect
                                                  // buff duration
    public Image[] buffBlueImages = new Image[numBuffs];
    public Image[] buffGreenImages = new Image[2]; // backgrounds for the glove
                                                   // and boot buffs

    private ObjectMap<Buff, TextureRegion> buffImageDB = new ObjectMap<Buff, TextureRegion>();

    /**
     * Buff column geometry, set in createBuffBar: x of the icons, y of the top row, vertical step
     * between rows, and icon edge length.
     */
    public float buffX;
    public float buffY0;
    public float buffYDel;
    public float iconSize;

    // combat Stats are hidden by default
    public TextButton btnPlayerLevel;
    /**
     * Value labels show points spent on each stat; the increase handlers parse and increment these
     * labels, so they must always hold plain integer text.
     */
    public Label lblStat_Points;
    public Label lblStat_Health;
    public Label lblStat_Cognition;
    public Label lblStat_Force;
    public Label lblStat_Precision;
    public Label lblStat_Rigidity;
    public Label lblStat_Dodge;
    public Button btnIncreaseStat_Health;
    public Button btnIncreaseStat_Cognition;
    public Button btnIncreaseStat_Force;
    public Button btnIncreaseStat_Precision;
    public Button btnIncreaseStat_Rigidity;
    public Button btnIncreaseStat_Dodge;
    /**
     * Derived combat values (maximum health and cognition, average damage, maximum absorption,
     * dodge percent), refreshed by the recalculate methods and setInfoLabels.
     */
    public Label lblInfo_Health;
    public Label lblInfo_Cognition;
    public Label lblInfo_Damage;
    public Label lblInfo_Absorption;
    public Label lblInfo_Dodge;

    public Settings settings;
    public ImageButton btnSettings;
    public ImageButton btnRespec;
    public ImageButton btnMTDCharge; // same style as respec button
    public Label lblRespec;
    public Label lblMTDCharge;

    public ImageButton btnWeapon;
    public ImageButton btnTarget;
    public ImageButton btnGrab;
    public ImageButton btnBag;
    public ImageButton btnWait;
    public ImageButton btnDetonate;
    public ImageButton btnCenterCamera;
    /**
     * Four ability buttons in the upper row; lblAbilityCool[i] is a child of btnAbility[i] and
     * shows its cooldown.
     */
    public ImageButton btnAbility[];
    public Label lblAbilityCool[];
    public TextureRegion fistTexture;

    /**
     * Creation order matters: createHealthCognitionImages must come before createBuffBar and
     * btnSettings, which read experienceImage's height; createBuffBar must run before btnSettings,
     * which uses iconSize; and createPlayerButtons must come before btnCenterCamera, which is
     * placed under btnPlayerLevel.
     */
    public UserInterface(GameScreen gameScreen, ResourceManager resourceManager, int width, int height) {
        this.gameScreen = gameScreen;
        this.resourceManager = resourceManager;
        this.width = width;
        this.height = height;

        // StretchViewport maps the fixed width x height world onto the whole screen whatever its
        // aspect ratio, so positions here never depend on the real screen size.
        uiStage = new Stage(new StretchViewport(width, height));
        // The skin looks up its drawables in the ResourceManager's atlas, so named skin styles and
        // findRegion share one texture source.
        skin = new Skin(Gdx.files.internal("uiskin.json"), resourceManager.getAtlas());
        uiInputProcessor = new MyUIInputProcessor(gameScreen);

        padding = Constants.PADDING;

        createHealthCognitionImages();
        createMainButtons();
        createPlayerButtons();
        createBuffBar();

        lblLevelNum = new Label("0", skin, "main-text", "red");
        lblLevelNum.setBounds(160, 1192, uiStage.getViewport()
                .getWorldWidth(), 2 * padding);
        uiStage.addActor(lblLevelNum);

        lblRespawns = new Label("MTD: 0/0/0", skin, "main-text", "red");
        // Placed with a fixed 1400 top rather than height: x = 3*padding + 144, y = 1400 -
        // 2*padding - 144. It stays hidden until updateRespawnsLabel is given a device.
        lblRespawns.setBounds(3 * padding + 144, 1400 - 2 * padding - 144, uiStage.getViewport()
                .getWorldWidth(), 2 * padding);
        lblRespawns.setVisible(false);
        uiStage.addActor(lblRespawns);

        // The inventory adds its actors to the same stage with the same skin and listener; it is
        // created before the tutorial box and console, so those draw above it.
        inventory = new Inventory(gameScreen, this, resourceManager, uiStage, skin,
                uiInputProcessor);

        imgTutorialBG = new Image(resourceManager.findRegion("UIImages/label_bg"));
        // With the defaults the background starts 390 units left of centre at y 510 and measures
        // 780 x 680, framing the label by 40 on each side; width / 2 is integer division because
        // width is an int.
        imgTutorialBG.setBounds(width / 2 - tutorialDefaultW / 2 - tutPad, tutorialDefaultY
                - tutPad, tutorialDefaultW + 2 * tutPad, tutorialDefaultH + 2 * tutPad);
        imgTutorialBG.setVisible(false);
        uiStage.addActor(imgTutorialBG);

        lblTutorial = new Label("", skin, "main-text", "yellow");
        lblTutorial.setBounds(width / 2 - tutorialDefaultW / 2, tutorialDefaultY,
                tutorialDefaultW, tutorialDefaultH);
        lblTutorial.setVisible(false);
        lblTutorial.setWrap(true);
        uiStage.addActor(lblTutorial);

        // create the console label at the top left
        consoleMessages = new Array<String>();
        // These blank rows make the first real message appear on the bottom line with empty lines
        // above it.
        for (int i = 0; i < consoleRows; i++) {
            consoleMessages.add("");
        }
        consoleLabel = new Label("", skin, "tiny-text", "white");
        consoleLabel.setBounds(consoleX, consoleY, consoleW, consoleH);
        uiStage.addActor(consoleLabel);

        // Overlays are added after the console and tutorial actors, and the stage draws children
        // in the order they were added, so these panels cover them.
        createAbilityModButtons();
        createFreeItemButtons();
        createRespecButton();
        createMTDChargeButton();
        settings = new Settings(resourceManager, uiStage, skin, width / 2, gameScreen);

        // button sizes and padding
        float btnSettingsSize = iconSize;
        btnSettings = new ImageButton(skin, "settings");
        btnSettings.setName("btnSettings");
        // Top-right corner, one padding in from the right edge and just below the experience bar
        // strip.
        btnSettings.setBounds(width - btnSettingsSize - padding, height - experienceImage.getHeight()
                - btnSettingsSize - padding, btnSettingsSize, btnSettingsSize);
        // The image takes half the button's cell in each direction, leaving a margin inside the
        // button frame.
        btnSettings.getImageCell().expand().fill(.5f, .5f);
        btnSettings.addListener(uiInputProcessor);
        btnSettings.setVisible(true);
        uiStage.addActor(btnSettings);

        float btnPlayerSize = 96;
        btnCenterCamera = new ImageButton(skin, "default");
        btnCenterCamera.setName("center_camera");
        // Sits one padding below the player level button, in the same left column.
        btnCenterCamera.setBounds(padding, btnPlayerLevel.getY() - btnPlayerSize - padding, btnPlayerSize, btnPlayerSize);
        btnCenterCamera.getStyle().imageUp = new TextureRegionDrawable(resourceManager.findRegion("center_camera"));
        btnCenterCamera.addListener(uiInputProcessor);
        btnCenterCamera.setVisible(false);
        uiStage.addActor(btnCenterCamera);
    }

    /**
     * Rewrites every displayed value from the current player entity and level: equipment icons,
     * info labels, level number, experience bar, stat labels and the MTD label. It assumes the
     * player has a CombatComp.
     */
    public void reinitialize() {
        setEquipButtonTextures();
        setInfoLabels();
        // A hidden room shows "H" in place of the level number.
        lblLevelNum.setText(gameScreen.getLevelManager().isHiddenRoom() ? "H" : "" + gameScreen.getLevelManager().getLevelNum());
        updateExperienceBar();
        CombatComp playerCombat = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
        btnPlayerLevel.setText("" + playerCombat.level);
        lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
        lblStat_Health.setText("" + playerCombat.stat_health);
        lblStat_Cognition.setText("" + playerCombat.stat_cognition);
        lblStat_Force.setText("" + playerCombat.stat_force);
        lblStat_Precision.setText("" + playerCombat.stat_precision);
        lblStat_Rigidity.setText("" + playerCombat.stat_rigidity);
        lblStat_Dodge.setText("" + playerCombat.stat_dodge);
        // Without a device the respawn label keeps its previous visibility and text.
        if (gameScreen.getMindTransferDevice() != null) {
            updateRespawnsLabel(gameScreen.getMindTransferDevice());
        }
    }

    /**
     * Resizes the two status bars from the player's current and maximum values and refreshes the
     * buff column; each part is skipped when the player lacks that component.
     */
    public void update() {
        int playerEntity = gameScreen.getPlayerEntity();
        CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(
                playerEntity, CombatComp.class);
        if (combatComp != null) {
            float imHeight = 32;
            float healthPct = combatComp.health / (float) combatComp.maxHealth;
            float cogPct = combatComp.cognition / (float) combatComp.maxCognition;
            // Bar length grows with the maximum: 192 units per 200 points. With maxHealth 300 and
            // health 150 the bar is 288 wide and the fill (288 - 10) * 0.5 = 139, starting 5 units
            // inside the frame.
            float healthBarMaxWidth = 96 * 2 * (combatComp.maxHealth / 200f);
            float cogBarMaxWidth = 96 * 2 * (combatComp.maxCognition / 200f);
            float fillOffset = 5;
            float healthFillMaxWidth = healthBarMaxWidth - 2 * fillOffset;
            float cogFillMaxWidth = cogBarMaxWidth - 2 * fillOffset;
            float healthFillWidth = healthFillMaxWidth * healthPct;
            float cogFillWidth = cogFillMaxWidth * cogPct;
            // Health occupies the top 32-unit row under the padding and cognition the row below;
            // background, fill and cover share one rectangle so the cover, added last, frames the
            // fill.
            healthStatusBG.setBounds(padding, height - padding - imHeight, healthBarMaxWidth, imHeight);
            healthStatusFill.setBounds(padding + fillOffset, height - padding - imHeight, healthFillWidth, imHeight);
            healthStatusCover.setBounds(padding, height - padding - imHeight, healthBarMaxWidth, imHeight);
            cognitionStatusBG.setBounds(padding, height - padding - 2 * imHeight, cogBarMaxWidth, imHeight);
            cognitionStatusFill.setBounds(padding + fillOffset, height - padding - 2 * imHeight, cogFillWidth, imHeight);
            cognitionStatusCover.setBounds(padding, height - padding - 2 * imHeight, cogBarMaxWidth, imHeight);
        }

        BuffComp buffComp = (BuffComp) gameScreen.getEntityManager().getComponent(playerEntity,
                BuffComp.class);
        if (buffComp != null) {
            updateBuffBar(buffComp);
        }
    }

    /**
     * Shows progress between the experience needed for the current level and for the next. If
     * those thresholds were 100 and 250 and the player had 160, the fraction is 60 / 150 = 0.4 and
     * the bar spans 40% of the width.
     */
    public void updateExperienceBar() {
        float imHeight = 32;
        CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
        if (combatComp != null) {
            int currLevelExp = combatComp.experience - Constants.getExperienceRequired(combatComp.level);
            int totalLevelExp = Constants.getExperienceRequired(combatComp.level + 1) - Constants.getExperienceRequired(combatComp.level);
            experiencePercent = currLevelExp / (float)totalLevelExp;
            // A 16-unit strip whose bottom is 24 units below the top of the world.
            experienceImage.setBounds(0, height - 0.75f*imHeight, width * experiencePercent, imHeight/2);
        }
    }

    /**
     * Fills rows from the top: glove buff first, boot buff second, then every timed buff in
     * buffTimes order, and hides every row left over. Glove and boot rows get the green background
     * without the white border or dark mask; timed rows get the white border and a mask showing
     * elapsed time.
     */
    public void updateBuffBar(BuffComp buffComp) {
        int ind = 0;
        if (buffComp.gloveBuff != null) {
            buffBlueImages[ind].setVisible(true);
            buffGreenImages[ind].setVisible(true);
            buffWhiteImages[ind].setVisible(false);
            // A new drawable is built on every call; buffs without an entry in buffImageDB have no
            // icon here.
            buffImages[ind].setDrawable(new TextureRegionDrawable(buffImageDB.get(buffComp.gloveBuff)));
            buffImages[ind].setVisible(true);
            buffBlackImages[ind].setVisible(false);
            ind++;
        }
        if (buffComp.bootBuff != null) {
            buffBlueImages[ind].setVisible(true);
            buffGreenImages[ind].setVisible(true);
            buffWhiteImages[ind].setVisible(false);
            buffImages[ind].setDrawable(new TextureRegionDrawable(buffImageDB.get(buffComp.bootBuff)));
            buffImages[ind].setVisible(true);
            buffBlackImages[ind].setVisible(false);
            ind++;
        }
        for (ObjectMap.Entry<Buff, Integer> buffTimeEntry : buffComp.buffTimes) {
            TextureRegion buffTexture = buffImageDB.get(buffTimeEntry.key);
            float pct = buffTimeEntry.value / (float)buffComp.maxTimes.get(buffTimeEntry.key);
            // Green backgrounds exist only for rows 0 and 1, so this guard keeps a leftover green
            // tile from showing behind a timed buff that takes one of those rows.
            if (ind < 2) {
                buffGreenImages[ind].setVisible(false);
            }
            buffBlueImages[ind].setVisible(true);
            buffWhiteImages[ind].setVisible(true);
            buffImages[ind].setDrawable(new TextureRegionDrawable(buffTexture));
            buffImages[ind].setVisible(true);
            buffBlackImages[ind].setVisible(true);
            // pct is the buff's time value over its maximum; the mask covers the top (1 - pct) of
            // the icon. With 30 of 120, pct is 0.25: the mask starts 16 units above the row bottom
            // and is 48 tall, leaving the lower quarter unshaded.
            buffBlackImages[ind].setBounds(buffX, buffY0 - ind * buffYDel + iconSize * pct, iconSize, iconSize * (1-pct));
            ind++;
        }
        // Hides rows left over from an earlier call that had more buffs.
        for (int i = ind; i < numBuffs; i++) {
            buffBlueImages[i].setVisible(false);
            buffWhiteImages[i].setVisible(false);
            if (i < 2) {
                buffGreenImages[i].setVisible(false);
            }
            buffImages[i].setVisible(false);
            buffBlackImages[i].setVisible(false);
        }
    }

    /**
     * A cooldown of zero or below blanks the label, so only a remaining count is shown.
     */
    public void updateAbilityCoolLabel(int num, int cool) {
        if (cool > 0) {
            lblAbilityCool[num].setText("" + cool);
        } else {
            lblAbilityCool[num].setText("");
        }
    }

    /**
     * Creates the bar actors in draw order (background, fill, cover for each bar); their bounds
     * are set later by update(), and the experience bar starts at zero width.
     */
    private void createHealthCognitionImages() {
        float imHeight = 32;
        experienceImage = new Image(resourceManager.findRegion("experience_bar"));
        experienceImage.setBounds(0, height - 0.75f*imHeight, width * experiencePercent, imHeight/2);
        uiStage.addActor(experienceImage);

        int edgePixels = 11;
        int cropX = 0;
        int cropY = 0;
        // Nine-patch with 11-unit left and right caps and no top or bottom split, so stretching
        // the bar horizontally keeps its rounded ends intact.
        healthStatusBG = new Image(new NinePatch(resourceManager.findRegion("status_bg"), edgePixels, edgePixels, cropX, cropY));
        uiStage.addActor(healthStatusBG);
        healthStatusFill = new Image(resourceManager.findRegion("health_fill"));
        uiStage.addActor(healthStatusFill);
        healthStatusCover = new Image(new NinePatch(resourceManager.findRegion("status_cover"), edgePixels, edgePixels, cropX, cropY));
        uiStage.addActor(healthStatusCover);
        cognitionStatusBG = new Image(new NinePatch(resourceManager.findRegion("status_bg"), edgePixels, edgePixels, cropX, cropY));
        uiStage.addActor(cognitionStatusBG);
        cognitionStatusFill = new Image(resourceManager.findRegion("cog_fill"));
        uiStage.addActor(cognitionStatusFill);
        cognitionStatusCover = new Image(new NinePatch(resourceManager.findRegion("status_cover"), edgePixels, edgePixels, cropX, cropY));
        uiStage.addActor(cognitionStatusCover);
    }

    /**
     * Builds the bottom row (wait, bag, grab, target, weapon at positions 0 to 4, x = (pos + 1) *
     * pad + pos * size, y 32) and the row above it (four ability buttons plus a hidden detonate
     * button in the fifth column).
     */
    private void createMainButtons() {
        fistTexture = resourceManager.findRegion("fist");
        // A private copy of the skin's default style; each button built from it gets its own
        // further copy, so later imageUp changes alter only that button.
        ImageButtonStyle defStyle = new ImageButtonStyle(
                skin.get("default", ImageButtonStyle.class));

        float imgFill = Constants.UI_BUTTON_FILL;
        float btnSize = Constants.UIBUTTON_SIZE;
        float btnPad = padding;
        // shrink the buttons on narrow screens
        if (6.5*btnSize > width) {
            btnSize = width / 6.5f;
            btnPad = btnSize / 4;
        }
        
        int pos = 4;
        btnWeapon = new ImageButton(skin);
        btnWeapon.setStyle(new ImageButtonStyle(defStyle)); // base the button on this style
        btnWeapon.setName("weapon");
        btnWeapon.setBounds(5 * btnPad + pos * btnSize, 32, btnSize, btnSize);
        btnWeapon.getStyle().imageUp = new TextureRegionDrawable(fistTexture);
        btnWeapon.getImageCell().expand().fill(imgFill, imgFill); // make the ImageButton zoom in (or out as the case may be)
        btnWeapon.addListener(uiInputProcessor);
        uiStage.addActor(btnWeapon);

        pos = 3;
        btnTarget = new ImageButton(skin, "target");
        btnTarget.setName("target");
        btnTarget.setBounds(4 * btnPad + pos * btnSize, 32, btnSize, btnSize);
        btnTarget.getImageCell().expand().fill(imgFill, imgFill);
        btnTarget.addListener(uiInputProcessor);
        uiStage.addActor(btnTarget);

        pos = 1;
        btnBag = new ImageButton(skin, "bag");
        btnBag.setName("bag");
        btnBag.setBounds(2 * btnPad + pos * btnSize, 32, btnSize, btnSize);
        btnBag.getImageCell().expand().fill(imgFill, imgFill);
        btnBag.addListener(uiInputProcessor);
        uiStage.addActor(btnBag);
        
        pos = 2;
        btnGrab = new ImageButton(skin, "grab");
        btnGrab.setName("grab");
        btnGrab.setBounds(3 * btnPad + pos * btnSize, 32, btnSize, btnSize);
        btnGrab.getImageCell().expand().fill(imgFill, imgFill);
        btnGrab.addListener(uiInputProcessor);
        uiStage.addActor(btnGrab);
        
        pos = 0;
        btnWait = new ImageButton(skin, "wait");
        btnWait.setName("wait");
        btnWait.setBounds(1 * btnPad + pos * btnSize, 32, btnSize, btnSize);
        btnWait.getImageCell().expand().fill(imgFill, imgFill);
        btnWait.addListener(uiInputProcessor);
        uiStage.addActor(btnWait);

        btnAbility = new ImageButton[4];
        lblAbilityCool = new Label[4];
        float lblW = 50;
        float lblH = 60;
        for (int i = 0; i < 4; i++) {
            btnAbility[i] = new ImageButton(skin);
            btnAbility[i].setStyle(new ImageButtonStyle(defStyle));
            btnAbility[i].setName("ability_" + i);
            btnAbility[i].setBounds((i + 1) * btnPad + i * btnSize, 32
                    + btnPad + btnSize, btnSize, btnSize);
            btnAbility[i].getImageCell().expand().fill(imgFill, imgFill);

            lblAbilityCool[i] = new Label("", skin, "main-text", "red");
            // Coordinates are relative to the button since the label is its child; the label's
            // top-right corner meets the button's top-right corner.
            lblAbilityCool[i].setBounds(btnSize - lblW, btnSize - lblH, lblW, lblH);
            btnAbility[i].addActor(lblAbilityCool[i]);

            btnAbility[i].addListener(uiInputProcessor);
            uiStage.addActor(btnAbility[i]);
        }

        btnDetonate = new ImageButton(skin, "detonate");
        btnDetonate.setName("detonate");
        // Same spot a fifth ability button would take, directly above the weapon button; it starts
        // hidden.
        btnDetonate.setBounds(5.0f * btnPad + 4.0f * btnSize, 32 + btnPad + btnSize, btnSize, btnSize);
        btnDetonate.getImageCell().expand().fill(imgFill, imgFill);
        btnDetonate.addListener(uiInputProcessor);
        btnDetonate.setVisible(false);
        uiStage.addActor(btnDetonate);
    }

    /**
     * The level button sits at (32, 1176); the hidden stats table hangs below it, from y 316 up to
     * 1176, and the info table lies directly to its right at the same height.
     */
    public void createPlayerButtons() {
        float btnPlayerX = 32;
        float btnPlayerY = 1176;
        float btnPlayerSize = 96;
        btnPlayerLevel = new TextButton("0", skin, "default");
        btnPlayerLevel.setName("player_level");
        btnPlayerLevel.setBounds(btnPlayerX, btnPlayerY, btnPlayerSize, btnPlayerSize);
        btnPlayerLevel.addListener(uiInputProcessor);
        uiStage.addActor(btnPlayerLevel);

        // create the table even though it is hidden
        tblPlayerStats = new Table(skin);
        float tblPlayerStats_width = 400;
        float tblPlayerStats_height = 860;
        tblPlayerStats.setBounds(btnPlayerX, btnPlayerY - tblPlayerStats_height, 
                tblPlayerStats_width, tblPlayerStats_height);
        tblPlayerStats.setBackground(new TextureRegionDrawable(resourceManager.findRegion("UIImages/label_bg")));
        // Three columns: stat name, value, and the increase button; the first row (remaining
        // points) has no button.
        tblPlayerStats.columnDefaults(0).width(230f);
        tblPlayerStats.columnDefaults(1).width(30f);
        tblPlayerStats.columnDefaults(2).width(110f);
        Label lblStat_Points_Name = new Label("Remaining:", skin, "main-text", "blue");
        Label lblStat_Health_Name = new Label("Health", skin, "main-text", "blue");
        Label lblStat_Cognition_Name = new Label("Cognition", skin, "main-text", "blue");
        Label lblStat_Force_Name = new Label("Force", skin, "main-text", "blue");
        Label lblStat_Precision_Name = new Label("Precision", skin, "main-text", "blue");
        Label lblStat_Rigidity_Name = new Label("Rigidity", skin, "main-text", "blue");
        Label lblStat_Dodge_Name = new Label("Dodge", skin, "main-text", "blue");
        lblStat_Points = new Label("0", skin, "main-text", "green");
        lblStat_Health = new Label("0", skin, "main-text", "green");
        lblStat_Cognition = new Label("0", skin, "main-text", "green");
        lblStat_Force = new Label("0", skin, "main-text", "green");
        lblStat_Precision = new Label("0", skin, "main-text", "green");
        lblStat_Rigidity = new Label("0", skin, "main-text", "green");
        lblStat_Dodge = new Label("0", skin, "main-text", "green");
        btnIncreaseStat_Health = new Button(skin, "default");
        btnIncreaseStat_Health.setName("increase_health");
        btnIncreaseStat_Health.addListener(uiInputProcessor);
        btnIncreaseStat_Cognition = new Button(skin, "default");
        btnIncreaseStat_Cognition.setName("increase_cognition");
        btnIncreaseStat_Cognition.addListener(uiInputProcessor);
        btnIncreaseStat_Force = new Button(skin, "default");
        btnIncreaseStat_Force.setName("increase_force");
        btnIncreaseStat_Force.addListener(uiInputProcessor);
        btnIncreaseStat_Precision = new Button(skin, "default");
        btnIncreaseStat_Precision.setName("increase_precision");
        btnIncreaseStat_Precision.addListener(uiInputProcessor);
        btnIncreaseStat_Rigidity = new Button(skin, "default");
        btnIncreaseStat_Rigidity.setName("increase_rigidity");
        btnIncreaseStat_Rigidity.addListener(uiInputProcessor);
        btnIncreaseStat_Dodge = new Button(skin, "default");
        btnIncreaseStat_Dodge.setName("increase_dodge");
        btnIncreaseStat_Dodge.addListener(uiInputProcessor);
        // Seven rows of 120 take 840 of the table's 860 units.
        float rowHeight = 120;
        float btnPad = 15;
        float bW = 90;
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Points_Name);
        tblPlayerStats.add(lblStat_Points);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Health_Name);
        tblPlayerStats.add(lblStat_Health);
        tblPlayerStats.add(btnIncreaseStat_Health).pad(btnPad).size(bW);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Cognition_Name);
        tblPlayerStats.add(lblStat_Cognition);
        tblPlayerStats.add(btnIncreaseStat_Cognition).pad(btnPad).size(bW);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Force_Name);
        tblPlayerStats.add(lblStat_Force);
        tblPlayerStats.add(btnIncreaseStat_Force).pad(btnPad).size(bW);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Precision_Name);
        tblPlayerStats.add(lblStat_Precision);
        tblPlayerStats.add(btnIncreaseStat_Precision).pad(btnPad).size(bW);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Rigidity_Name);
        tblPlayerStats.add(lblStat_Rigidity);
        tblPlayerStats.add(btnIncreaseStat_Rigidity).pad(btnPad).size(bW);
        tblPlayerStats.row().height(rowHeight);
        tblPlayerStats.add(lblStat_Dodge_Name);
        tblPlayerStats.add(lblStat_Dodge);
        tblPlayerStats.add(btnIncreaseStat_Dodge).pad(btnPad).size(bW);
        tblPlayerStats.setVisible(false);
        uiStage.addActor(tblPlayerStats);

        // create the table even though it is hidden
        tblPlayerInfo = new Table(skin);
        float tblPlayerInfo_width = 380;
        float tblPlayerInfo_height = 860;
        tblPlayerInfo.setBounds(tblPlayerStats.getX() + tblPlayerStats.getWidth(), 
                tblPlayerStats.getY(), tblPlayerInfo_width, tblPlayerInfo_height);
        tblPlayerInfo.setBackground(new TextureRegionDrawable(resourceManager.findRegion("UIImages/label_bg")));
        Label lblInfo_Health_Name = new Label("Health", skin, "main-text", "blue");
        Label lblInfo_Cognition_Name = new Label("Cognition", skin, "main-text", "blue");
        Label lblInfo_Damage_Name = new Label("Damage (avg)", skin, "main-text", "blue");
        Label lblInfo_Absorption_Name = new Label("Absorption (max)", skin, "main-text", "blue");
        Label lblInfo_Dodge_Name = new Label("Dodge %", skin, "main-text", "blue");
        lblInfo_Health = new Label("0", skin, "main-text", "green");
        lblInfo_Cognition = new Label("0", skin, "main-text", "green");
        lblInfo_Damage = new Label("0", skin, "main-text", "green");
        lblInfo_Absorption = new Label("0", skin, "main-text", "green");
        lblInfo_Dodge = new Label("0", skin, "main-text", "green");
        // One column where each value sits on the row under its name, with an empty label row as a
        // spacer between groups.
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Health_Name);
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Health);
        tblPlayerInfo.row();
        tblPlayerInfo.add(new Label("", skin, "main-text", "green"));
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Cognition_Name);
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Cognition);
        tblPlayerInfo.row();
        tblPlayerInfo.add(new Label("", skin, "main-text", "green"));
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Damage_Name);
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Damage);
        tblPlayerInfo.row();
        tblPlayerInfo.add(new Label("", skin, "main-text", "green"));
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Absorption_Name);
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Absorption);
        tblPlayerInfo.row();
        tblPlayerInfo.add(new Label("", skin, "main-text", "green"));
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Dodge_Name);
        tblPlayerInfo.row();
        tblPlayerInfo.add(lblInfo_Dodge);
        tblPlayerInfo.setVisible(false);
        uiStage.addActor(tblPlayerInfo);
    }

    /**
     * Builds one stack of layered images per buff row and the Buff-to-icon lookup. With a 16-unit
     * experience strip, buffY0 is height - 208; row i sits at buffY0 - 96 * i, so rows run
     * downward from the top right.
     */
    public void createBuffBar() {
        iconSize = 64;
        buffX = width - 32 - iconSize;
        buffY0 = height - experienceImage.getHeight() - 2*iconSize - 64;
        buffYDel = iconSize + 32;
        for (int i = 0; i < numBuffs; i++) {
            buffBlueImages[i] = new Image(resourceManager.findRegion("white_square"));
            // The blue square is 5 units larger on every side and drawn first, so it shows as a
            // border around the layers above it.
            buffBlueImages[i].setBounds(buffX - 5, buffY0 - i * buffYDel - 5, iconSize + 10, iconSize + 10);
            buffBlueImages[i].setColor(0, 0, 1, 1); // blue border
            buffBlueImages[i].setVisible(false);
            uiStage.addActor(buffBlueImages[i]);

            buffWhiteImages[i] = new Image(resourceManager.findRegion("white_square"));
            buffWhiteImages[i].setBounds(buffX, buffY0 - i * buffYDel, iconSize, iconSize);
            buffWhiteImages[i].setVisible(false);
            uiStage.addActor(buffWhiteImages[i]);
            if (i < 2) {
                buffGreenImages[i] = new Image(resourceManager.findRegion("white_square"));
                buffGreenImages[i].setBounds(buffX, buffY0 - i * buffYDel, iconSize, iconSize);
                buffGreenImages[i].setColor(.7f, 1, .7f, 1); // slight green tint
                buffGreenImages[i].setVisible(false);
                uiStage.addActor(buffGreenImages[i]);
            }
            // The white_square region is only a placeholder until updateBuffBar swaps in the real
            // icon.
            buffImages[i] = new Image(resourceManager.findRegion("white_square"));
            buffImages[i].setBounds(buffX, buffY0 - i * buffYDel, iconSize, iconSize);
            buffImages[i].setVisible(false);
            uiStage.addActor(buffImages[i]);

            buffBlackImages[i] = new Image(resourceManager.findRegion("black_square"));
            buffBlackImages[i].setBounds(buffX, buffY0 - i * buffYDel, iconSize, iconSize);
            // Half alpha lets the mask darken the icon without hiding it.
            buffBlackImages[i].setColor(1,1,1,0.5f);
            buffBlackImages[i].setVisible(false);
            uiStage.addActor(buffBlackImages[i]);
        }

        // Some buffs share an icon (HEARS_PLAYER and ATTACKING both use icon_aware) and the four
        // resist buffs use boot images.
        buffImageDB.put(Buff.BURNING, resourceManager.findRegion("icon_burning"));
        buffImageDB.put(Buff.CHILLED, resourceManager.findRegion("icon_chilled"));
        buffImageDB.put(Buff.NAUSEOUS, resourceManager.findRegion("icon_nauseous"));
        buffImageDB.put(Buff.DOUBLE_STRIKE, resourceManager.findRegion("icon_double_strike"));
        buffImageDB.put(Buff.REBOUND, resourceManager.findRegion("icon_rebound"));
        buffImageDB.put(Buff.QUICKNESS, resourceManager.findRegion("icon_quickness"));
        buffImageDB.put(Buff.LEECH, resourceManager.findRegion("icon_leech"));
        buffImageDB.put(Buff.MIND_READING, resourceManager.findRegion("icon_mind_reading"));
        buffImageDB.put(Buff.ADAPTIVE_SKIN, resourceManager.findRegion("icon_adaptive_skin"));
        buffImageDB.put(Buff.BEND_LIGHT, resourceManager.findRegion("icon_bend_light"));
        buffImageDB.put(Buff.CHEMICAL_IMMUNITY, resourceManager.findRegion("icon_chemical_immunity"));
        buffImageDB.put(Buff.ERROR_CORRECTION, resourceManager.findRegion("icon_error_correction"));
        buffImageDB.put(Buff.HACK, resourceManager.findRegion("icon_hack"));
        buffImageDB.put(Buff.HEAT_SHIELD, resourceManager.findRegion("icon_heat_shield"));

        buffImageDB.put(Buff.LIGHT_FEET, resourceManager.findRegion("icon_light_feet"));
        buffImageDB.put(Buff.LIGHT_SPEED, resourceManager.findRegion("icon_light_speed"));
        buffImageDB.put(Buff.MACHINE_LEARNING, resourceManager.findRegion("icon_machine_learning"));
        buffImageDB.put(Buff.MOMENTUM, resourceManager.findRegion("icon_momentum"));
        buffImageDB.put(Buff.NOISE_CANCELLATION, resourceManager.findRegion("icon_noise_cancellation"));
        buffImageDB.put(Buff.OVERCLOCK, resourceManager.findRegion("icon_overclock"));
        buffImageDB.put(Buff.OVERHEAT, resourceManager.findRegion("icon_overheat"));
        buffImageDB.put(Buff.PERPETUAL_MOTION, resourceManager.findRegion("icon_perpetual_motion"));
        buffImageDB.put(Buff.PIPELINE, resourceManager.findRegion("icon_pipeline"));
        buffImageDB.put(Buff.RADAR, resourceManager.findRegion("icon_radar"));
        buffImageDB.put(Buff.SUPERPOSITION, resourceManager.findRegion("icon_superposition"));
        buffImageDB.put(Buff.SUPERSONIC, resourceManager.findRegion("icon_supersonic"));
        buffImageDB.put(Buff.WORMHOLE, resourceManager.findRegion("icon_wormhole"));

        buffImageDB.put(Buff.FRAGILE, resourceManager.findRegion("icon_fragile"));
        buffImageDB.put(Buff.ENHANCED_SPEED, resourceManager.findRegion("icon_enhanced_speed"));
        buffImageDB.put(Buff.ENHANCED_DAMAGE, resourceManager.findRegion("icon_enhanced_damage"));
        buffImageDB.put(Buff.ENHANCED_ABSORPTION, resourceManager.findRegion("icon_enhanced_absorption"));
        buffImageDB.put(Buff.ENHANCED_DODGE, resourceManager.findRegion("icon_enhanced_dodge"));
        buffImageDB.put(Buff.RESIST_RED, resourceManager.findRegion("boot_red"));
        buffImageDB.put(Buff.RESIST_GREEN, resourceManager.findRegion("boot_green"));
        buffImageDB.put(Buff.RESIST_BLUE, resourceManager.findRegion("boot_blue"));
        buffImageDB.put(Buff.RESIST_YELLOW, resourceManager.findRegion("boot_yellow"));

        buffImageDB.put(Buff.CONFUSED, resourceManager.findRegion("icon_question"));
        buffImageDB.put(Buff.HEARS_PLAYER, resourceManager.findRegion("icon_aware"));
        buffImageDB.put(Buff.UNAWARE, resourceManager.findRegion("icon_unaware"));
        buffImageDB.put(Buff.SEARCHING, resourceManager.findRegion("icon_searching"));
        buffImageDB.put(Buff.ATTACKING, resourceManager.findRegion("icon_aware"));
        buffImageDB.put(Buff.FLEEING, resourceManager.findRegion("icon_flee"));
        buffImageDB.put(Buff.BLINDED, resourceManager.findRegion("icon_blinded"));
    }

    /**
     * Builds two hidden panels (terminal chips at y 800, player chips at y 400) and their titles.
     * Button centres are (i + 1) * groupWidth / (n + 1): for 600 and 3 that is 150, 300 and 450;
     * for 1000 and 5 integer division gives 166, 333, 500, 666 and 833.
     */
    public void createAbilityModButtons() {
        int acGroupWidth = numAbilityMainframe * 200;
        int acGroupHeight = 300;
        int acBtnWidth = 120;
        int acBtnY = 180 / 2;

        // A Button is used as the container so that hiding it hides every child chip button with
        // it.
        abilityChipModGroup_mainframe = new Button(skin, "default");
        abilityChipModGroup_mainframe.setBounds(width / 2 - acGroupWidth / 2, 800, acGroupWidth, acGroupHeight);
        btnAbilityChipMod_mainframe = new ImageButton[numAbilityMainframe];
        for (int i = 0; i < numAbilityMainframe; i++) {
            btnAbilityChipMod_mainframe[i] = new ImageButton(skin);
            // Each button gets its own style copy because populate methods replace imageUp per
            // button.
            btnAbilityChipMod_mainframe[i].setStyle(new ImageButtonStyle(skin.get("default_wchk", ImageButtonStyle.class)));
            btnAbilityChipMod_mainframe[i].setName("btnAbilityChipMod_mainframe" + i);
            btnAbilityChipMod_mainframe[i].setBounds((i + 1) * acGroupWidth / (numAbilityMainframe + 1) - acBtnWidth/2, 
                    acBtnY, acBtnWidth, acBtnWidth);
            btnAbilityChipMod_mainframe[i].addListener(uiInputProcessor);
            abilityChipModGroup_mainframe.addActor(btnAbilityChipMod_mainframe[i]);
        }
        abilityChipModGroup_mainframe.setVisible(false);
        uiStage.addActor(abilityChipModGroup_mainframe);

        acGroupWidth = numAbilityPlayer * 200;
        abilityChipModGroup_player = new Button(skin, "default");
        abilityChipModGroup_player.setBounds(width / 2 - acGroupWidth / 2, 400, acGroupWidth, acGroupHeight);
        btnAbilityChipMod_player = new ImageButton[numAbilityPlayer];
        for (int i = 0; i < numAbilityPlayer; i++) {
            btnAbilityChipMod_player[i] = new ImageButton(skin);
            btnAbilityChipMod_player[i].setStyle(new ImageButtonStyle(skin.get("default_wchk", ImageButtonStyle.class)));
            btnAbilityChipMod_player[i].setName("btnAbilityChipMod_player" + i);
            btnAbilityChipMod_player[i].setBounds((i + 1) * acGroupWidth / (numAbilityPlayer + 1) - acBtnWidth/2, 
                    acBtnY, acBtnWidth, acBtnWidth);
            btnAbilityChipMod_player[i].addListener(uiInputProcessor);
            abilityChipModGroup_player.addActor(btnAbilityChipMod_player[i]);
        }
        abilityChipModGroup_player.setVisible(false);
        uiStage.addActor(abilityChipModGroup_player);

        // create the labels ( which are hidden by default )
        lblMainframeGroup = new Label("Available Ability Chip Files", skin, "subtitle-label");
        // Centred with the label's width at creation, which is fixed because the text never
        // changes.
        lblMainframeGroup.setPosition(width / 2 - lblMainframeGroup.getWidth() / 2, 1100);
        lblMainframeGroup.setVisible(false);
        uiStage.addActor(lblMainframeGroup);
        lblPlayerGroup = new Label("Your Ability Chips", skin, "subtitle-label");
        lblPlayerGroup.setPosition(width / 2 - lblPlayerGroup.getWidth() / 2, 700);
        lblPlayerGroup.setVisible(false);
        uiStage.addActor(lblPlayerGroup);
        
    }

    /**
     * Icons are reloaded every time the panels open, so they reflect the current quest and
     * inventory.
     */
    public void showAbilityModButtons() {
        abilityChipModGroup_mainframe.setVisible(true);
        abilityChipModGroup_player.setVisible(true);
        lblMainframeGroup.setVisible(true);
        lblPlayerGroup.setVisible(true);
        abilityModShowing = true;
        populateMainframeAbilityButtons();
        populatePlayerAbilityButtons();
        btnCenterCamera.setVisible(false);
    }

    /**
     * Restores the center-camera button to whatever showCenterCamBtn or hideCenterCamBtn last
     * chose.
     */
    public void hideAbilityModButtons() {
        abilityChipModGroup_mainframe.setVisible(false);
        abilityChipModGroup_player.setVisible(false);
        lblMainframeGroup.setVisible(false);
        lblPlayerGroup.setVisible(false);
        abilityModShowing = false;
        resumeCenterCamBtn();
    }

    public void populateMainframeAbilityButtons() {
        // One QuestComp serves each block of ten levels: levels 0 to 9 use index 0, level 23 uses
        // index 2.
        QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
        for (int i = 0; i < numAbilityMainframe; i++) {
            btnAbilityChipMod_mainframe[i].getStyle().imageUp =
                    new TextureRegionDrawable(resourceManager.findRegion("icon_" + questComp.abilityChipMod[i]));
        }
    }

    /**
     * Walks every AbilityComp, skips those whose PickupComp marks them as on the ground, and fills
     * slots in iteration order until five are used; empty remaining slots get a null image, which
     * playerAbilityModClick treats as uninstalled. Every AbilityComp entity is assumed to have a
     * PickupComp.
     */
    public void populatePlayerAbilityButtons() {
        EntityManager entityManager = gameScreen.getEntityManager();
        int currAbility = 0;
        playerAbilityComps = new AbilityComp[5];
        Array<AbilityComp> abilityComps = entityManager.getAllComponentsOfType(AbilityComp.class);
        for (AbilityComp abilityComp : abilityComps) {
            PickupComp pickupComp = (PickupComp) entityManager.getComponent(abilityComp.entity,
                    PickupComp.class);
            if (pickupComp.onGround) {
                continue;
            }
            btnAbilityChipMod_player[currAbility].getStyle().imageUp =
                    new TextureRegionDrawable(resourceManager.findRegion("icon_" + abilityComp.name));
            playerAbilityComps[currAbility] = abilityComp;
            ++currAbility;
            if (currAbility >= numAbilityPlayer){
                break;
            }
        }
        for ( ; currAbility < numAbilityPlayer; currAbility++) {
            btnAbilityChipMod_player[currAbility].getStyle().imageUp = null;
        }
    }

    /**
     * Unchecks the other terminal buttons so at most one stays checked, then tries the swap in
     * case a player chip is already checked.
     */
    public void mainframeAbilityModClick(int num) {
        for (int i = 0; i < numAbilityMainframe; i++) {
            if (num != i) {
                btnAbilityChipMod_mainframe[i].setChecked(false);
            }
        }
        rewireAbilityChip();
    }

    public void playerAbilityModClick(int num) {
        // if nothing is installed, it can't be checked
        if (btnAbilityChipMod_player[num].getStyle().imageUp == null) {
            btnAbilityChipMod_player[num].setChecked(false);
        } else {
            for (int i = 0; i < numAbilityPlayer; i++) {
                if (num != i) {
                    btnAbilityChipMod_player[i].setChecked(false);
                }
            }
            rewireAbilityChip();
        }
    }

    /**
     * Acts only when one terminal chip and one player chip are checked; the first checked index on
     * each side is used. The player's chip entity is renamed to the chosen terminal chip in both
     * AbilityComp and NameComp, then dropped from the inventory, the quest is closed and the
     * panels hide.
     */
    public void rewireAbilityChip() {
        int slotMainframe = -1;
        int slotPlayer = -1;
        for (int i = 0; i < numAbilityMainframe; i++) {
            if (btnAbilityChipMod_mainframe[i].isChecked()) {
                slotMainframe = i;
                break;
            }
        }
        for (int i = 0; i < numAbilityPlayer; i++) {
            if (btnAbilityChipMod_player[i].isChecked()) {
                slotPlayer = i;
                break;
            }
        }

        if (slotMainframe > -1 && slotPlayer > -1) {
            AbilityComp destAbility = playerAbilityComps[slotPlayer];
            // Logs and does nothing when the checked player slot held no chip.
            if (destAbility == null) {
                System.err.println("[UserInterface] destination ability is null");
            } else {
                EntityManager entityManager = gameScreen.getEntityManager();
                QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
                String srcName = questComp.abilityChipMod[slotMainframe];
                NameComp nameComp = (NameComp) entityManager.getComponent(destAbility.entity, NameComp.class);

                destAbility.name = srcName;
                nameComp.name = srcName;
                nameComp.displayName = NameSystem.convertToDisplayName(srcName);
                inventory.dropItem(destAbility.entity);
                questComp.active = false;
                hideAbilityModButtons();
            }
        }
    }

    /**
     * Builds the hidden free-item panel: three checkable item buttons and two text lines under
     * each. fiBtnXs gives the button centres and holds exactly three entries, so it must grow with
     * numFreeItems.
     */
    public void createFreeItemButtons() {
        int fiGroupWidth = numFreeItems * 200;
        int fiGroupHeight = 300;
        int fiBtnSize = 120;
        int[] fiBtnXs = {100, 300, 500}; // leave a 200 px gap between each
        int fiBtnY = 180 / 2;
        
        freeItemGroup = new Button(skin, "default");
        freeItemGroup.setBounds(width / 2 - fiGroupWidth / 2, 800, fiGroupWidth, fiGroupHeight);
        btnFreeItem = new ImageButton[numFreeItems];
        lblFreeItem1 = new Label[numFreeItems];
        lblFreeItem2 = new Label[numFreeItems];
        for (int i = 0; i < numFreeItems; i++) {
            btnFreeItem[i] = new ImageButton(skin);
            btnFreeItem[i].setStyle(new ImageButtonStyle(skin.get("default_wchk", ImageButtonStyle.class)));
            btnFreeItem[i].setName("btnFreeItem" + i);
            btnFreeItem[i].setBounds(fiBtnXs[i] - fiBtnSize/2, 160, fiBtnSize, fiBtnSize);
            btnFreeItem[i].addListener(uiInputProcessor);
            freeItemGroup.addActor(btnFreeItem[i]);
            lblFreeItem1[i] = new Label("text", skin, "tiny-text", Color.FIREBRICK);
            lblFreeItem1[i].setBounds(fiBtnXs[i] - fiBtnSize / 2, 30, fiBtnSize, fiBtnSize);
            lblFreeItem1[i].setAlignment(Align.center);
            freeItemGroup.addActor(lblFreeItem1[i]);
            lblFreeItem2[i] = new Label("text", skin, "tiny-text", Color.FIREBRICK);
            // The second line starts 10 units below the panel's bottom edge.
            lblFreeItem2[i].setBounds(fiBtnXs[i] - fiBtnSize / 2, -10, fiBtnSize, fiBtnSize);
            lblFreeItem2[i].setAlignment(Align.center);
            freeItemGroup.addActor(lblFreeItem2[i]);
        }
        freeItemGroup.setVisible(false);
        uiStage.addActor(freeItemGroup);
        
        // The "+4" matches the upgrade level freeItemClick gives every spawned item.
        lblFreeItemGroup = new Label("Available Items (+4)", skin, "subtitle-label");
        lblFreeItemGroup.setPosition(width / 2 - lblFreeItemGroup.getWidth() / 2, 1100);
        lblFreeItemGroup.setVisible(false);
        uiStage.addActor(lblFreeItemGroup);
    }

    public void showFreeItemButtons() {
        freeItemGroup.setVisible(true);
        lblFreeItemGroup.setVisible(true);
        freeItemShowing = true;
        populateFreeItemButtons();
        btnCenterCamera.setVisible(false);
    }

    public void hideFreeItemButtons() {
        freeItemGroup.setVisible(false);
        lblFreeItemGroup.setVisible(false);
        freeItemShowing = false;
        resumeCenterCamBtn();
    }

    /**
     * Sets each button's icon from the item name and fills its two lines with the display name and
     * the item type.
     */
    public void populateFreeItemButtons() {
        QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
        for (int i = 0; i < numFreeItems; i++) {
            String itemName = questComp.freeItems[i].name;
            String itemType = questComp.freeItems[i].type;
            btnFreeItem[i].getStyle().imageUp = new TextureRegionDrawable(resourceManager.findRegion(itemName));
            lblFreeItem1[i].setText(NameSystem.convertToDisplayName(itemName));
            // Keeps only the part after the first underscore: "melee_force" becomes "force", while
            // "armor" has a single piece and is kept whole.
            String[] pieces = itemType.split("_");
            if (pieces.length >= 2) {
                itemType = pieces[1];
            }
            itemType = NameSystem.convertToDisplayName(itemType);
            lblFreeItem2[i].setText(itemType);
        }
    }

    /**
     * Spawns the chosen item at the level's safe coordinates with upgrade 4, closes the quest,
     * hides the panel and shows the safe as open. An unknown type spawns nothing but still runs
     * those last steps.
     */
    public void freeItemClick(int num) {
        QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
        FreeItemDescrip freeItemDescrip = questComp.freeItems[num];
        int[] coords = gameScreen.getLevelManager().getSafeCoords();
        // The two booleans given to createWeapon are (true, false) for melee_force, (false, false)
        // for melee_precision and (false, true) for ranged.
        if (freeItemDescrip.type.equals("melee_force")) {
            EntityTemplates.createWeapon(gameScreen.getEntityManager(), coords[0], coords[1],
                    freeItemDescrip.name, 4, true, false, resourceManager);
        } else if (freeItemDescrip.type.equals("melee_precision")) {
            EntityTemplates.createWeapon(gameScreen.getEntityManager(), coords[0], coords[1],
                    freeItemDescrip.name, 4, false, false, resourceManager);
        } else if (freeItemDescrip.type.equals("ranged")) {
            EntityTemplates.createWeapon(gameScreen.getEntityManager(), coords[0], coords[1],
                    freeItemDescrip.name, 4, false, true, resourceManager);
        } else if (freeItemDescrip.type.equals("armor")) {
            EntityTemplates.createArmor(gameScreen.getEntityManager(), coords[0], coords[1],
                    freeItemDescrip.name, 4, resourceManager);
        }
        questComp.active = false;
        hideFreeItemButtons();
        openSafe();
    }

    /**
     * A 600 x 300 hidden panel; the 120-unit button at x 240 is centred (240 + 60 = 300) and the
     * title sits 20 units below the top edge.
     */
    public void createRespecButton() {
        int groupWidth = 600;
        int groupHeight = 300;
        int btnSize = 120;

        respecGroup = new Button(skin, "default");
        respecGroup.setBounds(width / 2 - groupWidth / 2, 800, groupWidth, groupHeight);

        btnRespec = new ImageButton(skin);
        btnRespec.setStyle(new ImageButtonStyle(skin.get("default_wchk", ImageButtonStyle.class)));
        btnRespec.setName("btnRespec");
        btnRespec.setBounds(240, 60, btnSize, btnSize);
        btnRespec.addListener(uiInputProcessor);
        respecGroup.addActor(btnRespec);

        lblRespec = new Label("Confirm Respec?", skin, "subtitle-label");
        lblRespec.setPosition(groupWidth/2 - lblRespec.getWidth()/2, groupHeight - lblRespec.getHeight() - 20);
        respecGroup.addActor(lblRespec);

        respecGroup.setVisible(false);
        uiStage.addActor(respecGroup);
    }

    public void createMTDChargeButton() {
        int groupWidth = 600;
        int groupHeight = 300;
        int btnSize = 120;
        
        mtdChargeGroup = new Button(skin, "default");
        mtdChargeGroup.setBounds(width / 2 - groupWidth / 2, 800, groupWidth, groupHeight);
        
        btnMTDCharge = new ImageButton(skin);
        btnMTDCharge.setStyle(new ImageButtonStyle(skin.get("default_wchk", ImageButtonStyle.class)));
        btnMTDCharge.setName("btnMTDCharge");
        btnMTDCharge.setBounds(240, 60, btnSize, btnSize);
        btnMTDCharge.addListener(uiInputProcessor);
        mtdChargeGroup.addActor(btnMTDCharge);
        
        lblMTDCharge = new Label("Confirm MTD Charge", skin, "subtitle-label");
        lblMTDCharge.setPosition(groupWidth/2 - lblMTDCharge.getWidth()/2, groupHeight - lblMTDCharge.getHeight() - 20);
        mtdChargeGroup.addActor(lblMTDCharge);

        mtdChargeGroup.setVisible(false);
        uiStage.addActor(mtdChargeGroup);
    }

    public void showRespecButton() {
        respecGroup.setVisible(true);
        respecShowing = true;
        btnCenterCamera.setVisible(false);
    }

    public void hideRespecButton() {
        respecGroup.setVisible(false);
        respecShowing = false;
        resumeCenterCamBtn();
    }

    /**
     * Refunds every spent stat point into the pool, zeroes the six stats and their labels, resets
     * both maximums to level * 10 + 200 (level 5 gives 250) with full health and cognition,
     * recalculates damage, absorption and dodge, then closes the quest and hides the panel.
     */
    public void respecClick() {
        QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
        CombatComp playerCombat = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
        int usedStats = playerCombat.stat_health + playerCombat.stat_cognition + playerCombat.stat_force + 
                playerCombat.stat_precision + playerCombat.stat_rigidity + playerCombat.stat_dodge;
        gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() + usedStats);
        playerCombat.stat_health = 0;
        playerCombat.stat_cognition = 0;
        playerCombat.stat_force = 0;
        playerCombat.stat_precision = 0;
        playerCombat.stat_rigidity = 0;
        playerCombat.stat_dodge = 0;
        lblStat_Health.setText("0");
        lblStat_Cognition.setText("0");
        lblStat_Force.setText("0");
        lblStat_Precision.setText("0");
        lblStat_Rigidity.setText("0");
        lblStat_Dodge.setText("0");
        lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
        playerCombat.maxHealth = playerCombat.level * 10 + 200;
        playerCombat.maxCognition = playerCombat.level * 10 + 200;
        playerCombat.health = playerCombat.maxHealth;
        playerCombat.cognition = playerCombat.maxCognition;
        lblInfo_Health.setText("" + playerCombat.maxHealth);
        lblInfo_Cognition.setText("" + playerCombat.maxCognition);
        recalculateAll(playerCombat);
        questComp.active = false;
        hideRespecButton();
    }

    public void showMTDChargeButton() {
        mtdChargeGroup.setVisible(true);
        mtdChargeShowing = true;
        btnCenterCamera.setVisible(false);
    }

    public void hideMTDChargeButton() {
        mtdChargeGroup.setVisible(false);
        mtdChargeShowing = false;
        resumeCenterCamBtn();
    }

    /**
     * Refills only the first tier below 10, one tier per click: charges 10/4/0 become 10/10/0. The
     * quest closes only on success, so a full charger leaves the terminal usable; both outcomes
     * show a message that waits for a click.
     */
    public void mtdChargeClick() {
        MindTransferDevice mtd = gameScreen.getMindTransferDevice();
        if (mtd == null) {
            System.out.println("[UserInterface] Error! MTD charger is null in \"mtdChargeClick()\"");
        } else {
            boolean success = false;
            // A negative charge, shown as "x" in the label, is also below 10 and gets refilled
            // here.
            if (mtd.tierCharges[0] < 10) {
                mtd.tierCharges[0] = 10;
                success = true;
            } else if (mtd.tierCharges[1] < 10) {
                mtd.tierCharges[1] = 10;
                success = true;
            } else if (mtd.tierCharges[2] < 10) {
                mtd.tierCharges[2] = 10;
                success = true;
            }
            if (success) {
                updateRespawnsLabel(mtd);
                QuestComp questComp = gameScreen.getQuestComps()[gameScreen.getLevelManager().getLevelNum()/10];
                questComp.active = false;
                setCustomMessage("MTD Charger replenished!", true);
            } else {
                setCustomMessage("MTD Charger is already full.", true);
            }
            hideMTDChargeButton();
        }
    }

    public void openSafe() {
        openSafe(false);
    }

    /**
     * Finds the first entity named "safe", or "alt_safe" when alt is true, and switches its
     * texture to the open safe; if none matches, nothing changes.
     */
    public void openSafe(boolean alt) {
        String safeName = "safe";
        if (alt) safeName = "alt_" + safeName;
        Array<NameComp> nameComps = gameScreen.getEntityManager().getAllComponentsOfType(NameComp.class);
        for (NameComp nameComp : nameComps) {
            if (nameComp.name.equals(safeName)) {
                RenderComp renderComp = (RenderComp) gameScreen.getEntityManager().getComponent(nameComp.entity, RenderComp.class);
                renderComp.textureName = "safe_open";
                renderComp.texture = resourceManager.findRegion(renderComp.textureName);
                break;
            }
        }
    }

    /**
     * The console is hidden because the stats table (x 32 to 432, y 316 up) covers the console
     * area at y 332.
     */
    public void showPlayerStats() {
        tblPlayerStats.setVisible(true);
        tblPlayerInfo.setVisible(true);
        consoleLabel.setVisible(false);
        btnCenterCamera.setVisible(false);
    }

    public void hidePlayerStats() {
        tblPlayerStats.setVisible(false);
        tblPlayerInfo.setVisible(false);
        consoleLabel.setVisible(true);
        resumeCenterCamBtn();
    }

    /**
     * Each handler spends one point only when the pool is positive. Raising health keeps the same
     * fraction: with 150 of 300 and a gain of 10, the new maximum is 310 and health round(155) =
     * 155.
     */
    public void btnIncreaseHealth() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_health++;
            float healthPct = combatComp.health / (float)combatComp.maxHealth;
            combatComp.maxHealth += Constants.healthPerPoint;
            // keep the same fraction of health after raising the maximum
            combatComp.health = MathUtils.round(combatComp.maxHealth * healthPct);
            // Incremented from the label's own text, which reinitialize and respecClick keep equal
            // to the stat.
            lblStat_Health.setText("" + (Integer.parseInt(lblStat_Health.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            lblInfo_Health.setText("" + combatComp.maxHealth);
        }
    }

    public void btnIncreaseCognition() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_cognition++;
            float cognitionPct = combatComp.cognition / (float)combatComp.maxCognition;
            combatComp.maxCognition += Constants.cognitionPerPoint;
            // keep the same fraction of cognition after raising the maximum
            combatComp.cognition = MathUtils.round(combatComp.maxCognition * cognitionPct);
            lblStat_Cognition.setText("" + (Integer.parseInt(lblStat_Cognition.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            lblInfo_Cognition.setText("" + combatComp.maxCognition);
        }
    }

    public void btnIncreaseForce() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_force++;
            lblStat_Force.setText("" + (Integer.parseInt(lblStat_Force.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            // Force feeds damage only for a melee weapon in force mode, so other weapons skip the
            // recalculation.
            if (!combatComp.ranged && combatComp.meleeForce) {
                recalculateFullDamage(combatComp);
            }
        }
    }

    public void btnIncreasePrecision() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_precision++;
            lblStat_Precision.setText("" + (Integer.parseInt(lblStat_Precision.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            // Precision feeds damage for ranged weapons and for melee precision weapons; dodge is
            // recomputed only in the melee precision case.
            if (combatComp.ranged || !combatComp.meleeForce) {
                recalculateFullDamage(combatComp);
            }
            if (!combatComp.ranged && !combatComp.meleeForce) {
                recalculateDodgeChance(combatComp);
            }
        }
    }

    public void btnIncreaseRigidity() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_rigidity++;
            lblStat_Rigidity.setText("" + (Integer.parseInt(lblStat_Rigidity.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            recalculateFullAbsorption(combatComp);
        }
    }

    public void btnIncreaseDodge() {
        if (gameScreen.getPlayerStatPoints() > 0) {
            CombatComp combatComp = (CombatComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
            combatComp.stat_dodge++;
            lblStat_Dodge.setText("" + (Integer.parseInt(lblStat_Dodge.getText().toString()) + 1));
            gameScreen.setPlayerStatPoints(gameScreen.getPlayerStatPoints() - 1);
            lblStat_Points.setText("" + gameScreen.getPlayerStatPoints());
            recalculateDodgeChance(combatComp);
        }
    }

    /**
     * Copies the weapon image from slot [0][0] and the ability icons and cooldowns from row 1,
     * columns 0 to 3; an entity of -1 marks an empty slot, and its button keeps the image it
     * already had.
     */
    public void setEquipButtonTextures() {
        if (inventory.slots[0][0].entity > -1) {
            RenderComp renderComp = (RenderComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, RenderComp.class);
            inventory.setButtonImage(btnWeapon, renderComp.texture);
        }
        for (int c = 0; c < 4; c++) {
            if (inventory.slots[1][c].entity > -1) {
                NameComp nameComp = (NameComp) gameScreen.getEntityManager().getComponent(inventory.slots[1][c].entity, NameComp.class);
                inventory.setButtonImage(btnAbility[c], resourceManager.findRegion("icon_" + nameComp.name));
                AbilityComp abilityComp = (AbilityComp) gameScreen.getEntityManager().getComponent(inventory.slots[1][c].entity, AbilityComp.class);
                updateAbilityCoolLabel(c, abilityComp.currCool);
            }
        }
    }

    public MyUIInputProcessor getUiInputProcessor() {
        return uiInputProcessor;
    }

    public GameScreen getGameScreen() {
        return gameScreen;
    }

    public Stage getStage() {
        return uiStage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Shows a tip only the first time its name is seen, recording that in the "tutorialdata"
     * preferences and flushing them to storage; returns whether it was shown. Once the tutorial is
     * finished every call returns false at once.
     */
    public boolean handleTutorial(TutorialTip tutorialTip) {
        if (Constants.TUTORIAL_FINISHED) return false;
        Preferences prefs = Gdx.app.getPreferences("tutorialdata");
        if (!prefs.getBoolean(tutorialTip.name)) {
            setTutorial(tutorialTip);
            prefs.putBoolean(tutorialTip.name, true);
            // check if it is the last one, set tutorialFinished
            if (!Constants.TUTORIAL_FINISHED) checkFinishTutorial(prefs);
            prefs.flush();
            return true;
        }
        return false;
    }

    // check if the tutorial is completed, set it in tutorialData if it is
    public void checkFinishTutorial(Preferences prefs) {
        for (int i = 0; i < Constants.allTutorialNames.length; i++) {
            if (!prefs.getBoolean(Constants.allTutorialNames[i], false)) return;
        }
        // at this point every tutorial entry has been triggered 
        System.out.println("Tutorial Finished");
        prefs.putBoolean("tutorialFinished", true);
        Constants.TUTORIAL_FINISHED = true;
    }

    /**
     * Starts the tip at its first message and requires a click before it moves on.
     */
    private void setTutorial(TutorialTip tutorialTip) {
        setLblTutorial(tutorialTip.messages[0], tutorialDefaultY, tutorialDefaultW, tutorialDefaultH);
        currTutorial = tutorialTip;
        currTutorial.currNum = 0;
        waitForClick = true;
    }

    // shows the next message of the current tutorial
    public void incTutorial() {
        // The caller must check that another message exists, since currNum is increased and used
        // as an index without a bound check.
        currTutorial.currNum++;
        lblTutorial.setText(currTutorial.messages[currTutorial.currNum]);
    }

    /**
     * Leaves currTutorial and waitForClick as they are.
     */
    public void killTutorial() {
        imgTutorialBG.setVisible(false);
        lblTutorial.setVisible(false);
        tutorialActive = false;
        isCustomMessage = false;
    }

    /**
     * Shares the tutorial box but leaves currTutorial untouched, so isCustomMessage is what marks
     * it as a plain message.
     */
    public void setCustomMessage(String message, boolean waitForClick) {
        setLblTutorial(message, tutorialDefaultY, tutorialDefaultW, tutorialDefaultH);
        isCustomMessage = true;
        this.waitForClick = waitForClick;
    }

    public void setCustomMessage(String message, float y, float w, float h, boolean waitForClick) {
        setLblTutorial(message, y, w, h);
        isCustomMessage = true;
        this.waitForClick = waitForClick;
    }

    /**
     * Recentres the background and label for any box size; with the defaults the background is 780
     * x 680 at y 510.
     */
    private void setLblTutorial(String message, float y, float w, float h) {
        imgTutorialBG.setBounds(width / 2 - w/2 - tutPad, y - tutPad, tutPad*2 + w, tutPad*2 + h);
        imgTutorialBG.setVisible(true);
        lblTutorial.setText(message);
        lblTutorial.setBounds(width / 2 - w/2, y, w, h);
        lblTutorial.setVisible(true);
        tutorialActive = true; // has to turn back off when we're done reading
    }

    /**
     * Appends, trims the oldest entry past maxMessages, then joins the newest consoleRows entries
     * oldest first. After the first message the list has six entries and rows 1 to 5 are shown:
     * four blanks, then the message on the bottom line.
     */
    public void addConsoleMsg(String message) {
        consoleMessages.add(message);
        if (consoleMessages.size > maxMessages) {
            consoleMessages.removeIndex(0);
        }
        // only "consoleRows" rows are displayed at a time
        String msg = consoleMessages.get(consoleMessages.size - consoleRows);
        for (int i = consoleMessages.size - consoleRows + 1; i < consoleMessages.size; i++) {
            msg += "\n" + consoleMessages.get(i);
        }
        consoleLabel.setText(msg);
    }

    /**
     * Picks the damage formula by weapon mode: ranged and melee precision use precision, melee
     * force uses force. Without a weapon NameComp it uses "fist" with upgrade 0, and the damage
     * label is updated.
     */
    public void recalculateFullDamage(CombatComp playerCombat) {
        NameComp weaponNameComp = (NameComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, NameComp.class);
        InventoryComp weaponInvComp = (InventoryComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, InventoryComp.class);
        String weaponName = "fist";
        int weaponUpgrade = 0;
        if (weaponNameComp != null) {
            weaponName = weaponNameComp.name;
            weaponUpgrade = weaponInvComp.upgrade;
        }
        if (playerCombat.ranged) {
            playerCombat.fullDamage = CombatCalcs.getFullRangedDamage(weaponName, weaponUpgrade, playerCombat.stat_precision);
        } else if (playerCombat.meleeForce) {
            playerCombat.fullDamage = CombatCalcs.getFullMeleeForceDamage(weaponName, weaponUpgrade, playerCombat.stat_force);
        } else {
            playerCombat.fullDamage = CombatCalcs.getFullMeleePrecisionDamage(weaponName, weaponUpgrade, playerCombat.stat_precision);
        }

        // Weapon Ranking
        if (playerCombat.fullDamage > gameScreen.getGameRank().bestWeaponDamage && weaponNameComp != null) {
            gameScreen.getGameRank().bestWeaponDamage = playerCombat.fullDamage;
            gameScreen.getGameRank().bestWeaponName = weaponNameComp.displayName;
        }

        lblInfo_Damage.setText("" + playerCombat.fullDamage);
    }

    /**
     * Absorption depends on armor, rigidity and also the weapon; a missing armor falls back to
     * "none" with upgrade 0 and a missing weapon to "fist".
     */
    public void recalculateFullAbsorption(CombatComp playerCombat) {
        NameComp weaponNameComp = (NameComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, NameComp.class);
        InventoryComp weaponInvComp = (InventoryComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, InventoryComp.class);
        NameComp armorNameComp = (NameComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][1].entity, NameComp.class);
        InventoryComp armorInvComp = (InventoryComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][1].entity, InventoryComp.class);
        String weaponName = "fist";
        int weaponUpgrade = 0;
        if (weaponNameComp != null) {
            weaponName = weaponNameComp.name;
            weaponUpgrade = weaponInvComp.upgrade;
        }
        String armorName = "none";
        int armorUpgrade = 0;
        if (armorNameComp != null) {
            armorName = armorNameComp.name;
            armorUpgrade = armorInvComp.upgrade;
        }
        playerCombat.fullAbsorption = CombatCalcs.getFullAbsorption(armorName, armorUpgrade, playerCombat.stat_rigidity,
                weaponName, weaponUpgrade);
        lblInfo_Absorption.setText("" + playerCombat.fullAbsorption);
    }

    /**
     * The label shows a rounded percent: a chance of 0.125 displays as 13.
     */
    public void recalculateDodgeChance(CombatComp playerCombat) {
        NameComp weaponNameComp = (NameComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, NameComp.class);
        InventoryComp weaponInvComp = (InventoryComp) gameScreen.getEntityManager().getComponent(inventory.slots[0][0].entity, InventoryComp.class);
        String weaponName = "fist";
        int weaponUpgrade = 0;
        if (weaponNameComp != null) {
            weaponName = weaponNameComp.name;
            weaponUpgrade = weaponInvComp.upgrade;
        }
        playerCombat.dodgeChance = CombatCalcs.getDodgeChance(playerCombat.stat_dodge, weaponName, weaponUpgrade);
        lblInfo_Dodge.setText("" + MathUtils.round(100f * playerCombat.dodgeChance));
    }

    /**
     * Shows the values stored on CombatComp without recomputing them.
     */
    public void setInfoLabels() {
        CombatComp playerCombat = (CombatComp) gameScreen.getEntityManager().getComponent(
                gameScreen.getPlayerEntity(), CombatComp.class);
        lblInfo_Health.setText("" + playerCombat.maxHealth);
        lblInfo_Cognition.setText("" + playerCombat.maxCognition);
        lblInfo_Damage.setText("" + playerCombat.fullDamage);
        lblInfo_Absorption.setText("" + playerCombat.fullAbsorption);
        lblInfo_Dodge.setText("" + MathUtils.round(100f * playerCombat.dodgeChance));
    }

    public void recalculateAll(CombatComp playerCombat) {
        recalculateFullDamage(playerCombat);
        recalculateFullAbsorption(playerCombat);
        recalculateDodgeChance(playerCombat);
    }

    public ObjectMap<Buff, TextureRegion> getBuffImageDB() {
        return buffImageDB;
    }

    /**
     * centerCameraShowing holds the wanted state, so overlays can hide the button for a while and
     * resumeCenterCamBtn can bring it back.
     */
    public void hideCenterCamBtn() {
        btnCenterCamera.setVisible(false);
        centerCameraShowing = false;
    }

    public void showCenterCamBtn() {
        btnCenterCamera.setVisible(true);
        centerCameraShowing = true;
    }

    public void resumeCenterCamBtn() {
        btnCenterCamera.setVisible(centerCameraShowing);
    }

    /**
     * Builds "MTD: a/b/c" from the three tier charges, showing a negative charge as "x": charges
     * 10, 3 and -1 give "MTD: 10/3/x".
     */
    public void updateRespawnsLabel(MindTransferDevice mindTransferDevice) {
        if (mindTransferDevice == null) {
            lblRespawns.setVisible(false);
        } else {
            lblRespawns.setVisible(true);
            String spawnsStr = "";
            for (int i = 0; i < 3; i++) {
                if (mindTransferDevice.tierCharges[i] >= 0) {
                    spawnsStr += mindTransferDevice.tierCharges[i];
                } else {
                    spawnsStr += "x";
                }
                if (i < 2) {
                    spawnsStr += "/";
                }
            }
            lblRespawns.setText("MTD: " + spawnsStr);
        }
    }

    /**
     * Wraps a string without overriding equals or hashCode, so two instances with equal text stay
     * distinct in hashed collections.
     */
    private class UniqueString {
        public String str;

        public UniqueString(String str) {
            this.str = str;
        }

        @Override
        public String toString() {
            return this.str;
        }
    }

}
