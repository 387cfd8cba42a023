/*
 * Keeps the player's 7 by 4 grid of item slots on a scene2d stage and carries out the item actions
 * chosen from it. Rows 0 and 1 hold equipped gear (weapon, armor, glove, boot, then four
 * abilities) and rows 2 to 6 are the backpack. Each slot stores an entity id, -1 when empty, and
 * the item's state lives in that entity's components. A click on a slot opens a popup menu whose
 * button handlers act on selectedSlot, so clickButton must open a menu before any btn method runs.
 * In work mode a second menu gathers up to three slots in workSlots for constructing,
 * deconstructing or charging.
 */
package com.telvador.injection;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.telvador.injection.AIControllers.HumanActionCreator;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.InfoComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.KeyCardComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.systems.CombatCalcs;
import com.telvador.injection.systems.CombatProcessor;
import com.telvador.injection.systems.Syringes;
import com.telvador.injection.systems.TurnSystem;

import java.lang.reflect.Array;

/**
 * Each method fetches the entity manager from gameScreen when it runs rather than keeping its own
 * reference.
 */
public class Inventory {
    /**
     * Slot whose popup menu clickButton opened last; every btn handler reads its entity, so a slot
     * must have been clicked first.
     */
    private InventorySlot selectedSlot;

    /**
     * Size of one menu row: menus are this wide unless the item title is wider, and each row, the
     * title included, is this tall.
     */
    private float itemMenuButtonWidth = 392, itemMenuButtonHeight = 64;
    private final int infoPad = 20;
    /**
     * Entity picked by btnThrow, read back through getThrowItem; -1 until the first throw is
     * chosen.
     */
    private int throwItem = -1;

    /**
     * True between showWork and hideWork; it makes clickButton open the workbench menu instead of
     * the item menu, and makes hide go through hideWork.
     */
    private boolean workMode = false;
    /**
     * Workbench picks in the order they were made; btnSelect and btnCharge fill the lowest free
     * index, and deselectWork shifts later entries down when one is dropped.
     */
    private InventorySlot[] workSlots = new InventorySlot[3];

    private GameScreen gameScreen;
    private UserInterface userInterface;
    private ResourceManager resourceManager;
    private Stage uiStage;
    private Skin skin;

    /**
     * Plain and highlighted backgrounds for equipment and backpack slots; a workbench pick swaps
     * the slot's up drawable to the highlighted one, and deselectWork restores the plain one by
     * row.
     */
    private TextureRegionDrawable equipDraw, invDraw, equipWorkSelDraw, invWorkSelDraw;
    private Table inventoryTable;
    /**
     * Indexed [row][col], 7 rows by 4 columns, 28 slots in all.
     */
    public InventorySlot[][] slots;
    private Table itemMenuTable;
    private Label itemMenuLabel;
    /**
     * Font and layout used only to measure the item's display name, so the menu can widen to fit a
     * long title.
     */
    private BitmapFont itemLabelFont;
    private GlyphLayout itemLabelGL;
    /**
     * One reusable TextButton per action name; createItemMenu clears the menu table and re-adds
     * the buttons the item lists, so no button is created per click.
     */
    private ObjectMap<String, TextButton> itemMenuButtonMap;

    /**
     * Workbench menu with fixed buttons; Charge is added only when charging is possible.
     */
    private Table itemMenuTableWork;
    private Label itemMenuLabelWork;
    private TextButton btnWorkSelect, btnWorkConstruct, btnWorkDeconstruct, btnWorkCharge;

    /**
     * Popup shared by btnRead and btnInfo; hideItemMenu hides it together with the item menu.
     */
    private Table tblItemInfo;
    private Label lblItemInfo;

    /**
     * Builds every widget once and adds each to uiStage hidden; later methods only show, hide,
     * refill or move them. The listener passed in is attached to every slot and menu button, and
     * each of those actors gets its own name.
     */
    public Inventory(GameScreen gameScreen, UserInterface userInterface, ResourceManager resourceManager, Stage uiStage, Skin skin, MyUIInputProcessor uiInputProcessor) {
        this.gameScreen = gameScreen;
        this.userInterface = userInterface;
        this.resourceManager = resourceManager;
        this.uiStage = uiStage;
        this.skin = skin;

        equipDraw = new TextureRegionDrawable(resourceManager.findRegion("UIImages/btn_equipped_up"));
        invDraw = new TextureRegionDrawable(resourceManager.findRegion("UIImages/btn_inventory_up"));
        equipWorkSelDraw = new TextureRegionDrawable(resourceManager.findRegion("UIImages/btn_equipped_work_checked"));
        invWorkSelDraw = new TextureRegionDrawable(resourceManager.findRegion("UIImages/btn_inventory_work_checked"));

        // Copies of the skin's styles, so changes made through a button's style do not reach the
        // skin.
        ImageButton.ImageButtonStyle equipStyle = new ImageButton.ImageButtonStyle(skin.get("equipped", ImageButton.ImageButtonStyle.class));
        ImageButton.ImageButtonStyle invStyle = new ImageButton.ImageButtonStyle(skin.get("inventory", ImageButton.ImageButtonStyle.class));
        inventoryTable = new Table();
        inventoryTable.setBounds(32, 352, 512, 896);
        inventoryTable.defaults().width(Constants.INV_TILE_SIZE);
        inventoryTable.defaults().height(Constants.INV_TILE_SIZE);
        int[] dimensions = {7, 4};
        // Builds an InventorySlot[7][4] through reflection; java.lang.reflect.Array is imported
        // here, which is why the libGDX Array further down is written with its full package name.
        slots = (InventorySlot[][]) Array.newInstance(InventorySlot.class, dimensions);

        Label.LabelStyle lblInvStyle = new Label.LabelStyle(skin.get("small-label", Label.LabelStyle.class));
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                slots[r][c] = new InventorySlot();
                slots[r][c].row = r;
                slots[r][c].col = c;

                slots[r][c].button = new ImageButton(skin);
                // Rows 0 and 1 are equipment and rows 2 to 6 the backpack. Each button gets its
                // own style copy because switchSlots, setButtonImage and the workbench code write
                // imageUp and up straight into the style, and a shared style would change every
                // button at once.
                if (r < 2) {
                    slots[r][c].button.setStyle(new ImageButton.ImageButtonStyle(equipStyle));
                } else {
                    slots[r][c].button.setStyle(new ImageButton.ImageButtonStyle(invStyle));
                }
                // Names take the form inventory_3_2, carrying the slot's row and column.
                slots[r][c].button.setName("inventory_" + r + "_" + c);
                slots[r][c].button.getImageCell().expand().fill(Constants.INV_BUTTON_FILL, Constants.INV_BUTTON_FILL); // the image in the button will fill only 60% of the button size
                slots[r][c].button.addListener(uiInputProcessor);
                inventoryTable.add(slots[r][c].button);

                slots[r][c].lblQuantity = new Label("", skin);
                slots[r][c].lblQuantity.setStyle(new Label.LabelStyle(lblInvStyle));
                // Bounds are in the button's own coordinates, so the count sits in the same spot
                // on every slot.
                slots[r][c].lblQuantity.setBounds(95, 75, 64, 64);
                slots[r][c].button.addActor(slots[r][c].lblQuantity);

                // -1 marks an empty slot throughout the class.
                slots[r][c].entity = -1;
            }

            // Ends the table row after four buttons, which gives the 7 by 4 layout.
            inventoryTable.row();
        }

        inventoryTable.setVisible(false);
        uiStage.addActor(inventoryTable);

        itemMenuTable = new Table();
        // The starting size fits five rows; createItemMenu resets height, width and position each
        // time the menu opens.
        itemMenuTable.setBounds(500, 600, itemMenuButtonWidth, 5 * itemMenuButtonHeight);
        itemMenuTable.defaults().width(itemMenuButtonWidth);
        itemMenuTable.defaults().height(itemMenuButtonHeight);
        itemMenuTable.setBackground(new TextureRegionDrawable(new TextureRegion(resourceManager.findRegion("UIImages/label_bg"))));

        itemMenuLabel = new Label("", skin, "main-text", "yellow");
        itemLabelFont = resourceManager.getFont("consolas_40");
        itemLabelGL = new GlyphLayout();

        itemMenuTable.setVisible(false);
        uiStage.addActor(itemMenuTable);

        // Every action the item menu can offer; an item's InventoryComp.buttonNames chooses which
        // of these appear and in what order.
        com.badlogic.gdx.utils.Array<String> buttonNames = new com.badlogic.gdx.utils.Array<String>();
        buttonNames.add("Equip");
        buttonNames.add("Use");
        buttonNames.add("Read");
        buttonNames.add("Collect");
        buttonNames.add("Throw");
        buttonNames.add("Drop");
        buttonNames.add("Info");

        itemMenuButtonMap = new ObjectMap<String, TextButton>();
        TextButton textButton;
        for (String buttonName : buttonNames) {
            textButton = new TextButton(buttonName, skin, "default_wide");
            textButton.setName(buttonName);
            textButton.addListener(uiInputProcessor);
            itemMenuButtonMap.put(buttonName, textButton);
        }

        itemMenuTableWork = new Table();
        itemMenuTableWork.setBounds(500, 600, itemMenuButtonWidth, 5 * itemMenuButtonHeight);
        itemMenuTableWork.defaults().width(itemMenuButtonWidth);
        itemMenuTableWork.defaults().height(itemMenuButtonHeight);
        itemMenuTableWork.setBackground(new TextureRegionDrawable(new TextureRegion(resourceManager.findRegion("UIImages/label_bg"))));

        itemMenuLabelWork = new Label("", skin, "main-text", "green");

        // Work-menu buttons get lower-case actor names, unlike the item-menu buttons.
        btnWorkSelect = new TextButton("Select", skin, "default_wide");
        btnWorkSelect.setName("select");
        btnWorkSelect.addListener(uiInputProcessor);
        btnWorkConstruct = new TextButton("Construct", skin, "default_wide");
        btnWorkConstruct.setName("construct");
        btnWorkConstruct.addListener(uiInputProcessor);
        btnWorkDeconstruct = new TextButton("Deconstruct", skin, "default_wide");
        btnWorkDeconstruct.setName("deconstruct");
        btnWorkDeconstruct.addListener(uiInputProcessor);
        btnWorkCharge = new TextButton("Charge", skin, "default_wide");
        btnWorkCharge.setName("charge");
        btnWorkCharge.addListener(uiInputProcessor);

        itemMenuTableWork.setVisible(false);
        uiStage.addActor(itemMenuTableWork);

        // The table is built with the skin so its label can use skin styles; its cell is the table
        // size less infoPad on each side, 500 - 40 = 460 by 800 - 40 = 760.
        tblItemInfo = new Table(skin);
        tblItemInfo.setBounds(0, 0, 500, 800);
        tblItemInfo.defaults().width(500 - infoPad * 2).height(800 - infoPad * 2);
        tblItemInfo.setBackground(new TextureRegionDrawable(resourceManager.findRegion("UIImages/label_bg")));
        tblItemInfo.setVisible(false);
        lblItemInfo = new Label("", skin, "small-text", "yellow");
        // Wrapping lets long text grow downward; btnRead and btnInfo raise the table height to fit
        // it.
        lblItemInfo.setWrap(true);
        tblItemInfo.add(lblItemInfo);
        uiStage.addActor(tblItemInfo);
    }

    /**
     * Lays out the item menu beside the given slot: a title row with the display name, then one
     * row per name in the item's InventoryComp.buttonNames. The slot must hold an entity that has
     * both a NameComp and an InventoryComp.
     */
    public void createItemMenu(int row, int col) {
        EntityManager entityManager = gameScreen.getEntityManager();

        int entity = slots[row][col].entity;
        NameComp nameComp = (NameComp) entityManager.getComponent(entity, NameComp.class);
        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(entity, InventoryComp.class);

        itemLabelGL.setText(itemLabelFont, nameComp.displayName);

        // One row per button plus one for the title; an item that lists Use, Drop and Info gets 64
        // * 4 = 256 pixels.
        float h = itemMenuButtonHeight * (inventoryComp.buttonNames.size + 1);
        itemMenuTable.setHeight(h);
        itemMenuTable.setWidth(Math.max(itemMenuButtonWidth, itemLabelGL.width));
        // Puts the menu's left edge just right of the slot, then pulls it back so its right edge
        // stays inside the UI; with a UI 1920 wide and a 392-wide menu, x is capped at 1528.
        float imtX = inventoryTable.getX() + slots[row][col].button.getX() + Constants.INV_TILE_SIZE;
        imtX = Math.min(imtX, userInterface.getWidth() - itemMenuTable.getWidth());
        itemMenuTable.setX(imtX);
        // The table's y is its bottom edge, so subtracting h lines the menu's top up with the
        // slot's top and lets it hang downward.
        itemMenuTable.setY(inventoryTable.getY() + slots[row][col].button.getY() + Constants.INV_TILE_SIZE - h);

        // Removes the rows from the previous opening; the shared buttons are added again below.
        itemMenuTable.clear();

        itemMenuLabel.setText(nameComp.displayName);
        itemMenuLabel.setAlignment(Align.center);
        itemMenuTable.add(itemMenuLabel);
        itemMenuTable.row();

        for (String buttonName : inventoryComp.buttonNames) {
            // The one Equip button doubles as Unequip: on equipment rows both its text and its
            // actor name change, so the name always matches the action shown, and the next
            // backpack opening sets them back.
            if (buttonName.equals("Equip")) {
                TextButton button = itemMenuButtonMap.get(buttonName);
                if (row < 2) {
                    button.setText("Unequip");
                    button.setName("Unequip");
                } else {
                    button.setText("Equip");
                    button.setName("Equip");
                }
                itemMenuTable.add(button);
            } else {
                itemMenuTable.add(itemMenuButtonMap.get(buttonName));
            }
            itemMenuTable.row();
        }

        itemMenuTable.setVisible(true);
    }

    /**
     * Places the menu the same way as createItemMenu, but with fixed rows: Select, Construct and
     * Deconstruct, plus Charge when a mind transfer device exists and the item is one of the six
     * build materials.
     */
    public void createItemMenuWork(int row, int col) {
        EntityManager entityManager = gameScreen.getEntityManager();

        int entity = slots[row][col].entity;
        NameComp nameComp = (NameComp) entityManager.getComponent(entity, NameComp.class);
        itemLabelGL.setText(itemLabelFont, nameComp.displayName);

        boolean chargeAvailable = false;
        // The Charge row is offered only after gameScreen has a mind transfer device.
        if (gameScreen.getMindTransferDevice() != null) {
            if (
                    nameComp.name.equals("steel_sheets")
                            || nameComp.name.equals("spare_parts")
                            || nameComp.name.equals("radiation_absorber")
                            || nameComp.name.equals("EM_receptor")
                            || nameComp.name.equals("subatomic_bonding")
                            || nameComp.name.equals("quantum_tunneler")
                    ) {
                chargeAvailable = true;
            }
        }

        // 3 or 4 buttons plus the title: 64 * 4 = 256 or 64 * 5 = 320 pixels high.
        int numButtons = chargeAvailable ? 4 : 3;
        float h = itemMenuButtonHeight * (numButtons + 1);
        itemMenuTableWork.setHeight(h);
        itemMenuTableWork.setWidth(Math.max(itemMenuButtonWidth, itemLabelGL.width));
        float imtX = inventoryTable.getX() + slots[row][col].button.getX() + Constants.INV_TILE_SIZE;
        imtX = Math.min(imtX, userInterface.getWidth() - itemMenuTableWork.getWidth());
        itemMenuTableWork.setX(imtX);
        itemMenuTableWork.setY(inventoryTable.getY() + slots[row][col].button.getY() + Constants.INV_TILE_SIZE - h);

        itemMenuLabelWork.setText(nameComp.displayName);
        itemMenuLabelWork.setAlignment(Align.center);

        itemMenuTableWork.clear();
        itemMenuTableWork.add(itemMenuLabelWork);
        itemMenuTableWork.row();
        itemMenuTableWork.add(btnWorkSelect);
        itemMenuTableWork.row();
        itemMenuTableWork.add(btnWorkConstruct);
        itemMenuTableWork.row();
        itemMenuTableWork.add(btnWorkDeconstruct);
        itemMenuTableWork.row();
        if (chargeAvailable) {
            itemMenuTableWork.add(btnWorkCharge);
            itemMenuTableWork.row();
        }
        itemMenuTableWork.setVisible(true);
    }

    /**
     * While a menu is open, a click on any slot only closes it and clears all checked states. A
     * click on an empty slot just clears the checks. Otherwise the clicked slot stays checked, the
     * menu for the current mode opens, and selectedSlot is set for the handlers.
     */
    public void clickButton(int row, int col) {
        if (!workMode) {
            if (itemMenuTable.isVisible()) {
                itemMenuTable.setVisible(false);
                deselectAll();
            } else if (slots[row][col].entity < 0) {
                deselectAll();
            } else {
                // Leaves the clicked button's checked state alone, so it stays highlighted while
                // its menu is open.
                deselectAllOther(row, col);
                createItemMenu(row, col);
                selectedSlot = slots[row][col];
            }
        } else {
            if (itemMenuTableWork.isVisible()) {
                itemMenuTableWork.setVisible(false);
                deselectAll();
            } else if (slots[row][col].entity < 0) {
                deselectAll();
            } else {
                deselectAllOther(row, col);
                createItemMenuWork(row, col);
                selectedSlot = slots[row][col];
            }
        }
    }

    /**
     * Merges the item into the first backpack slot whose entity has the same name, adds the
     * counts, and kills the incoming entity; equipment rows are not searched and matching is by
     * name only. For example, picking up 3 spare_parts when a slot holds 5 shows 8 and removes the
     * picked-up entity. With no match it falls back to addItem. Returns whether the item ended up
     * in the inventory.
     */
    public boolean addStackedItem(int itemEntity, InventoryComp inventoryComp) {
        EntityManager entityManager = gameScreen.getEntityManager();
        NameComp nameComp = (NameComp) entityManager.getComponent(itemEntity, NameComp.class);

        boolean foundItem = false;
        for (int r = 2; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity < 0) {
                    // empty
                } else {
                    NameComp destNameComp = (NameComp) entityManager.getComponent(slots[r][c].entity, NameComp.class);
                    if (!destNameComp.name.equals(nameComp.name)) {
                        // not the same type
                    } else {
                        // found one to merge with - pick up item
                        InventoryComp destInvComp = (InventoryComp) entityManager.getComponent(slots[r][c].entity, InventoryComp.class);
                        destInvComp.numStack += inventoryComp.numStack;
                        slots[r][c].lblQuantity.setText("" + destInvComp.numStack);

                        // The incoming entity is killed once its count has been merged, so it
                        // never takes a slot of its own.
                        entityManager.killEntity(itemEntity);
                        foundItem = true;
                    }
                }
                // Both loops stop after the first merge, so when a name appears in two slots only
                // the first in row-major order grows.
                if (foundItem)
                    break;
            }
            if (foundItem)
                break;
        }

        // if no stackable item found, then treat as unstackable
        if (!foundItem) {
            return addItem(itemEntity, inventoryComp);
        } else {
            return true;
        }
    }

    /**
     * Puts the item in the first empty backpack slot in row-major order, stops rendering it on the
     * map, marks it off the ground and shows its texture on the button. Returns false, with no
     * slot changed, when rows 2 to 6 are all full.
     */
    public boolean addItem(int itemEntity, InventoryComp inventoryComp) {
        boolean added = false;

        EntityManager entityManager = gameScreen.getEntityManager();

        // The weapon tutorial hints fire before the space check, so they appear even when the
        // pickup fails.
        if (inventoryComp.isWeapon) {
            if (inventoryComp.isRanged)
                userInterface.handleTutorial(Constants.tutRanged);
            else if (inventoryComp.isMeleeForce)
                userInterface.handleTutorial(Constants.tutForce);
            else
                userInterface.handleTutorial(Constants.tutPrecision);
        }

        // find empty slot in inventory
        int destRow = -1;
        int destCol = -1;
        boolean done = false;
        // The search starts at row 2 so a pickup never lands in an equipment slot; with row 2
        // full, the first free cell of row 3, (3,0), is taken.
        for (int r = 2; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity < 0) {
                    destRow = r;
                    destCol = c;
                    done = true;
                    break;
                }
            }

            if (done) break;
        }

        // if we found one, then insert into that spot
        if (destRow > -1) {
            RenderComp renderComp = (RenderComp) entityManager.getComponent(itemEntity, RenderComp.class);
            renderComp.active = false; // (not rendering while in inventory)
            PickupComp pickupComp = (PickupComp) entityManager.getComponent(itemEntity, PickupComp.class);
            pickupComp.onGround = false;
            setButtonImage(slots[destRow][destCol].button, renderComp.texture);
            slots[destRow][destCol].entity = itemEntity;

            // Only stackable items get a count written here.
            if (inventoryComp.isStackable)
                slots[destRow][destCol].lblQuantity.setText("" + inventoryComp.numStack);

            added = true;
        } else {
            System.out.println("(Inventory) Inventory full");
        }

        return added;
    }

    /**
     * Finds the slot holding the entity and empties it according to its position: (0,0) weapon,
     * (0,1) armor, (0,2) glove, (0,3) boot, row 1 abilities, and any other row a plain clear. The
     * unequip calls get addToInv false, so the slot is cleared and the player's stats and UI
     * buttons are reset. The entity itself is not killed here; callers that use it up call
     * killEntity afterward. Does nothing if no slot holds the entity.
     */
    public void removeItem(int itemEntity) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity == itemEntity) {
                    if (r == 0) {
                        if (c == 0) {
                            unequipWeapon(slots[r][c], false);
                        } else if (c == 1) {
                            unequipArmor(slots[r][c], false);
                        } else if (c == 2) {
                            unequipGlove(slots[r][c], false);
                        } else {
                            unequipBoot(slots[r][c], false);
                        }
                    } else if (r == 1) {
                        unequipAbility(slots[r][c], false);
                    } else {
                        clearSlot(slots[r][c]);
                    }
                    // Stops at the first slot that matches.
                    return;
                }
            }
        }
    }

    /**
     * Equips the selected backpack item by its kind flag, then closes the menu and charges the
     * player one move's worth of energy. An item with no known kind, or a chip with no free
     * ability slot, returns early, with no energy cost and the menu left open.
     */
    public void btnEquip() {
        EntityManager entityManager = gameScreen.getEntityManager();
        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(selectedSlot.entity, InventoryComp.class);
        if (inventoryComp == null) {
            System.err.println("(Inventory) Error! Inventory item does not have InventoryComp");
        } else {
            if (inventoryComp.isWeapon) {
                equipWeapon(selectedSlot);
            } else if (inventoryComp.isArmor) {
                equipArmor(selectedSlot);
            } else if (inventoryComp.isGlove) {
                equipGlove(selectedSlot);
            } else if (inventoryComp.isBoot) {
                equipBoot(selectedSlot);
            } else if (inventoryComp.isAbiliy) {
                equipAbility(selectedSlot);
                // With all four ability slots taken the chip stays in the bag, at no cost.
                if (selectedSlot.entity != -1) return;
            } else {
                System.err.println("(Inventory) Error! Trying to equip inventory item, but isWeapon, Armor, Glove, and Ability are all false.");
                return;
            }

            deselectAll();
            hideItemMenu();

            // The player pays one move's energy only after an equip has gone through.
            TurnComp playerTurn = (TurnComp) entityManager.getComponent(gameScreen.getPlayerEntity(), TurnComp.class);
            if (playerTurn == null) {
                System.err.println("(Inventory) Error - player turn comp not found");
            } else {
                playerTurn.energy -= playerTurn.moveEnergy;
            }
        }
    }

    /**
     * Applies the selected consumable to the player, then closes the menus and the whole
     * inventory. Orb cubes act by the suffix of their texture name and then become empty; a
     * syringe is used and one is taken off its stack. Any other item skips to the closing steps
     * with no effect.
     */
    public void btnUse() {
        EntityManager entityManager = gameScreen.getEntityManager();
        NameComp nameComp = (NameComp) entityManager.getComponent(selectedSlot.entity, NameComp.class);

        // Uses contains, so any name with orb_cube in it is handled as a cube.
        if (nameComp.name.contains("orb_cube")) {
            RenderComp renderComp = (RenderComp) entityManager.getComponent(selectedSlot.entity, RenderComp.class);
            // An empty cube returns before the menus are closed, so the menu stays open.
            if (renderComp.textureName.endsWith("empty")) {
                System.err.println("Cube is empty");
                return;
            } else {
                userInterface.addConsoleMsg("Used Orb Cube energy");

                CombatComp playerCombat = (CombatComp) entityManager.getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
                TileComp playerTile = (TileComp) entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);

                // btnCollect names the texture orb_cube plus the collected orb's type. health
                // restores health; cognition raises cognition and refreshes visibility from the
                // player's tile; rejuvination does both, passing an extra 0.25 to the cognition
                // call.
                if (renderComp.textureName.endsWith("health")) {
                    CombatProcessor.applyHealth(playerCombat, 0.4f, playerTile.x, playerTile.y);
                } else if (renderComp.textureName.endsWith("cognition")) {
                    CombatProcessor.applyCognition(playerCombat, 0.4f, playerTile.x, playerTile.y);
                    gameScreen.getLevelManager().refreshVisibility(playerTile.x, playerTile.y, playerCombat, TurnSystem.turn, entityManager);
                } else if (renderComp.textureName.endsWith("rejuvination")) {
                    CombatProcessor.applyHealth(playerCombat, 0.4f, playerTile.x, playerTile.y);
                    CombatProcessor.applyCognition(playerCombat, 0.4f, playerTile.x, playerTile.y, 0.25f);
                    gameScreen.getLevelManager().refreshVisibility(playerTile.x, playerTile.y, playerCombat, TurnSystem.turn, entityManager);
                }

                // set to empty orb cube
                renderComp.textureName = "orb_cube_empty";
                // The texture is looked up again from the new name, so the button shows the empty
                // cube.
                renderComp.texture = gameScreen.game.resourceManager.findRegion(renderComp.textureName);
                setButtonImage(selectedSlot.button, renderComp.texture);
            }
        } else if (nameComp.name.contains("syringe")) {
            // Special syringes run their own routine, which also gets the level manager; other
            // syringes are resolved from the syringe entity itself.
            if (nameComp.name.contains("special")) {
                userInterface.addConsoleMsg("Used Special Syringe");
                Syringes.specialSyringe(gameScreen.getPlayerEntity(), entityManager, gameScreen.getLevelManager());
            } else {
                Syringes.use(selectedSlot.entity, gameScreen.getPlayerEntity(), entityManager, userInterface);
            }

            // remove 1 syringe
            InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(selectedSlot.entity, InventoryComp.class);
            // At zero the slot is emptied before the entity is killed, so no slot keeps the id of
            // a dead entity; otherwise only the count label changes. A stack of 1 drops to 0 and
            // leaves the grid.
            inventoryComp.numStack--;
            if (inventoryComp.numStack <= 0) {
                removeItem(inventoryComp.entity);
                entityManager.killEntity(inventoryComp.entity);
            } else {
                selectedSlot.lblQuantity.setText("" + inventoryComp.numStack);
            }
        }

        deselectAll();
        hideItemMenu();
        // Unlike most handlers here, this one also closes the whole inventory.
        hide();
    }

    /**
     * Shows a quest item's text and stores its QuestComp in the game screen's quest array at the
     * index of its tier, replacing any earlier entry for that tier. An item without a QuestComp
     * does nothing, and the item menu stays open either way.
     */
    public void btnRead() {
        EntityManager entityManager = gameScreen.getEntityManager();

        QuestComp questComp = (QuestComp) entityManager.getComponent(selectedSlot.entity, QuestComp.class);
        if (questComp != null) {
            gameScreen.getQuestComps()[questComp.tier] = questComp;
            tblItemInfo.setVisible(true);
            lblItemInfo.setText(questComp.info);
            // Rough height estimate: 25 characters a line plus two lines, 50 pixels a line, never
            // below 800. So 300 characters give 14 lines and 700 pixels, raised to 800, while 600
            // characters give 26 lines and 1300 pixels.
            int numLines = (questComp.info.length() / 25) + 2;
            float tblHeight = Math.max(numLines * 50, 800);
            tblItemInfo.setHeight(tblHeight);
        }
    }

    /**
     * Fills the selected container from something on the player's tile. An orb_cube takes in the
     * first entity there whose name ends in orb. A shatterproof_vial takes on the liquid there,
     * gaining a HasLiquidComp and a coloured texture. Other items, or a tile with nothing to
     * collect, just close the menu.
     */
    public void btnCollect() {
        EntityManager entityManager = gameScreen.getEntityManager();
        TileComp tileComp = (TileComp) entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
        NameComp nameComp = (NameComp) entityManager.getComponent(selectedSlot.entity, NameComp.class);

        RenderComp renderComp;
        // The test is an exact name match, and only the texture name changes when a cube fills, so
        // a cube that already holds energy can still collect and is overwritten with the new type.
        if (nameComp.name.equals("orb_cube")) {
            com.badlogic.gdx.utils.Array<TileComp> tileComps = entityManager.getAllComponentsOfType(TileComp.class);
            for (TileComp testTile : tileComps) {
                if (testTile.x == tileComp.x && testTile.y == tileComp.y) {
                    NameComp testName = (NameComp) entityManager.getComponent(testTile.entity, NameComp.class);
                    if (testName.name.endsWith("orb")) {
                        // The type is the text before the first underscore: a name such as
                        // health_orb gives health and the texture orb_cube_health, which btnUse
                        // recognises by its suffix.
                        String type = testName.name.split("_")[0];
                        RenderComp cubeRender = (RenderComp) entityManager.getComponent(nameComp.entity, RenderComp.class);
                        cubeRender.textureName = "orb_cube_" + type;
                        cubeRender.texture = gameScreen.game.resourceManager.findRegion(cubeRender.textureName);
                        setButtonImage(selectedSlot.button, cubeRender.texture);
                        // The orb entity is killed, and the search stops at the first orb found on
                        // the tile.
                        entityManager.killEntity(testName.entity);
                        userInterface.addConsoleMsg("Collected " + type + " orb energy in your orb cube");
                        break;
                    }
                }
            }
        } else if (nameComp.name.equals("shatterproof_vial")) {
            com.badlogic.gdx.utils.Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
            for (LiquidComp liquidComp : liquidComps) {
                TileComp liquidTile = (TileComp) entityManager.getComponent(liquidComp.entity, TileComp.class);
                if (liquidTile.x == tileComp.x && liquidTile.y == tileComp.y) {
                    // The vial's texture name is shatterproof_vial followed by the liquid's
                    // colour.
                    entityManager.addComponent(selectedSlot.entity, new HasLiquidComp(selectedSlot.entity, 4, 7, liquidComp.color));
                    renderComp = (RenderComp) entityManager.getComponent(selectedSlot.entity, RenderComp.class);
                    renderComp.textureName = "shatterproof_vial_" + liquidComp.color;
                    renderComp.texture = resourceManager.findRegion(renderComp.textureName);
                    setButtonImage(selectedSlot.button, renderComp.texture);
                    userInterface.addConsoleMsg("Collected " + liquidComp.color + " liquid in your shatterproof vial");
                }
            }
        }

        hideItemMenu();
        deselectAll();
    }

    /**
     * Starts a throw: sets HumanActionCreator's static throwing flag, keeps the item for
     * getThrowItem, shows a prompt asking for a target tile and closes the inventory. The item is
     * left in its slot here.
     */
    public void btnThrow() {
        HumanActionCreator.throwing = true;
        // Recorded before deselectAll and hide run; neither of them changes selectedSlot.
        throwItem = selectedSlot.entity;
        userInterface.setCustomMessage("Select tile to throw to.\nClick on self to cancel.", 1050, 600, 300, false);

        deselectAll();
        hideItemMenu();
        hide();
    }

    public void btnDrop() {
        dropItem(selectedSlot.entity);
    }

    /**
     * Empties the item's slot before dropping it.
     */
    public void dropItem(int item) {
        dropItem(item, true);
    }

    /**
     * Places the item on the player's tile: its position and tile are set to the player's tile,
     * rendering is switched back on with a draw order the entity manager gives for that tile, and
     * the item is marked as on the ground. Pass doRemove false for an entity that never had a
     * slot, as btnDeconstruct does for materials that did not fit.
     */
    public void dropItem(int item, boolean doRemove) {
        EntityManager entityManager = gameScreen.getEntityManager();

        if (doRemove)
            removeItem(item);

        PositionComp itemPosition = (PositionComp) entityManager.getComponent(item, PositionComp.class);
        TileComp itemTile = (TileComp) entityManager.getComponent(item, TileComp.class);
        TileComp playerTile = (TileComp) entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);

        itemPosition.x = playerTile.x;
        itemPosition.y = playerTile.y;

        itemTile.x = playerTile.x;
        itemTile.y = playerTile.y;

        RenderComp itemRender = (RenderComp) entityManager.getComponent(item, RenderComp.class);
        itemRender.active = true;
        // The draw order is requested after the tile has been updated, so it is taken for the new
        // tile.
        itemRender.drawOrder = entityManager.getNextDrawOrderForTile(itemTile.x, itemTile.y);

        PickupComp itemPickup = (PickupComp) entityManager.getComponent(item, PickupComp.class);
        itemPickup.onGround = true;

        deselectAll();
        hideItemMenu();
    }

    /**
     * Shows the display name, a raw stat in parentheses for weapons (damage by weapon kind and
     * upgrade) and for armor (absorption), and then the InfoComp text on a new line when there is
     * one.
     */
    public void btnInfo() {
        tblItemInfo.setVisible(true);

        EntityManager entityManager = gameScreen.getEntityManager();
        String lblText = "";

        NameComp nameComp = (NameComp) entityManager.getComponent(selectedSlot.entity, NameComp.class);
        lblText += nameComp.displayName;

        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(selectedSlot.entity, InventoryComp.class);
        if (inventoryComp.isWeapon) {
            int amt;
            if (inventoryComp.isRanged) {
                amt = CombatCalcs.getRawRangedDamage(nameComp.name, inventoryComp.upgrade);
            } else if (inventoryComp.isMeleeForce) {
                amt = CombatCalcs.getRawMeleeForceDamage(nameComp.name, inventoryComp.upgrade);
            } else {
                amt = CombatCalcs.getRawMeleePrecisionDamage(nameComp.name, inventoryComp.upgrade);
            }
            lblText += " (" + amt + ")";
        } else if (inventoryComp.isArmor) {
            int amt = CombatCalcs.getRawArmorAbsorption(nameComp.name, inventoryComp.upgrade);
            lblText += " (" + amt + ")";
        }

        InfoComp infoComp = (InfoComp) entityManager.getComponent(selectedSlot.entity, InfoComp.class);
        if (infoComp != null) {
            lblText += "\n" + infoComp.info;
        }

        lblItemInfo.setText(lblText);
        // Sized as in btnRead but at 40 pixels a line: 500 characters give 22 lines and 880
        // pixels, and short text keeps 800.
        int numLines = (lblText.length() / 25) + 2;
        float tblHeight = Math.max(numLines * 40, 800);
        tblItemInfo.setHeight(tblHeight);
    }

    /**
     * Routes by the item's kind flag to the matching unequip with addToInv true, so the item moves
     * to the first free backpack slot. When the backpack is full the unequip returns with nothing
     * changed, yet the menu still closes here. Unlike btnEquip, this costs no energy.
     */
    public void btnUnequip() {
        EntityManager entityManager = gameScreen.getEntityManager();
        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(selectedSlot.entity, InventoryComp.class);

        if (inventoryComp == null) {
            System.err.println("(Inventory) Error! Inventory item does not have InventoryComp");
        } else {
            if (inventoryComp.isWeapon) {
                unequipWeapon(selectedSlot, true);
            } else if (inventoryComp.isArmor) {
                unequipArmor(selectedSlot, true);
            } else if (inventoryComp.isGlove) {
                unequipGlove(selectedSlot, true);
            } else if (inventoryComp.isBoot) {
                unequipBoot(selectedSlot, true);
            } else if (inventoryComp.isAbiliy) {
                unequipAbility(selectedSlot, true);
            } else {
                System.err.println("(Inventory) Error! Trying to equip inventory item, but isWeapon, Armor, Glove, and Ability are all false.");
                return;
            }

            deselectAll();
            hideItemMenu();
        }
    }

    /**
     * Swaps the item into (0,0); a weapon already there moves into the slot the new one came from,
     * because switchSlots exchanges contents. The player's CombatComp is then set for the new
     * weapon's kind and tier, the UI stats are recalculated, and the weapon button shows the
     * weapon's texture.
     */
    public void equipWeapon(InventorySlot invSlot) {
        EntityManager entityManager = gameScreen.getEntityManager();
        int playerEntity = gameScreen.getPlayerEntity();
        InventorySlot equipSlot = slots[0][0];

        // switch inventory slots
        switchSlots(invSlot, equipSlot);

        CombatComp playerCombat = (CombatComp) entityManager.getComponent(playerEntity, CombatComp.class);
        // Read after the swap, so equipSlot.entity is already the new weapon.
        NameComp nameComp = (NameComp) entityManager.getComponent(equipSlot.entity, NameComp.class);
        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(equipSlot.entity, InventoryComp.class);

        // update player combat comp
        if (inventoryComp.isRanged) {
            playerCombat.meleeForce = false;
            playerCombat.ranged = true;
            // The weapon tier picks the projectile: 8 and up gives particle_beam, 5 to 7 gives
            // em_beam, and below 5 gives bullet, so a tier-6 ranged weapon fires em_beam.
            int tier = Weapons.getWeaponTier(nameComp.name);
            if (tier >= 8) {
                playerCombat.projectileTexture = "particle_beam";
            } else if (tier >= 5) {
                playerCombat.projectileTexture = "em_beam";
            } else {
                playerCombat.projectileTexture = "bullet";
            }
        } else {
            if (inventoryComp.isMeleeForce) {
                playerCombat.meleeForce = true;
            } else {
                playerCombat.meleeForce = false;
            }
            playerCombat.ranged = false;

            // Melee weapons map tier the same way: 8 and up gives meleeTier 3, 5 to 7 gives 2, and
            // anything lower gives 1.
            int tier = Weapons.getWeaponTier(nameComp.name);
            if (tier >= 8) {
                playerCombat.meleeTier = 3;
            } else if (tier >= 5) {
                playerCombat.meleeTier = 2;
            } else {
                playerCombat.meleeTier = 1;
            }
        }

        userInterface.recalculateAll(playerCombat);

        // change button image
        RenderComp weaponRender = (RenderComp) entityManager.getComponent(equipSlot.entity, RenderComp.class);
        setButtonImage(userInterface.btnWeapon, weaponRender.texture);
    }

    /**
     * With addToInv true the weapon moves to the first free backpack slot, and nothing at all
     * happens when there is none; with false the slot is just cleared, which is how removeItem
     * discards it. In both cases the player goes back to bare fists: melee force, not ranged,
     * melee tier 1, and the fist texture on the weapon button.
     */
    public void unequipWeapon(InventorySlot invSlot, boolean addToInv) {
        EntityManager entityManager = gameScreen.getEntityManager();
        int playerEntity = gameScreen.getPlayerEntity();

        if (addToInv) {
            // put in first free inventory slot
            InventorySlot emptySlot = findEmptySlot();
            if (emptySlot == null) {
                System.err.println("(Inventory) No room to unequip");
                return;
            }

            switchSlots(invSlot, emptySlot);
        } else {
            // discard weapon
            clearSlot(invSlot);
        }

        // reset player combat comp
        CombatComp playerCombat = (CombatComp) entityManager.getComponent(playerEntity, CombatComp.class);
        playerCombat.meleeForce = true;
        playerCombat.ranged = false;
        playerCombat.meleeTier = 1;

        userInterface.recalculateAll(playerCombat);

        // change button image
        setButtonImage(userInterface.btnWeapon, userInterface.fistTexture);
    }

    /**
     * Swaps the armor into (0,1), recalculates the UI stats, and renames the player to player_
     * plus the armor's name, which also becomes the texture name. The texture comes from
     * findSubRegion on that name with 0, 0, 32, 32.
     */
    public void equipArmor(InventorySlot invSlot) {
        EntityManager entityManager = gameScreen.getEntityManager();
        int playerEntity = gameScreen.getPlayerEntity();
        InventorySlot equipSlot = slots[0][1];

        // switch inventory slots
        switchSlots(invSlot, equipSlot);

        CombatComp playerCombat = (CombatComp) entityManager.getComponent(playerEntity, CombatComp.class);
        NameComp nameComp = (NameComp) entityManager.getComponent(equipSlot.entity, NameComp.class);

        userInterface.recalculateAll(playerCombat);

        // change player texture
        NameComp playerName = (NameComp) entityManager.getComponent(playerEntity, NameComp.class);
        RenderComp playerRender = (RenderComp) entityManager.getComponent(playerEntity, RenderComp.class);
        playerName.name = "player_" + nameComp.name;
        playerRender.textureName = playerName.name;
        playerRender.texture = resourceManager.findSubRegion(playerName.name, 0, 0, 32, 32);
    }

    /**
     * Uses the same move-or-clear rule as unequipWeapon, then recalculates stats, sets the
     * absorption label from fullAbsorption, and returns the player's name and texture to
     * player_none.
     */
    public void unequipArmor(InventorySlot invSlot, boolean addToInv) {
        EntityManager entityManager = gameScreen.getEntityManager();
        int playerEntity = gameScreen.getPlayerEntity();

        if (addToInv) {
            // put in first free inventory slot
            InventorySlot emptySlot = findEmptySlot();
            if (emptySlot == null) {
                System.err.println("(Inventory) No room to unequip");
                return;
            }

            switchSlots(invSlot, emptySlot);
        } else {
            // discard armor
            clearSlot(invSlot);
        }

        // recalculate player combat stats
        CombatComp playerCombat = (CombatComp) entityManager.getComponent(playerEntity, CombatComp.class);

        userInterface.recalculateAll(playerCombat);
        userInterface.lblInfo_Absorption.setText(""+playerCombat.fullAbsorption);

        // change player texture
        NameComp playerName = (NameComp) entityManager.getComponent(playerEntity, NameComp.class);
        RenderComp playerRender = (RenderComp) entityManager.getComponent(playerEntity, RenderComp.class);
        playerName.name = "player_none";
        playerRender.textureName = "player_none";
        playerRender.texture = resourceManager.findSubRegion(playerName.name, 0, 0, 32, 32);
    }

    /**
     * Swaps the glove into (0,2) and copies its InventoryComp buff into the player's BuffComp
     * gloveBuff, replacing any glove buff already set.
     */
    public void equipGlove(InventorySlot invSlot) {
        InventorySlot equipSlot = slots[0][2];

        // switch inventory slots
        switchSlots(invSlot, equipSlot);

        BuffComp buffComp = (BuffComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
        InventoryComp inventoryComp = (InventoryComp) gameScreen.getEntityManager().getComponent(equipSlot.entity, InventoryComp.class);
        buffComp.gloveBuff = inventoryComp.buff;
    }

    /**
     * Moves or clears as for weapons, then clears gloveBuff; with a full backpack it returns
     * first, so the buff stays.
     */
    public void unequipGlove(InventorySlot invSlot, boolean addToInv) {
        if (addToInv) {
            // put in first free inventory slot
            InventorySlot emptySlot = findEmptySlot();
            if (emptySlot == null) {
                System.err.println("(Inventory) No room to unequip");
                return;
            }

            switchSlots(invSlot, emptySlot);
        } else {
            // discard glove
            clearSlot(invSlot);
        }

        BuffComp buffComp = (BuffComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
        buffComp.gloveBuff = null;
    }

    /**
     * Swaps the boot into (0,3) and copies its buff into bootBuff, replacing any earlier one.
     */
    public void equipBoot(InventorySlot invSlot) {
        InventorySlot equipSlot = slots[0][3];

        // switch inventory slots
        switchSlots(invSlot, equipSlot);

        BuffComp buffComp = (BuffComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
        InventoryComp inventoryComp = (InventoryComp) gameScreen.getEntityManager().getComponent(equipSlot.entity, InventoryComp.class);
        buffComp.bootBuff = inventoryComp.buff;
    }

    /**
     * Moves or clears as for weapons, then clears bootBuff; with a full backpack it returns first,
     * so the buff stays.
     */
    public void unequipBoot(InventorySlot invSlot, boolean addToInv) {
        if (addToInv) {
            // put in first free inventory slot
            InventorySlot emptySlot = findEmptySlot();
            if (emptySlot == null) {
                System.err.println("(Inventory) No room to unequip");
                return;
            }

            switchSlots(invSlot, emptySlot);
        } else {
            // discard boot
            clearSlot(invSlot);
        }

        BuffComp buffComp = (BuffComp) gameScreen.getEntityManager().getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
        buffComp.bootBuff = null;
    }

    /**
     * Takes the first free ability slot, columns 0 to 3 of row 1; the column number also indexes
     * userInterface.btnAbility. With all four taken it returns without moving anything. btnEquip
     * tells the two outcomes apart by whether selectedSlot is still occupied, since a swap with an
     * empty slot leaves the source at -1.
     */
    public void equipAbility(InventorySlot invSlot) {
        EntityManager entityManager = gameScreen.getEntityManager();
        int abilityNum;

        if (slots[1][0].entity == -1) {
            abilityNum = 0;
        } else if (slots[1][1].entity == -1) {
            abilityNum = 1;
        } else if (slots[1][2].entity == -1) {
            abilityNum = 2;
        } else if (slots[1][3].entity == -1) {
            abilityNum = 3;
        } else {
            // no room to equip more abilities!
            return;
        }

        InventorySlot equipSlot = slots[1][abilityNum];

        // switch inventory slots
        switchSlots(invSlot, equipSlot);

        NameComp nameComp = (NameComp) entityManager.getComponent(equipSlot.entity, NameComp.class);
        // The icon is the region named icon_ plus the ability's name, and the cooldown label
        // starts from the ability's current cooldown.
        setButtonImage(userInterface.btnAbility[abilityNum], resourceManager.findRegion("icon_" + nameComp.name));

        AbilityComp abilityComp = (AbilityComp) entityManager.getComponent(equipSlot.entity, AbilityComp.class);
        userInterface.updateAbilityCoolLabel(abilityNum, abilityComp.currCool);
    }

    /**
     * invSlot keeps its row and column through switchSlots, so invSlot.col is still the ability
     * number after the move; that ability button loses its icon and its cooldown label is set to
     * 0. With a full backpack the method returns first and the button is left as it was.
     */
    public void unequipAbility(InventorySlot invSlot, boolean addToInv) {
        if (addToInv) {
            // put in first free inventory slot
            InventorySlot emptySlot = findEmptySlot();
            if (emptySlot == null) {
                System.err.println("(Inventory) No room to unequip");
                return;
            }

            switchSlots(invSlot, emptySlot);
        } else {
            // discard ability
            clearSlot(invSlot);
        }

        setButtonImage(userInterface.btnAbility[invSlot.col], null);
        userInterface.updateAbilityCoolLabel(invSlot.col, 0);
    }

    /**
     * Exchanges what two slots show and hold: button image, entity id and quantity text. Row,
     * column, button and label objects stay with their positions, so a slot reference still names
     * the same place after a swap. Swapping with an empty slot moves the item and leaves the
     * source empty.
     */
    public void switchSlots(InventorySlot slot1, InventorySlot slot2) {
        Drawable tmpImage = slot1.button.getStyle().imageUp;
        int tmpEntity = slot1.entity;
        // The text is copied to a String first because Label.getText returns the label's own
        // StringBuilder, which the setText on slot1 below would overwrite.
        String tmpQuantity = slot1.lblQuantity.getText().toString();

        slot1.button.getStyle().imageUp = slot2.button.getStyle().imageUp;
        slot2.button.getStyle().imageUp = tmpImage;

        slot1.entity = slot2.entity;
        slot2.entity = tmpEntity;

        slot1.lblQuantity.setText(slot2.lblQuantity.getText());
        slot2.lblQuantity.setText(tmpQuantity);
    }

    /**
     * First free backpack slot in row-major order, or null when all 20 are taken; equipment rows
     * are never returned.
     */
    public InventorySlot findEmptySlot() {
        for (int r = 2; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity == -1) {
                    return slots[r][c];
                }
            }
        }
        return null;
    }

    /**
     * Hides the console label and the centre-camera button while the grid is open; hide brings
     * them back.
     */
    public void show() {
        inventoryTable.setVisible(true);
        userInterface.consoleLabel.setVisible(false);
        userInterface.btnCenterCamera.setVisible(false);
    }

    /**
     * In work mode this hands off to hideWork, which also ends work mode; otherwise it clears
     * checks and hides the grid, the item menu and the info popup. Both paths restore the console
     * label and call resumeCenterCamBtn.
     */
    public void hide() {
        if (workMode) {
            hideWork();
        } else {
            deselectAll();
            inventoryTable.setVisible(false);
            hideItemMenu();
        }

        userInterface.consoleLabel.setVisible(true);
        userInterface.resumeCenterCamBtn();
    }

    /**
     * Decides by the grid's visibility, so it also closes a grid opened with showWork, through
     * hide's work-mode branch.
     */
    public void toggle() {
        if (inventoryTable.isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public boolean isShowing() {
        return inventoryTable.isVisible();
    }

    /**
     * Also hides the info popup, which btnRead and btnInfo open on top of the menu.
     */
    public void hideItemMenu() {
        itemMenuTable.setVisible(false);
        tblItemInfo.setVisible(false);
    }

    /**
     * Searches all 28 slots, equipment rows included.
     */
    public boolean containsEntity(int entity) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity == entity) {
                    return true;
                }
            }
        }
        return false;
    }

    public InventorySlot findSlotForEntity(int entity) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity == entity) {
                    return slots[r][c];
                }
            }
        }
        return null;
    }

    /**
     * Sets the image of each slot holding the entity; nothing changes when no slot holds it.
     */
    public void setButtonImageForEntity(int entity, TextureRegion texture) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity == entity) {
                    setButtonImage(slots[r][c].button, texture);
                    break;
                }
            }
        }
    }

    /**
     * Writes into the button's own style copy made in the constructor; null leaves the button with
     * no image, as for an empty slot.
     */
    public void setButtonImage(ImageButton button, TextureRegion texture) {
        if (texture == null) {

            button.getStyle().imageUp = null;
        } else {

            button.getStyle().imageUp = new TextureRegionDrawable(texture);
        }
    }

    /**
     * Clears the checked state of all 28 buttons; workbench highlights live in the up drawable and
     * are cleared by deselectAllWork instead.
     */
    public void deselectAll() {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                slots[r][c].button.setChecked(false);
            }
        }
    }

    public void deselectAllOther(int row, int col) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (r != row || c != col)
                    slots[r][c].button.setChecked(false);
            }
        }
    }

    /**
     * Replaces each occupied slot's entity id through entIntMap, old id to new, so a map of 12 to
     * 3 turns a slot holding 12 into 3. An id missing from the map prints an error and stops the
     * loop, so slots already visited keep their new ids and later slots keep their old ones.
     */
    public void changeSlotEntities(ObjectMap<Integer, Integer> entIntMap) {
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                if (slots[r][c].entity > -1) {
                    int newVal = entIntMap.get(slots[r][c].entity, -1);
                    if (newVal == -1) {
                        System.err.println("(Inventory) Error! Cannot find new inv entity for # " + slots[r][c].entity);
                        return;
                    } else {
                        slots[r][c].entity = newVal;
                    }
                }
            }
        }
    }

    /**
     * Empties a slot in place: no image, no count, entity -1. The entity itself is not touched.
     */
    public void clearSlot(InventorySlot invSlot) {
        setButtonImage(invSlot.button, null);
        invSlot.lblQuantity.setText("");
        invSlot.entity = -1;
    }

    public int getThrowItem() {
        return throwItem;
    }

    /**
     * num is the ability column, 0 to 3, in row 1; the result is -1 when that slot is empty.
     */
    public int getAbilityEntity(int num) {
        return slots[1][num].entity;
    }

    /**
     * One cell of the grid. row and col are set once in the constructor and never swapped, while
     * entity, the button image and the label text move with switchSlots; entity is -1 when the
     * cell is empty. It is an inner class, so each instance belongs to an Inventory.
     */
    public class InventorySlot {
        public ImageButton button;
        public int col;
        public int entity;
        public Label lblQuantity;
        public int row;

        @Override
        public String toString() {
            return "(" + row + ", " + col + ")=" + entity;
        }
    }

    /**
     * Opens the same grid in work mode; unlike show, it leaves the centre-camera button alone.
     */
    public void showWork() {
        workMode = true;
        inventoryTable.setVisible(true);
        userInterface.consoleLabel.setVisible(false);
    }

    /**
     * Ends work mode, clears both the checked states and the workbench highlights, hides the grid
     * and the work menu, and shows the console label again.
     */
    public void hideWork() {
        workMode = false;
        deselectAll();
        deselectAllWork();
        inventoryTable.setVisible(false);
        hideItemMenuWork();
        userInterface.consoleLabel.setVisible(true);
    }

    public void hideItemMenuWork() {
        itemMenuTableWork.setVisible(false);
    }

    /**
     * Drops entries from the end first, so no deselectWork call has anything above its index to
     * shift.
     */
    public void deselectAllWork() {
        deselectWork(2);
        deselectWork(1);
        deselectWork(0);
    }

    /**
     * Restores the entry's plain background by row, then removes the entry and shifts later ones
     * down: dropping index 0 of [A,B,C] gives [B,C,null]. A null entry returns at once.
     */
    public void deselectWork(int num) {
        if (workSlots[num] == null)
            return;

        if (workSlots[num].row < 2) {
            workSlots[num].button.getStyle().up = equipDraw;
        } else {
            workSlots[num].button.getStyle().up = invDraw;
        }

        if (num == 0) {
            workSlots[0] = workSlots[1];
            workSlots[1] = workSlots[2];
            workSlots[2] = null;
        } else if (num == 1) {
            workSlots[1] = workSlots[2];
            workSlots[2] = null;
        } else {
            workSlots[2] = null;
        }
    }

    /**
     * Adds the backpack slot whose menu is open to the workbench picks and highlights it;
     * equipment rows are refused. With three already picked, the oldest is dropped and the new one
     * goes last, so [A,B,C] plus D gives [B,C,D].
     */
    public void btnSelect() {
        if (selectedSlot.row < 2) {
            System.out.println("Unequip to select item for workbench");
            deselectAll();
            hideItemMenuWork();
        } else {
            selectedSlot.button.getStyle().up = invWorkSelDraw;

            if (workSlots[0] == null) {
                workSlots[0] = selectedSlot;
            } else if (workSlots[1] == null) {
                workSlots[1] = selectedSlot;
            } else if (workSlots[2] == null) {
                workSlots[2] = selectedSlot;
            } else {
                // free up slot 1
                deselectWork(0);
                // add new item to end
                workSlots[2] = selectedSlot;
            }

            deselectAll();
            hideItemMenuWork();
        }
    }

    /**
     * The slot whose menu is open joins the selection if index 1 or 2 is free and it is not
     * selected already. At least two items are needed. Item combinations are tried before
     * material combinations.
     */
    public void btnConstruct() {
        // Comparisons are by reference against the slot objects, so a slot already picked is not
        // added a second time.
        if (workSlots[1] == null && workSlots[0] != selectedSlot) {
            workSlots[1] = selectedSlot;
        } else if (workSlots[2] == null && workSlots[0] != selectedSlot && workSlots[1] != selectedSlot) {
            workSlots[2] = selectedSlot;
        }

        if (workSlots[1] == null) {
            // still not at least 2 items?
            userInterface.setCustomMessage("Unable to construct - must select at least 2 items.", true);
            deselectAll();
            deselectAllWork();
            hideItemMenuWork();
        } else {
            // check possible item combinations
            if (!doItemCombination()) {
                // didn't have item combination, now check possible material combination
                if (!doMaterialCombination()) {
                    userInterface.setCustomMessage("Unable to construct - invalid items selected.", true);
                }
            }

            deselectAll();
            deselectAllWork();
            hideItemMenuWork();
        }
    }

    /* Item combinations merge two upgradable items of the same type into one upgraded item. */
    public boolean doItemCombination() {
        EntityManager entityManager = gameScreen.getEntityManager();

        // The three starting names differ from one another, so entries that are empty or not
        // upgradable never pair with each other; only upgradable items get their real names.
        String name0 = "_A_", name1 = "_B_", name2 = "_C_";
        NameComp[] nameComps = new NameComp[3];
        InventoryComp[] inventoryComps = new InventoryComp[3];
        if (workSlots[0] != null) {
            inventoryComps[0] = (InventoryComp) entityManager.getComponent(workSlots[0].entity, InventoryComp.class);
            if (inventoryComps[0].upgradable) {
                nameComps[0] = (NameComp) entityManager.getComponent(workSlots[0].entity, NameComp.class);
                name0 = nameComps[0].name;
            }
        }
        if (workSlots[1] != null) {
            inventoryComps[1] = (InventoryComp) entityManager.getComponent(workSlots[1].entity, InventoryComp.class);
            if (inventoryComps[1].upgradable) {
                nameComps[1] = (NameComp) entityManager.getComponent(workSlots[1].entity, NameComp.class);
                name1 = nameComps[1].name;
            }
        }
        if (workSlots[2] != null) {
            inventoryComps[2] = (InventoryComp) entityManager.getComponent(workSlots[2].entity, InventoryComp.class);
            if (inventoryComps[2].upgradable) {
                nameComps[2] = (NameComp) entityManager.getComponent(workSlots[2].entity, NameComp.class);
                name2 = nameComps[2].name;
            }
        }

        // check if 2 items are the same
        int i1, i2;
        // The first matching pair wins, tested in the order 0-1, 0-2, then 1-2.
        if (name0.equals(name1)) {
            i1 = 0;
            i2 = 1;
        } else if (name0.equals(name2)) {
            i1 = 0;
            i2 = 2;
        } else if (name1.equals(name2)) {
            i1 = 1;
            i2 = 2;
        } else {
            System.out.println("No item combo");
            return false;
        }

        // upgrade the one that is highest level
        int lower, higher;
        // The item with the higher upgrade is kept and raised by one, and a tie keeps the second
        // of the pair. With upgrades 1 and 3, the item at 3 goes to 4 and the other is removed and
        // killed.
        if (inventoryComps[i1].upgrade <= inventoryComps[i2].upgrade) {
            lower = i1;
            higher = i2;
        } else {
            lower = i2;
            higher = i1;
        }
        inventoryComps[higher].upgrade++;
        // The new display name comes from a NameComp made from the item's plain name, not from its
        // current display name, with " +" and the new upgrade added.
        NameComp tmpName = new NameComp(nameComps[higher].entity, nameComps[higher].name);
        tmpName.displayName += " +" + inventoryComps[higher].upgrade;
        nameComps[higher].displayName = tmpName.displayName;

        // remove the one that is NOT being upgraded
        removeItem(nameComps[lower].entity);
        entityManager.killEntity(nameComps[lower].entity);

        return true;
    }

    /* Material combinations are: 1 item + physical material + energy material (rangeds only) */
    public boolean doMaterialCombination() {
        EntityManager entityManager = gameScreen.getEntityManager();

        // get item to combine with (must be upgradable)
        InventorySlot itemSlot = findItemSlot();
        if (itemSlot == null) {
            userInterface.setCustomMessage("Unable to construct - no valid item selected.", true);
            return false;
        }

        // get physical materials to combine with
        InventorySlot physicalSlot = findPhysicalSlot();
        if (physicalSlot == null) {
            userInterface.setCustomMessage("Unable to construct - no physical material selected.", true);
            return false;
        }

        InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(itemSlot.entity, InventoryComp.class);
        InventorySlot energySlot = null;
        // if using ranged weapon, get energy materials to combine with
        if (inventoryComp.isRanged) {
            energySlot = findEnergySlot();
            if (energySlot == null) {
                userInterface.setCustomMessage("Unable to construct - no energy material selected for ranged weapon.", true);
                return false;
            }
        }

        NameComp itemName = (NameComp) entityManager.getComponent(itemSlot.entity, NameComp.class);
        NameComp physName = (NameComp) entityManager.getComponent(physicalSlot.entity, NameComp.class);
        NameComp energyName = null;
        if (energySlot != null) {
            energyName = (NameComp) entityManager.getComponent(energySlot.entity, NameComp.class);
        }

        // Validate physical material
        if (!validateMaterial(physName.name, itemName.name)) {
            userInterface.setCustomMessage("Unable to construct - incorrect physical material selected.", true);
            return false;
        }

        // validate energy material
        if (energySlot != null && !validateMaterial(energyName.name, itemName.name)) {
            userInterface.setCustomMessage("Unable to construct - incorrect energy material selected.", true);
            return false;
        }

        // The cost rises with the upgrade: one of each material at upgrade 0, three at upgrade 2,
        // and the same count is taken from both stacks.
        int numMats = inventoryComp.upgrade + 1;
        InventoryComp physInv = (InventoryComp) entityManager.getComponent(physicalSlot.entity, InventoryComp.class);
        InventoryComp energyInv = null;
        if (energySlot != null) {
            energyInv = (InventoryComp) entityManager.getComponent(energySlot.entity, InventoryComp.class);
        }
        // Every check runs before anything changes, so a failure leaves the item and the materials
        // as they were.
        if (physInv.numStack < numMats) {
            userInterface.setCustomMessage("Unable to construct - not enough physical materials.", true);
            return false;
        } else if (energyInv != null && energyInv.numStack < numMats) {
            userInterface.setCustomMessage("Unable to construct - not enough energy materials.", true);
            return false;
        }

        // update item
        inventoryComp.upgrade++;
        NameComp tmpName = new NameComp(itemName.entity, itemName.name);
        tmpName.displayName += " +" + inventoryComp.upgrade;
        itemName.displayName = tmpName.displayName;

        // remove used materials
        physInv.numStack -= numMats;
        if (physInv.numStack <= 0) {
            removeItem(physInv.entity);
            entityManager.killEntity(physInv.entity);
        } else {
            physicalSlot.lblQuantity.setText("" + physInv.numStack);
        }
        if (energyInv != null) {
            energyInv.numStack -= numMats;
            if (energyInv.numStack <= 0) {
                removeItem(energyInv.entity);
                entityManager.killEntity(energyInv.entity);
            } else {
                energySlot.lblQuantity.setText("" + energyInv.numStack);
            }
        }

        return true;
    }

    /**
     * Returns the first picked entry whose InventoryComp is upgradable, or null.
     */
    public InventorySlot findItemSlot() {
        EntityManager entityManager = gameScreen.getEntityManager();
        for (int i = 0; i < 3; i++) {
            if (workSlots[i] != null) {
                InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(workSlots[i].entity, InventoryComp.class);
                if (inventoryComp.upgradable) {
                    return workSlots[i];
                }
            }
        }
        return null;
    }

    /**
     * The three physical build materials; the other three, in findEnergySlot, are the energy ones.
     * Together they are the six names for which createItemMenuWork offers Charge.
     */
    public InventorySlot findPhysicalSlot() {
        EntityManager entityManager = gameScreen.getEntityManager();
        for (int i = 0; i < 3; i++) {
            if (workSlots[i] != null) {
                NameComp nameComp = (NameComp) entityManager.getComponent(workSlots[i].entity, NameComp.class);
                if (nameComp.name.equals("steel_sheets")
                        || nameComp.name.equals("radiation_absorber")
                        || nameComp.name.equals("subatomic_bonding")) {
                    return workSlots[i];
                }
            }
        }
        return null;
    }

    public InventorySlot findEnergySlot() {
        EntityManager entityManager = gameScreen.getEntityManager();
        for (int i = 0; i < 3; i++) {
            if (workSlots[i] != null) {
                NameComp nameComp = (NameComp) entityManager.getComponent(workSlots[i].entity, NameComp.class);
                if (nameComp.name.equals("spare_parts")
                        || nameComp.name.equals("EM_receptor")
                        || nameComp.name.equals("quantum_tunneler")) {
                    return workSlots[i];
                }
            }
        }
        return null;
    }

    /**
     * Breaks an upgradable backpack item into build materials: always one physical stack, plus an
     * energy stack for ranged items. The item is taken out of its slot first, which frees room for
     * the new stacks. Equipment rows and items that are not upgradable are refused and the menu is
     * closed.
     */
    public void btnDeconstruct() {
        if (selectedSlot.row < 2) {
            System.out.println("Unequip before deconstructing");
            deselectAll();
            hideItemMenuWork();
        } else {
            EntityManager entityManager = gameScreen.getEntityManager();
            InventoryComp inventoryComp = (InventoryComp) entityManager.getComponent(selectedSlot.entity, InventoryComp.class);
            if (!inventoryComp.upgradable) {
                System.out.println("Item not deconstructable");
                deselectAll();
                hideItemMenuWork();
            } else {
                // remove item from inv
                int deconstructed = selectedSlot.entity;
                removeItem(selectedSlot.entity);

                NameComp nameComp = (NameComp) entityManager.getComponent(deconstructed, NameComp.class);

                // Add material
                int numMats = Math.max(inventoryComp.upgrade - 1, 1);
                String matName;
                // physical
                if (nameComp.name.equals("cracked_baton")
                        || nameComp.name.equals("bent_knife")
                        || nameComp.name.equals("rusty_pistol")
                        || validateMaterial("steel_sheets", nameComp.name)) {
                    matName = "steel_sheets";
                } else if (validateMaterial("radiation_absorber", nameComp.name)) {
                    matName = "radiation_absorber";
                } else if (validateMaterial("subatomic_bonding", nameComp.name)) {
                    matName = "subatomic_bonding";
                } else {
                    System.err.println("Error - no physical material found for deconstruction of " + nameComp.name);
                    return;
                }
                // The material is created at 0, 0 and merged onto any matching backpack stack; if
                // no slot is free it is dropped at the player's tile with doRemove false, since it
                // never had a slot.
                int physMat = EntityTemplates.createBuildMaterial(
                        entityManager,
                        0,
                        0,
                        matName,
                        numMats,
                        resourceManager
                );
                InventoryComp physInvComp = (InventoryComp) entityManager.getComponent(physMat, InventoryComp.class);
                boolean added = addStackedItem(physMat, physInvComp);
                if (!added)
                    dropItem(physMat, false);

                // energy
                if (inventoryComp.isRanged) {
                    // The energy material is chosen the same way, with rusty_pistol mapped
                    // straight to spare_parts.
                    if (nameComp.name.equals("rusty_pistol")
                            || validateMaterial("spare_parts", nameComp.name)) {
                        matName = "spare_parts";
                    } else if (validateMaterial("EM_receptor", nameComp.name)) {
                        matName = "EM_receptor";
                    } else if (validateMaterial("quantum_tunneler", nameComp.name)) {
                        matName = "quantum_tunneler";
                    } else {
                        System.err.println("Error - no energy material found for deconstruction of " + nameComp.name);
                        return;
                    }
                    int energyMat = EntityTemplates.createBuildMaterial(
                            entityManager,
                            0,
                            0,
                            matName,
                            numMats,
                            resourceManager
                    );
                    InventoryComp energyInvComp = (InventoryComp) entityManager.getComponent(energyMat, InventoryComp.class);
                    added = addStackedItem(energyMat, energyInvComp);
                    if (!added)
                        dropItem(energyMat, false);
                }

                deselectAll();
                hideItemMenuWork();
            }
        }
    }

    /**
     * Looks the material up in Constants.validUpgradeItemsByMaterial and tests the item name with
     * contains(..., false), which compares with equals rather than identity.
     */
    public boolean validateMaterial(String materialName, String itemName) {
        return Constants.validUpgradeItemsByMaterial.get(materialName).contains(itemName, false);
    }

    /**
     * Adds the slot whose menu is open to the picks, then needs exactly two entries, one physical
     * and one energy build material of the same tier. steel_sheets and spare_parts are tier 0,
     * radiation_absorber and EM_receptor tier 1, subatomic_bonding and quantum_tunneler tier 2.
     * Each refusal shows a message and clears the picks.
     */
    public void btnCharge() {
        if (workSlots[0] == null) {
            workSlots[0] = selectedSlot;
        } else if (workSlots[1] == null) {
            workSlots[1] = selectedSlot;
        } else if (workSlots[2] == null) {
            workSlots[2] = selectedSlot;
        }

        // Exactly two entries means index 1 is filled and index 2 is empty; one entry or three
        // both fail.
        if (workSlots[1] == null || workSlots[2] != null) {
            // need exactly two spots to charge with
            userInterface.setCustomMessage("Unable to charge MTD - must select exactly 2 build materials to charge the mind transfer device.", true);
            deselectAll();
            deselectAllWork();
            hideItemMenuWork();
        } else {
            // must be same tier and one physical and one energy
            EntityManager entityManager = gameScreen.getEntityManager();
            // Only entries 0 and 1 are read, and the check above ensures both are set.
            NameComp nameComp1 = (NameComp) entityManager.getComponent(workSlots[0].entity, NameComp.class);
            NameComp nameComp2 = (NameComp) entityManager.getComponent(workSlots[1].entity, NameComp.class);
            int slot1Tier, slot2Tier;
            boolean slot1Physical, slot2Physical;

            if (nameComp1.name.equals("steel_sheets")) {
                slot1Tier = 0;
                slot1Physical = true;
            } else if (nameComp1.name.equals("spare_parts")) {
                slot1Tier = 0;
                slot1Physical = false;
            } else if (nameComp1.name.equals("radiation_absorber")) {
                slot1Tier = 1;
                slot1Physical = true;
            } else if (nameComp1.name.equals("EM_receptor")) {
                slot1Tier = 1;
                slot1Physical = false;
            } else if (nameComp1.name.equals("subatomic_bonding")) {
                slot1Tier = 2;
                slot1Physical = true;
            } else if (nameComp1.name.equals("quantum_tunneler")) {
                slot1Tier = 2;
                slot1Physical = false;
            } else {
                userInterface.setCustomMessage("Unable to charge MTD - selected items must be build materials.", true);
                deselectAll();
                deselectAllWork();
                hideItemMenuWork();
                return;
            }

            if (nameComp2.name.equals("steel_sheets")) {
                slot2Tier = 0;
                slot2Physical = true;
            } else if (nameComp2.name.equals("spare_parts")) {
                slot2Tier = 0;
                slot2Physical = false;
            } else if (nameComp2.name.equals("radiation_absorber")) {
                slot2Tier = 1;
                slot2Physical = true;
            } else if (nameComp2.name.equals("EM_receptor")) {
                slot2Tier = 1;
                slot2Physical = false;
            } else if (nameComp2.name.equals("subatomic_bonding")) {
                slot2Tier = 2;
                slot2Physical = true;
            } else if (nameComp2.name.equals("quantum_tunneler")) {
                slot2Tier = 2;
                slot2Physical = false;
            } else {
                userInterface.setCustomMessage("Unable to charge MTD - selected items must be build materials.", true);
                deselectAll();
                deselectAllWork();
                hideItemMenuWork();
                return;
            }

            // Tier is checked before kind, so two materials of different tiers always get the
            // compatibility message.
            if (slot1Tier != slot2Tier) {
                userInterface.setCustomMessage("Unable to charge MTD - selected materials not compatible.", true);
                deselectAll();
                deselectAllWork();
                hideItemMenuWork();
            } else {
                if (slot1Physical == slot2Physical) {
                    userInterface.setCustomMessage("Unable to charge MTD - one physical and one energy material required.", true);
                    deselectAll();
                    deselectAllWork();
                    hideItemMenuWork();
                } else {
                    MindTransferDevice mindTransferDevice = gameScreen.getMindTransferDevice();

                    if (mindTransferDevice == null) {
                        System.err.println("[Inventory] Mind Transfer Device not found - should never get here!!!");
                    }
                    // A tierCharges value of -1 means the tier is used up and 10 means it is full;
                    // any other value takes one more charge.
                    if (mindTransferDevice.tierCharges[slot1Tier] == -1) {
                        userInterface.setCustomMessage("Unable to charge MTD - already depleted its capability at this tier.", true);
                        deselectAll();
                        deselectAllWork();
                        hideItemMenuWork();
                    } else if (mindTransferDevice.tierCharges[slot1Tier] == 10) {
                        userInterface.setCustomMessage("Unable to charge MTD - already fully charged at this tier.", true);
                        deselectAll();
                        deselectAllWork();
                        hideItemMenuWork();
                    } else {
                        // The message counts tiers from 1: charging index 0 from 4 reports tier 1
                        // at 5/10.
                        mindTransferDevice.tierCharges[slot1Tier]++;
                        userInterface.setCustomMessage("Successfully charged MTD tier " + (slot1Tier + 1) + " to " + mindTransferDevice.tierCharges[slot1Tier] + "/10", true);
                        userInterface.updateRespawnsLabel(mindTransferDevice);

                        InventoryComp inventoryComp1 = (InventoryComp) entityManager.getComponent(workSlots[0].entity, InventoryComp.class);
                        InventoryComp inventoryComp2 = (InventoryComp) entityManager.getComponent(workSlots[1].entity, InventoryComp.class);

                        // One unit is taken from each material; a stack that reaches zero leaves
                        // its slot and is killed.
                        inventoryComp1.numStack--;
                        if (inventoryComp1.numStack <= 0) {
                            removeItem(inventoryComp1.entity);
                            entityManager.killEntity(inventoryComp1.entity);
                        } else {
                            workSlots[0].lblQuantity.setText("" + inventoryComp1.numStack);
                        }

                        inventoryComp2.numStack--;
                        if (inventoryComp2.numStack <= 0) {
                            removeItem(inventoryComp2.entity);
                            entityManager.killEntity(inventoryComp2.entity);
                        } else {
                            workSlots[1].lblQuantity.setText("" + inventoryComp2.numStack);
                        }

                        deselectAll();
                        deselectAllWork();
                        hideItemMenuWork();
                    }
                }
            }
        }
    }

    /**
     * Takes the first backpack keycard whose level matches levelNum out of its slot and returns
     * true, or returns false with nothing changed when none matches. Equipment rows are not
     * searched, and the card is removed from its slot without being killed.
     */
    public boolean useKeyCard(int levelNum) {
        // look for keycard in inventory
        for (int r = 2; r < 7; r++) {
            for (int c = 0; c < 4; c++) {
                // entity >= 0 skips empty slots before the component lookup.
                if (slots[r][c].entity >= 0) {
                    KeyCardComp keyCardComp = (KeyCardComp) gameScreen.getEntityManager().getComponent(slots[r][c].entity, KeyCardComp.class);
                    if (keyCardComp != null) {
                        if (keyCardComp.level == levelNum) {
                            removeItem(slots[r][c].entity);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
