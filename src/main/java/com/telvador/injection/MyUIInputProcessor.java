/*
 * Receives change events from the in-game interface buttons and dispatches on each actor's name,
 * either setting a static flag such as waitClicked or weaponClicked for other code to read, or
 * calling into the user interface, inventory, ability or pickup systems. Every event is ignored
 * while MyInputProcessor.blocked is set, the same flag that suppresses map taps. Some names match
 * exactly and others by prefix with an index parsed from the rest, so button names set elsewhere
 * must follow these formats.
 */
package com.telvador.injection;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.AIControllers.HumanActionCreator;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.systems.AbilitySystem;
import com.telvador.injection.systems.ActiveItems;
import com.telvador.injection.systems.PickupAction;

public class MyUIInputProcessor extends ChangeListener {
    /**
     * Shared through static fields; btnWait and btnWeapon set waitClicked and weaponClicked to
     * true and this class never clears them.
     */
    public static boolean waitClicked = false;
    public static boolean grabClicked = false;
    public static boolean weaponClicked = false;

    public static boolean rewireClicked = false;
    public static AbilityComp rewireAbility = null;
    public static int rewireSlot = -1;

    public static boolean momentumClicked = false;
    public static AbilityComp momentumAbility = null;
    public static int momentumSlot = -1;

    public static boolean wormholeClicked = false;
    public static AbilityComp wormholeAbility = null;
    public static int wormholeSlot = -1;


    /**
     * Every handler reaches the user interface, entity manager, level manager and player entity
     * through this screen.
     */
    private GameScreen gameScreen;

    public MyUIInputProcessor(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Unnamed actors are skipped, since the equals calls below dereference the name.
        if (!MyInputProcessor.blocked && actor.getName() != null) {
            if (actor.getName().equals("wait")) { // Waiting
                btnWait();
            }
            else if (actor.getName().equals("bag")) { // Bag
                btnBag();
            }
            else if (actor.getName().equals("grab")) { // Grab
                btnGrab();
            }
            else if (actor.getName().equals("target")) { // Target
                // Passes the button's checked state, so toggling it on and off reaches findTarget
                // with true and then false.
                btnTarget(((Button)actor).isChecked());
            }
            else if (actor.getName().equals("weapon")) { // Shoot
                btnWeapon();
            }
            else if (actor.getName().startsWith("ability")) {
                // Names follow ability_N: "ability_2" splits into "ability" and "2", giving slot
                // 2; a name lacking the underscore and number would throw.
                String[] pieces = actor.getName().split("_");
                int num = Integer.parseInt(pieces[1]);
                AbilitySystem.useAbility(gameScreen, num);
            }
            else if (actor.getName().equals("detonate")) { // Remote/Atomic Mine Detonation
                btnDetonate();
            }
            else if (actor.getName().equals("player_level")) {
                // Toggles the stats table according to its current visibility.
                if (gameScreen.getUserInterface().tblPlayerStats.isVisible()) {
                    gameScreen.getUserInterface().hidePlayerStats();
                }
                else {
                    gameScreen.getUserInterface().showPlayerStats();
                }
            }
            else if (actor.getName().equals("increase_health")) {
                gameScreen.getUserInterface().btnIncreaseHealth();
            }
            else if (actor.getName().equals("increase_cognition")) {
                gameScreen.getUserInterface().btnIncreaseCognition();
            }
            else if (actor.getName().equals("increase_force")) {
                gameScreen.getUserInterface().btnIncreaseForce();
            }
            else if (actor.getName().equals("increase_precision")) {
                gameScreen.getUserInterface().btnIncreasePrecision();
            }
            else if (actor.getName().equals("increase_rigidity")) {
                gameScreen.getUserInterface().btnIncreaseRigidity();
            }
            else if (actor.getName().equals("increase_dodge")) {
                gameScreen.getUserInterface().btnIncreaseDodge();
            }
            else if (actor.getName().startsWith("inventory")) {
                // Names follow inventory_row_col: checking "inventory_1_3" opens row 1, column 3,
                // while unchecking the same button closes the item menu instead.
                if (((Button)actor).isChecked()) {
                    String[] pieces = actor.getName().split("_");
                    int row = Integer.parseInt(pieces[1]);
                    int col = Integer.parseInt(pieces[2]);
                    gameScreen.getUserInterface().inventory.clickButton(row, col);
                }
                else {
                    gameScreen.getUserInterface().inventory.hideItemMenu();
                }
            }
            else if (actor.getName().equals("Equip")) {
                // Item menu actions use capitalized names and are forwarded to the inventory with
                // no arguments.
                gameScreen.getUserInterface().inventory.btnEquip();
            }
            else if (actor.getName().equals("Unequip")) {
                gameScreen.getUserInterface().inventory.btnUnequip();
            }
            else if (actor.getName().equals("Use")) {
                gameScreen.getUserInterface().inventory.btnUse();
            }
            else if (actor.getName().equals("Read")) {
                gameScreen.getUserInterface().inventory.btnRead();
            }
            else if (actor.getName().equals("Collect")) {
                gameScreen.getUserInterface().inventory.btnCollect();
            }
            else if (actor.getName().equals("Throw")) {
                gameScreen.getUserInterface().inventory.btnThrow();
            }
            else if (actor.getName().equals("Drop")) {
                gameScreen.getUserInterface().inventory.btnDrop();
            }
            else if (actor.getName().equals("Info")) {
                gameScreen.getUserInterface().inventory.btnInfo();
            }
            else if (actor.getName().equals("select")) {
                gameScreen.getUserInterface().inventory.btnSelect();
            }
            else if (actor.getName().equals("construct")) {
                gameScreen.getUserInterface().inventory.btnConstruct();
            }
            else if (actor.getName().equals("deconstruct")) {
                gameScreen.getUserInterface().inventory.btnDeconstruct();
            }
            else if (actor.getName().equals("charge")) {
                gameScreen.getUserInterface().inventory.btnCharge();
            }
            else if (actor.getName().startsWith("btnAbilityChipMod_mainframe")) {
                // Only the last character is parsed, so indices are single digits 0 to 9:
                // "btnAbilityChipMod_mainframe3" gives 3. The click counts only while that array
                // entry is checked, so unchecking does nothing.
                int num = Integer.parseInt("" + actor.getName().charAt(actor.getName().length() - 1));
                if (gameScreen.getUserInterface().btnAbilityChipMod_mainframe[num].isChecked()) {
                    gameScreen.getUserInterface().mainframeAbilityModClick(num);
                }
            }
            else if (actor.getName().startsWith("btnAbilityChipMod_player")) {
                int num = Integer.parseInt("" + actor.getName().charAt(actor.getName().length() - 1));
                if (gameScreen.getUserInterface().btnAbilityChipMod_player[num].isChecked()) {
                    gameScreen.getUserInterface().playerAbilityModClick(num);
                }
            }
            else if (actor.getName().startsWith("btnFreeItem")) {
                // Same last-digit rule, but free item clicks pass on whether or not the button is
                // checked.
                int num = Integer.parseInt("" + actor.getName().charAt(actor.getName().length() - 1));
                gameScreen.getUserInterface().freeItemClick(num);
            }
            else if (actor.getName().startsWith("btnRespec")) {
                // Prefix match with no index, so any name starting btnRespec or btnMTDCharge
                // triggers these.
                gameScreen.getUserInterface().respecClick();
            }
            else if (actor.getName().startsWith("btnMTDCharge")) {
                gameScreen.getUserInterface().mtdChargeClick();
            }
            else if (actor.getName().equals("btnSettings")) {
                if (gameScreen.getUserInterface().settings.isShowing)
                    gameScreen.getUserInterface().settings.hide();
                else
                    gameScreen.getUserInterface().settings.show();
            }
            else if (actor.getName().equals("center_camera")) {
                gameScreen.getUserInterface().hideCenterCamBtn();
                // Hides the button first, then recenters; a later drag can show it again.
                gameScreen.setCameraPositionToPlayer();
            }
            else {
                // Unmatched names are only logged, so each new button needs its own branch here.
                System.out.println("Unimplemented button handler for button '" + actor.getName() + "'");
            }

        }
    }

    public void btnWait() {
        // Only raises the flag; whatever reads waitClicked carries out the wait.
        waitClicked = true;
    }

    public void btnBag() {
        gameScreen.getUserInterface().inventory.toggle();
    }

    public void btnGrab() {
        PickupAction.pickup(gameScreen);
    }

    public void btnTarget(boolean checked) {
        // Call findTarget with checked flag
        HumanActionCreator.findTarget(gameScreen.getEntityManager(), gameScreen.getLevelManager(),
                gameScreen.getPlayerEntity(), checked);
    }

    public void btnWeapon() {
        weaponClicked = true;
    }

    public void btnDetonate() {
        EntityManager entityManager = gameScreen.getEntityManager();

        // Explode every active remote or atomic mine
        Array<ActiveItemComp> activeItemComps = entityManager.getAllComponentsOfType(ActiveItemComp.class);
        // One pass explodes every active item whose name contains "remote" or "atomic", passing
        // the current level number and resource manager; each such entity must carry a NameComp,
        // since its name is read directly.
        for (ActiveItemComp activeItemComp : activeItemComps) {
            NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
            if (nameComp.name.contains("remote") || nameComp.name.contains("atomic")) {
                ActiveItems.explodeMine(gameScreen, entityManager, activeItemComp.entity,
                        gameScreen.getLevelManager().getLevelNum(), gameScreen.game.resourceManager);
            }
        }

        // Hidden after the loop even when no matching mine was found.
        gameScreen.getUserInterface().btnDetonate.setVisible(false);
    }
}
