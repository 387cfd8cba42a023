/*
 * Turns the player's pending input into one ActionResult per call to createAction. Input arrives
 * through static flags and touch coordinates set on MyInputProcessor and MyUIInputProcessor.
 * createAction reads them in a fixed order: cancelling a multi-step move, continuing a stored goal
 * entity, continuing a stored path, a tile touch, then the wait, grab, weapon, rewire, momentum
 * and wormhole buttons. It clears each flag as it consumes it. A tile touch becomes a self-click
 * (stairs, workbench, mainframe, safes, teleporter), an attack, keycard or eyeball use, an A* path
 * or a single step. The static targetX/targetY pair is shared state: findTarget, or a touch made
 * while btnTarget is checked, fills it, and the weapon and ability branches read it.
 */
package com.telvador.injection.AIControllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameManagement;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.MindTransferDevice;
import com.telvador.injection.MyInputProcessor;
import com.telvador.injection.MyUIInputProcessor;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.GoalComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.QuestComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.pathfind.AStar;
import com.telvador.injection.systems.AbilitySystem;
import com.telvador.injection.systems.ActionResult;
import com.telvador.injection.systems.ActionSystem;
import com.telvador.injection.systems.LevelSetupSystem;
import com.telvador.injection.systems.RenderSystem;
import com.telvador.injection.systems.TurnSystem;

/**
 * Generates actions for the player from user input
 *
 */
public class HumanActionCreator extends ActionCreator {

    /**
     * Tile chosen for targeted actions, where a targetX of -1 means no target is set. It is filled
     * by findTarget or by a touch while btnTarget is checked, and cleared by findTarget with
     * checked false. The weapon, rewire, momentum and wormhole branches test targetX == -1 to
     * decide between switching targeting on and acting on the stored tile.
     */
    public static int targetX = -1;
    public static int targetY = -1;

    /**
     * The next tile touch resets it to false and throws the inventory's current throw item at the
     * touched tile.
     */
    public static boolean throwing = false; // Flag to indicate the player wants to throw an item

    /**
     * Guards every ActionSystem.clearEnemyPaths call made just before a move, throw or goal step
     * in this class.
     */
    private static boolean doClearPaths = false;


    /**
     * Returns null only when the entity has no GoalComp; every other path returns an ActionResult.
     * At most one input is consumed per call because the branches form one if/else chain. For
     * example, a pending waitClicked is left untouched while a stored path is still being
     * followed. The entity's TileComp is read without a null check, so it must exist.
     */
    public static ActionResult createAction(GameScreen gameScreen, int entity) {

        final EntityManager entityManager = gameScreen.getEntityManager();
        final LevelManager levelManager = gameScreen.getLevelManager();
        final ResourceManager resourceManager = gameScreen.game.resourceManager;
        final UserInterface userInterface = gameScreen.getUserInterface();

        // Default energy values
        int moveEnergy = 100;
        int attackEnergy = 100;

        // Energy costs depend on the entity's turn component
        TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
        if (turnComp != null) {
            moveEnergy = ActionCreator.getMoveEnergy(entity, entityManager,turnComp);
            attackEnergy = ActionCreator.getAttackEnergy(entity, entityManager,turnComp);
        }

        // PathComp is optional. Without it, door and scanner touches compute no path, and a plain
        // tile touch falls through to the one-step directional walk at the end of the touch
        // branch.
        PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
        TileComp tileComp = entityManager.getComponent(entity, TileComp.class);
        GoalComp goalComp = entityManager.getComponent(entity, GoalComp.class);

        // Both the goal branch and the touched-entity branch write goalEntity, so the player
        // entity cannot be driven without this component.
        if (goalComp == null) {
            System.err.println("[HumanActionCreator] Error! Need goalComp for human input");
            return null;
        }

        // A touch made while a goal or a stored path exists acts as a cancel rather than a new
        // destination. killActions ends the multi-step move, and the touched coordinates are not
        // used in this call.
        if (MyInputProcessor.touched && (goalComp.goalEntity > -1 || (pathComp != null && pathComp.path.size > 0))) {
            // Cancel long moves
            System.out.println("[HumanActionCreator] CANCEL MOVE");
            ActionSystem.killActions(entity, entityManager);
            return new ActionResult(false);
        } else{
            // Stop long moves while in enemy vision
            if (isInEnemyVision(entity, entityManager, levelManager, tileComp.x, tileComp.y)) {
                goalComp.goalEntity = -1;
                if (pathComp != null) pathComp.path.clear();
            }
        }

        // Reset on every call that gets this far. Only the self-click branch and the wait button
        // set it back to true during this call.
        TurnSystem.playerWaited = false;

        // Process goal entity action
        if (goalComp.goalEntity > -1) {
            return getGoalAction(entity, entityManager, levelManager, tileComp, goalComp, moveEnergy, attackEnergy);
        }

        // Continue along the current path
        else if (pathComp != null && pathComp.path.size > 0) {
            // The path stores flat tile indices. Popping the head makes the stored path one tile
            // shorter per call, and the index is converted back to x/y using the level width.
            Integer nextInd = pathComp.path.removeIndex(0);
            int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
            int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

            if (doClearPaths)
                ActionSystem.clearEnemyPaths(entity, entityManager);

            return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
        }

        else if (MyInputProcessor.touched) {
            // Cleared first so the same touch is not handled again on the next call.
            MyInputProcessor.touched = false;

            int clickX = MyInputProcessor.touchTileX;
            int clickY = MyInputProcessor.touchTileY;

            // Find target button
            if (userInterface.btnTarget.isChecked()) {
                targetX = clickX;
                targetY = clickY;
            }

            // Throwing an item
            else if (throwing) {
                // The flag is cleared before the action is built, so one throw request yields
                // exactly one throw. The throw is charged moveEnergy.
                throwing = false;
                int throwItem = userInterface.inventory.getThrowItem();
                userInterface.killTutorial();

                if (doClearPaths)
                   ActionSystem.clearEnemyPaths(entity, entityManager);

                return ActionCreator.generateThrowAction(entity, entityManager, tileComp, clickX, clickY, moveEnergy, throwItem, userInterface, resourceManager);
            }

            else {
                // entityAt matches only entities that have both TileComp and CombatComp, so a tile
                // holding just items reads as empty here.
                int entityAtTile = entityAt(entityManager, clickX, clickY);
                if (entityAtTile == entity) {
                    // Touching one's own tile counts as a wait for TurnSystem, even when
                    // selfClickAction then changes level or opens a menu instead.
                    TurnSystem.playerWaited = true;
                    return selfClickAction(gameScreen, entity, clickX, clickY, moveEnergy);
                }

                else if (entityAtTile > -1) {
                    // A ranged player fires at the touched entity at once. Otherwise that entity
                    // becomes the goal, and getGoalAction attacks it if adjacent or steps toward
                    // it. Later calls continue through the goal branch above until it is reached.
                    CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
                    if (combatComp != null && combatComp.ranged)
                        return ActionCreator.generateRangedAction(entity, entityManager, levelManager, tileComp, clickX, clickY, entityAtTile, attackEnergy, resourceManager, combatComp.projectileTexture);
                    else {
                        goalComp.goalEntity = entityAtTile;
                        return getGoalAction(entity, entityManager, levelManager, tileComp, goalComp, moveEnergy, attackEnergy);
                    }
                }

                // iris scanning
                else if (levelManager.clickedIrisScanner(clickX, clickY)) {

                    // Adjacent to scanner
                    if (Math.abs(tileComp.x - clickX) <= 1 && Math.abs(tileComp.y - clickY) <= 1) {
                        // Check if eyeball
                        NameComp eyeballNameComp = hasEyeball(entityManager);
                        // Reached only when the player is within one tile of the scanner on both
                        // axes, diagonals included (player (4,4), scanner (5,5) qualifies), and
                        // hasEyeball found a carried eyeball. Appending "_used" to its name stops
                        // hasEyeball from matching it again. The scanner coordinates become -1,-1
                        // and its tile becomes floor, and resetExperimentEntity points every
                        // experiment entity at the player.
                        if (eyeballNameComp != null) {
                            eyeballNameComp.name += "_used";
                            levelManager.setIrisScanner(new int[]{-1,-1});
                            levelManager.getGrid()[clickY][clickX] = LevelTile.FLOOR;
                            userInterface.addConsoleMsg("You use the eyeball on the iris scanner.");
                            gameScreen.playSound("unlock");
                            resetExperimentEntity(entityManager, entity);
                        }

                        // An adjacent touch on the scanner never moves the player, whether or not
                        // an eyeball was carried.
                        return new ActionResult(false);
                    }

                    // Not adjacent to scanner
                    else if (pathComp != null) {
                        // The scanner tile reads DOOR_CLOSED only during the A* call, so the
                        // search can end on it, and is set to WALL straight afterwards. Setting
                        // WALL before getPath would leave the destination blocked for the search.
                        levelManager.getGrid()[clickY][clickX] = LevelTile.DOOR_CLOSED;
                        pathComp.path = AStar.getPath(levelManager.getGrid(), entityManager, -1, tileComp.x, tileComp.y, clickX, clickY, 5);
                        levelManager.getGrid()[clickY][clickX] = LevelTile.WALL;

                        // The final element is the scanner tile itself and is dropped so the
                        // player stops next to it. The head becomes this call's step and the rest
                        // stays in pathComp for the continue-path branch. For example, [a, b,
                        // scanner] becomes [a, b], the player steps to a, and [b] is kept.
                        if (pathComp.path.size > 1) { // size == 1 means path contains itself
                            // Remove last, unnecessary square
                            pathComp.path.removeIndex(pathComp.path.size-1);

                            Integer nextInd = pathComp.path.removeIndex(0);
                            int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
                            int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

                            if (doClearPaths)
                                ActionSystem.clearEnemyPaths(entity, entityManager);

                            return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
                        }
                        else {
                            if (pathComp.path.size == 1)
                                System.err.println("Error - clicked on locked door, but not next to it, but path size still == 1 ???");

                            // With no usable path, no move is generated and the stored path holds
                            // whatever getPath returned.
                            return new ActionResult(false);
                        }
                    }
                }

                // Locked door
                else if (levelManager.clickedLockedDoor(clickX, clickY)) {

                    // Adjacent to locked door
                    if (Math.abs(tileComp.x - clickX) <= 1 && Math.abs(tileComp.y - clickY) <= 1) {

                        // Use key card to unlock door
                        if (userInterface.inventory.useKeyCard(levelManager.getLevelNum())) {
                            // The inventory's useKeyCard is given the current level number. On
                            // success the tile becomes DOOR_CLOSED, and every flow field is
                            // recalculated because the passable grid changed.
                            gameScreen.playSound("unlock");

                            levelManager.getGrid()[clickY][clickX] = LevelTile.DOOR_CLOSED;

                            userInterface.addConsoleMsg("You used your keycard on the locked door.");

                            gameScreen.getFlowFieldSystem().recalculateAllFields();
                        }

                        // An adjacent touch on the door never moves the player, even after a
                        // successful unlock.
                        return new ActionResult(false);
                    }

                    // Not adjacent to locked door
                    else if (pathComp != null) {
                        // calculate path
                        // Hack - changing the tile to closed door makes A* go through it
                        levelManager.getGrid()[clickY][clickX] = LevelTile.DOOR_CLOSED;
                        // Same pattern as the scanner: the path is found while the door reads
                        // DOOR_CLOSED, then the tile is set back to DOOR_LOCKED. Movement and
                        // other pathing therefore still treat it as locked.
                        pathComp.path = AStar.getPath(levelManager.getGrid(), entityManager, -1, tileComp.x, tileComp.y, clickX, clickY, 5);
                        levelManager.getGrid()[clickY][clickX] = LevelTile.DOOR_LOCKED;

                        // Dropping the door tile from the end leaves the player adjacent to it. A
                        // later touch on the door then takes the keycard branch above.
                        if (pathComp.path.size > 1) { // size == 1 means path contains itself
                            // Remove last, unnecessary square
                            pathComp.path.removeIndex(pathComp.path.size-1);

                            Integer nextInd = pathComp.path.removeIndex(0);
                            int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
                            int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

                            if (doClearPaths)
                                ActionSystem.clearEnemyPaths(entity, entityManager);

                            return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
                        }
                        else {
                            if (pathComp.path.size == 1)
                                System.err.println("Error - clicked on locked door, but not next to it, but path size still == 1 ???");

                            return new ActionResult(false);
                        }
                    }
                }

                else if (pathComp != null) {
                    // Use pathfinding
                    if (pathComp.path.size == 0 && (levelManager.isEverVisible(clickX, clickY) || RenderSystem.radarOn)) {
                        // A new path is computed only when none is stored and the touched tile has
                        // been seen at some time or radar is on. For an unseen tile without radar
                        // the path stays empty, and the "No path found" result follows.
                        pathComp.path = AStar.getPath(levelManager.getGrid(), entityManager, -1, tileComp.x, tileComp.y, clickX, clickY, 5);
                    }

                    if (pathComp.path.size > 0) {
                        Integer nextInd = pathComp.path.removeIndex(0);
                        int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
                        int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

                        if (doClearPaths)
                            ActionSystem.clearEnemyPaths(entity, entityManager);

                        // Later calls pop the remaining tiles through the continue-path branch
                        // near the top of createAction.
                        return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
                    }
                    else {
                        System.err.println("[HumanActionCreator] No path found");
                        return new ActionResult(false);
                    }
                }
                else {
                    // Walk in direction clicked
                    int nextTileX;
                    int nextTileY;

                    // Each axis moves at most one tile toward the touch, so any touch yields a
                    // single straight or diagonal step. For example, player (3,3) and touch (10,2)
                    // give a step to (4,2). generateMoveAction decides whether that tile can be
                    // entered.
                    if (clickX > tileComp.x)
                        nextTileX = tileComp.x+1;
                    else if (clickX < tileComp.x)
                        nextTileX = tileComp.x-1;
                    else
                        nextTileX = tileComp.x;

                    if (clickY > tileComp.y)
                        nextTileY = tileComp.y+1;
                    else if (clickY < tileComp.y)
                        nextTileY = tileComp.y-1;
                    else
                        nextTileY = tileComp.y;

                    if (doClearPaths)
                        ActionSystem.clearEnemyPaths(entity, entityManager);

                    return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
                }
            }
        }

        else if (MyUIInputProcessor.waitClicked) {
            // A wait is charged moveEnergy and marks the turn as a player wait, which the earlier
            // reset on this call had cleared.
            MyUIInputProcessor.waitClicked = false;
            TurnSystem.playerWaited = true;

            userInterface.handleTutorial(Constants.tutWait);

            return new ActionResult(moveEnergy, true);
        }

        else if (MyUIInputProcessor.grabClicked) {
            // This branch only returns a result charging moveEnergy. Nothing here picks up an
            // item.
            MyUIInputProcessor.grabClicked = false;

            return new ActionResult(moveEnergy, true);
        }

        // Attacking with melee (or activate ranged targeting)
        else if (MyUIInputProcessor.weaponClicked) {
            MyUIInputProcessor.weaponClicked = false;

            // Read without a null check, so the weapon button requires the player to have a
            // CombatComp.
            CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
            // With no target set, a melee player strikes an adjacent combat entity. A ranged
            // player only switches targeting on, so the next touch can choose the tile.
            if (targetX == -1) {
                if (!combatComp.ranged) {
                    // Melee attack
                    Array<Integer> entities = entityManager.getEntitiesWithAllComponents(TileComp.class, CombatComp.class);
                    TileComp targTile;
                    int target = -1;
                    TileComp targetTile = null;
                    // The scan keeps the latest adjacent match but stops at the first
                    // high-priority one. Neighbours A (normal) then B (high priority) pick B, and
                    // B then A also pick B because the loop has already stopped. Adjacency means
                    // within one tile on both axes.
                    for (int targEnt : entities) {
                        targTile = entityManager.getComponent(targEnt, TileComp.class);
                        if (entity != targEnt && Math.abs(targTile.x - tileComp.x) <= 1 && Math.abs(targTile.y - tileComp.y) <= 1) {
                            target = targEnt;
                            targetTile = targTile;

                            // Prioritize high priority targets
                            CombatComp targetCombat = entityManager.getComponent(targEnt, CombatComp.class);
                            if (targetCombat.highPriority)
                                break;
                        }
                    }
                    if (targetTile != null) {
                        ActionResult actionResult = ActionCreator.generateMeleeAction(entity, entityManager, target, attackEnergy);
                        // Every melee result this class returns is flagged processImmediately.
                        actionResult.processImmediately = true;
                        return actionResult;
                    }
                }
                else {
                    // Activate targeting
                    userInterface.btnTarget.toggle();

                    return new ActionResult(false);
                }
            }
            else {
                // With a target set, melee needs the target tile within one tile on both axes. If
                // it is too far, nothing happens and targeting stays on. A hit switches targeting
                // off through toggle.
                if (!combatComp.ranged) {
                    // Checking for melee
                    if (Math.abs(targetX - tileComp.x) > 1 || Math.abs(targetY - tileComp.y) > 1) {
                        return new ActionResult(false);
                    }

                    int targEntity = entityAt(entityManager, targetX, targetY);

                    if (targEntity > -1) {
                        userInterface.btnTarget.toggle();
                        ActionResult actionResult =  ActionCreator.generateMeleeAction(entity, entityManager, targEntity, attackEnergy);
                        actionResult.processImmediately = true;
                        return actionResult;
                    }
                }
                else {
                    // The ranged shot goes to the target tile even when no combat entity stands
                    // there, in which case targetEntity is -1.
                    int destX = targetX;
                    int destY = targetY;

                    userInterface.btnTarget.toggle();

                    int targetEntity = entityAt(entityManager, destX, destY);
                    return ActionCreator.generateRangedAction(entity, entityManager, levelManager, tileComp, destX, destY, targetEntity, attackEnergy, resourceManager, combatComp.projectileTexture);
                }
            }

            // Reached when a melee attack finds no adjacent combat entity or the target tile is
            // empty.
            return new ActionResult(false);
        }

        // Rewire ability on the target
        else if (MyUIInputProcessor.rewireClicked) {
            // Rewire, momentum and wormhole share a two-press pattern. A press with no target
            // toggles targeting on, and a press with a target acts on it and toggles targeting off
            // again.
            MyUIInputProcessor.rewireClicked = false;

            if (targetX == -1) {
                userInterface.btnTarget.toggle();
                return new ActionResult(false);
            }
            else {
                int destX = targetX;
                int destY = targetY;

                userInterface.btnTarget.toggle();

                int targetEntity = entityAt(entityManager, destX, destY);
                // AbilitySystem.resetCool receives the ability and slot that MyUIInputProcessor
                // recorded for the rewire press, before the rewire action is built.
                AbilitySystem.resetCool(gameScreen, MyUIInputProcessor.rewireAbility, MyUIInputProcessor.rewireSlot);
                return ActionCreator.generateRewireAction(entity, entityManager, levelManager, tileComp, destX, destY, targetEntity, attackEnergy, resourceManager);
            }
        }

        // Momentum ability: melee attack high priority entities near the target
        else if (MyUIInputProcessor.momentumClicked) {
            MyUIInputProcessor.momentumClicked = false;

            if (targetX == -1) {
                userInterface.btnTarget.toggle();
                return new ActionResult(false);
            }
            else {
                int destX = targetX;
                int destY = targetY;

                userInterface.btnTarget.toggle();

                int targetEntity = entityAt(entityManager, destX, destY);
                // Momentum fires only when a combat entity stands on the target tile. It then
                // melee-attacks every other high-priority combat entity within two tiles of the
                // target on both axes, a 5x5 square. For example, target (10,10) reaches (8,12)
                // but not (7,10). Those melee results are built with 0 energy and discarded, and
                // the branch itself returns ActionResult(false).
                if (targetEntity != -1) {
                    Array<CombatComp> tgtCombats = entityManager.getAllComponentsOfType(CombatComp.class);
                    for (CombatComp tgtCombat : tgtCombats) {
                        if (tgtCombat.highPriority && tgtCombat.entity != entity) {
                            TileComp tgtTile = entityManager.getComponent(tgtCombat.entity, TileComp.class);
                            if (Math.abs(tgtTile.x - destX) <= 2 && Math.abs(tgtTile.y - destY) <= 2)
                                ActionCreator.generateMeleeAction(entity, entityManager, tgtCombat.entity, 0);
                        }
                    }

                    AbilitySystem.resetCool(gameScreen, MyUIInputProcessor.momentumAbility, MyUIInputProcessor.momentumSlot);
                }

                return new ActionResult(false);
            }
        }

        // Wormhole ability: teleport to the target tile
        else if (MyUIInputProcessor.wormholeClicked) {
            MyUIInputProcessor.wormholeClicked = false;

            if (targetX == -1) {
                userInterface.btnTarget.toggle();
                return new ActionResult(false);
            }
            else {
                int destX = targetX;
                int destY = targetY;

                userInterface.btnTarget.toggle();

                int targetEntity = entityAt(entityManager, destX, destY);
                // Wormhole only lands on a tile with no combat entity that has been seen (or radar
                // is on) and is either movable or one of the two stair tiles. TileComp and
                // PositionComp are separate components, so both are set, and visibility is then
                // refreshed from the new tile.
                if (targetEntity == -1) {
                    boolean isVisible = levelManager.isEverVisible(destX, destY) || RenderSystem.radarOn;
                    boolean passableFlag = levelManager.canMove(destX, destY) ||
                            (levelManager.getStairsDownCoords()[0] == destX && levelManager.getStairsDownCoords()[1] == destY) ||
                            (levelManager.getStairsUpCoords()[0] == destX && levelManager.getStairsUpCoords()[1] == destY);

                    if (isVisible && passableFlag) {
                        tileComp.x = destX;
                        tileComp.y = destY;

                        PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);
                        positionComp.x = destX;
                        positionComp.y = destY;

                        // The ability's cooldown is reset only after a successful teleport. A
                        // rejected destination still switches targeting off and returns.
                        AbilitySystem.resetCool(gameScreen, MyUIInputProcessor.wormholeAbility, MyUIInputProcessor.wormholeSlot);

                        CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
                        if (combatComp != null)
                            levelManager.refreshVisibility(destX, destY, combatComp, TurnSystem.turn, entityManager);
                    }
                }

                return new ActionResult(false);
            }
        }

        // Reached when no flag is set, or after a touch that only recorded a target tile.
        return new ActionResult(false);
    }

    /**
     * Returns ActionResult(false) when the goal entity has no TileComp. If the goal is within one
     * tile on both axes, the goal is cleared before the melee, so the next call does not attack
     * again unless a new goal is chosen. Otherwise A* runs from the player to the goal on every
     * call, passing the goal's id, and only the first tile is used, so a moving goal is followed.
     * An empty path ends all actions through killActions.
     */
    private static ActionResult getGoalAction(int entity, EntityManager entityManager, LevelManager levelManager, TileComp tileComp, GoalComp goalComp, int moveEnergy, int attackEnergy) {
        TileComp goalTile = entityManager.getComponent(goalComp.goalEntity, TileComp.class);

        if (goalTile == null) {
            return new ActionResult(false);
        }
        else {
            // Check if next to the entity
            if (Math.abs(goalTile.x - tileComp.x) <= 1  && Math.abs(goalTile.y - tileComp.y) <= 1) {
                int targEntity = goalComp.goalEntity;
                goalComp.goalEntity = -1;
                ActionResult actionResult = ActionCreator.generateMeleeAction(entity, entityManager, targEntity, attackEnergy);
                actionResult.processImmediately = true;
                return actionResult;
            }
            else {
                Array<Integer> path = AStar.getPath(levelManager.getGrid(), entityManager, goalComp.goalEntity, tileComp.x, tileComp.y, goalTile.x, goalTile.y, 5);
                if (path.size == 0) {
                    ActionSystem.killActions(entity, entityManager);
                    return new ActionResult(false);
                }
                else {
                    Integer nextInd = path.get(0);
                    int nextTileX = AStar.ind2x(nextInd, levelManager.getWidth());
                    int nextTileY = AStar.ind2y(nextInd, levelManager.getWidth());

                    if (doClearPaths)
                        ActionSystem.clearEnemyPaths(entity, entityManager);

                    return ActionCreator.generateMoveAction(entity, entityManager, levelManager, nextTileX, nextTileY, moveEnergy);
                }
            }
        }
    }

    /**
     * Returns -1 when no combat entity is on the tile. With several on the tile, the first
     * high-priority one wins; otherwise the last one iterated is returned.
     */
    private static int entityAt(EntityManager entityManager, int touchX, int touchY) {
        Array<Integer> potentialEntities = entityManager.getEntitiesWithAllComponents(TileComp.class, CombatComp.class);
        TileComp tileComp;

        int foundEntity = -1;

        // Prefer high priority entities on the tile
        for (int entityId : potentialEntities) {
            tileComp = entityManager.getComponent(entityId, TileComp.class);
            if (tileComp.x == touchX && tileComp.y == touchY) {
                foundEntity = entityId;

                CombatComp combatComp = entityManager.getComponent(entityId, CombatComp.class);
                if (combatComp.highPriority)
                    return entityId;
            }
        }

        return foundEntity;
    }

    /**
     * With checked true, picks the nearest combat entity other than the player that is visible
     * this turn, or any combat entity while the player's radar buff runs. Distance is Euclidean,
     * starting from 100, so entities 100 or more tiles away never qualify. Once the best is high
     * priority, normal entities are skipped, which makes the result depend on iteration order. A
     * normal entity at 2 seen before a high-priority one at 5 keeps the normal one, but high at 5
     * first then normal at 2 keeps the high one. With no candidate the old target stays, and
     * checked false clears it.
     */
    public static void findTarget(EntityManager entityManager, LevelManager levelManager, int playerEntity, boolean checked) {
        if (checked) {
            TileComp playerTile = entityManager.getComponent(playerEntity, TileComp.class);

            // Have to find closest target that can be seen
            boolean radarOn = false;
            BuffComp playerBuff = entityManager.getComponent(playerEntity, BuffComp.class);
            // Radar here comes from the player's own BuffComp, with a missing RADAR entry read as
            // 0, not from RenderSystem.radarOn as in createAction.
            if (playerBuff != null && playerBuff.buffTimes.get(Buff.RADAR,0) > 0)
                radarOn = true;

            Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
            float closestDist = 100f;
            TileComp bestTile = null;
            boolean highPriority = false;
            TileComp tileComp;
            float dist;
            Vector2 tileVec;
            Vector2 myVec;
            for (CombatComp combatComp : combatComps) {
                if (combatComp.entity == playerEntity || (!combatComp.highPriority && highPriority))
                    continue;

                tileComp = entityManager.getComponent(combatComp.entity, TileComp.class);
                if (radarOn || levelManager.isCurrVisible(tileComp.x, tileComp.y, TurnSystem.turn)) {
                    tileVec = new Vector2(tileComp.x, tileComp.y);
                    myVec = new Vector2(playerTile.x, playerTile.y);
                    dist = tileVec.dst(myVec);
                    if (dist < closestDist) {
                        closestDist = dist;
                        bestTile = tileComp;
                        highPriority = combatComp.highPriority;
                    }
                }
            }

            if (bestTile != null) {
                targetX = bestTile.x;
                targetY = bestTile.y;
            }

        }
        else {
            targetX = -1;
            targetY = -1;
        }
    }

    /**
     * Try to generate an action based on standing on a tile
     * @param gameScreen The current game screen
     * @param entity The (player) entity that clicked its tile
     * @param clickX The player tile x
     * @param clickY The player tile y
     * @param moveEnergy Energy used when waiting on the tile
     * @return The resulting action
     */
    public static ActionResult selfClickAction(GameScreen gameScreen, int entity, int clickX, int clickY, int moveEnergy) {
        final EntityManager entityManager = gameScreen.getEntityManager();
        final LevelManager levelManager = gameScreen.getLevelManager();
        final UserInterface userInterface = gameScreen.getUserInterface();

        int direction = 0; // 0 no move, 1 move up, -1 move down

        if (clickX == levelManager.getStairsDownCoords()[0] && clickY == levelManager.getStairsDownCoords()[1]) {
            direction = -1;
        }
        else if (clickX == levelManager.getStairsUpCoords()[0] && clickY == levelManager.getStairsUpCoords()[1]) {
            direction = 1;
        }
        // Clicked workbench
        else if ((clickX == levelManager.getWorkbenchCoords()[0] && clickY == levelManager.getWorkbenchCoords()[1]) ||
                (clickX == levelManager.getWorkbenchCoords()[0]+1 && clickY == levelManager.getWorkbenchCoords()[1]) ||
                (clickX == levelManager.getWorkbenchCoords()[0] && clickY == levelManager.getWorkbenchCoords()[1]+1) ||
                (clickX == levelManager.getWorkbenchCoords()[0]+1 && clickY == levelManager.getWorkbenchCoords()[1]+1)) {

            userInterface.handleTutorial(Constants.tutWorkbench);
            userInterface.inventory.showWork();
            return new ActionResult(false);
        }
        // Clicked mainframe
        else if ((clickX == levelManager.getMainframeCoords()[0] && clickY == levelManager.getMainframeCoords()[1]) ||
                (clickX == levelManager.getMainframeCoords()[0]+1 && clickY == levelManager.getMainframeCoords()[1]) ||
                (clickX == levelManager.getMainframeCoords()[0] && clickY == levelManager.getMainframeCoords()[1]+1) ||
                (clickX == levelManager.getMainframeCoords()[0]+1 && clickY == levelManager.getMainframeCoords()[1]+1)) {

            // Below level 50 the quest slot is levelNum / 10, so level 23 uses slot 2 and levels
            // 0–49 use slots 0–4. A missing quest, or one without a password, gives "Incorrect
            // password.". An active quest opens that quest's mainframe menu. An inactive quest
            // with a password spawns 20 enemies. From level 50 on, the game is won unless it is
            // endless.
            if (levelManager.getLevelNum() < 50) {
                QuestComp currQuest = gameScreen.getQuestComps()[levelManager.getLevelNum() / 10];

                if (currQuest == null || !currQuest.hasPassword)
                    userInterface.setCustomMessage("Incorrect password.", true);
                else if (currQuest.active) {
                    if (currQuest.name.equals("ability_chip_mod")) {
                        userInterface.showAbilityModButtons();
                        userInterface.addConsoleMsg("You logged into a mainframe.");
                    }
                    else if (currQuest.name.equals("respec")) {
                        userInterface.showRespecButton();
                        userInterface.addConsoleMsg("You logged into a mainframe.");
                    }
                    else if (currQuest.name.equals("mtd_charger")) {
                        // The charger menu appears only when the game screen holds a
                        // MindTransferDevice.
                        MindTransferDevice mtd = gameScreen.getMindTransferDevice();
                        if (mtd == null)
                            userInterface.setCustomMessage("No MTD Charger detected.", true);
                        else {
                            userInterface.showMTDChargeButton();
                            userInterface.addConsoleMsg("You logged into a mainframe.");
                        }
                    }
                    else {
                        System.err.println("[HumanActionCreator] Unimplemented mainframe quest: " + currQuest.name);
                    }
                }
                else {
                    userInterface.setCustomMessage("Unauthorized user detected. Sounding alarm!", true);
                    for (int i = 0; i < 20; i++) {
                        gameScreen.spawnNewEnemy();
                    }
                }
            }
            // End game on the final level
            else if (!gameScreen.isEndless)
                GameManagement.gameWon(gameScreen);

            return new ActionResult(false);
        }
        else if (clickX == levelManager.getSafeCoords()[0] && clickY == levelManager.getSafeCoords()[1]) {

            // Uses the same levelNum / 10 slot as the mainframe, but without the level-50 bound.
            QuestComp currQuest = gameScreen.getQuestComps()[levelManager.getLevelNum()/10];
            if (currQuest == null || !currQuest.hasPassword) {
                userInterface.setCustomMessage("Incorrect combination.", true);
            }
            else {
                if (currQuest.active) {
                    boolean success = false;

                    // boot and glove spawn their item on this tile and set success, which closes
                    // the quest and shows the opened state. free_item only shows its buttons and
                    // leaves success false, so the quest stays active here.
                    if (currQuest.name.equals("boot")) {
                        EntityTemplates.createBoot(entityManager, levelManager.getSafeCoords()[0], levelManager.getSafeCoords()[1], gameScreen.game.resourceManager);
                        success = true;
                    }
                    else if (currQuest.name.equals("glove")) {
                        // MathUtils.random(0, 4) is inclusive at both ends, so there are five
                        // outcomes, and the value 4 reaches the default glove name.
                        int num = MathUtils.random(0,4);
                        String name;
                        switch(num) {
                            case 0:
                                name = "glove_of_double_strike";
                                break;
                            case 1:
                                name = "glove_of_rebound";
                                break;
                            case 2:
                                name = "glove_of_quickness";
                                break;
                            case 3:
                                name = "glove_of_leech";
                                break;
                            default:
                                name = "glove_of_mind_reading";
                        }

                        EntityTemplates.createGlove(entityManager, levelManager.getSafeCoords()[0], levelManager.getSafeCoords()[1], name, gameScreen.game.resourceManager);
                        success = true;
                    }
                    else if (currQuest.name.equals("free_item")) {
                        userInterface.showFreeItemButtons();
                    }

                    if (success) {
                        currQuest.active = false;
                        userInterface.openSafe();
                        userInterface.addConsoleMsg("You opened a safe.");
                    }
                }
            }

            return new ActionResult(false);
        }
        else if (clickX == levelManager.getAltSafeCoords()[0] && clickY == levelManager.getAltSafeCoords()[1] && levelManager.isAltSafeClosed()) {
            // Only a closed alternate safe reacts, and only once the digits memorized reach the
            // required count. Six random items for the current level are spawned on its tile
            // before it is marked open. No branch here returns, so the method continues to the
            // wait at the end and the player spends moveEnergy.
            if (levelManager.getDigitsMemorized() >= levelManager.getRequiredDigitsMemorized()) {
                // Grant the reward
                int x = levelManager.getAltSafeCoords()[0];
                int y = levelManager.getAltSafeCoords()[1];
                for (int i = 0; i < 6; i++) {
                    LevelSetupSystem.createRandomItemAt(entityManager, levelManager, gameScreen.game.resourceManager, levelManager.getLevelNum(), x, y);
                }

                levelManager.setAltSafeOpen();
                userInterface.openSafe(true);
                userInterface.addConsoleMsg("You opened a safe.");
            }
            else {
                userInterface.setCustomMessage("Insufficient digits entered.", true);
            }
        }
        else if (clickX == levelManager.getTeleportCoords()[0] && clickY == levelManager.getTeleportCoords()[1]) {
            userInterface.addConsoleMsg("You teleport to a hidden room!");
            // The teleporter passes 2 to changeLevel and the hidden-room exit at (1,1) passes -2.
            // Both return without spending energy.
            GameManagement.changeLevel(gameScreen, 2);
            return new ActionResult(false);
        }
        else if (levelManager.isHiddenRoom() && clickX == 1 && clickY == 1) {
            userInterface.addConsoleMsg("You exit the hidden room.");
            GameManagement.changeLevel(gameScreen, -2);
            return new ActionResult(false);
        }

        // Reached by stairs, the alternate-safe tile and plain self-clicks. A level change returns
        // ActionResult(false); otherwise a move onto the player's own tile is generated, charged
        // moveEnergy.
        ActionResult result = new ActionResult(false);

        // Change levels
        if (direction != 0)
            GameManagement.changeLevel(gameScreen, direction);
        else {
            userInterface.handleTutorial(Constants.tutWait);
            result = ActionCreator.generateMoveAction(entity, entityManager, levelManager, clickX, clickY, moveEnergy);
        }

        return result;
    }

    /**
     * Returns true as soon as any other high-priority combat entity with stopsPlayerMovement set
     * can see the given tile, as judged by StealthAIActionCreator.canSeeTile with its AIComp. Such
     * entities lacking a TileComp or an AIComp are ignored.
     */
    private static boolean isInEnemyVision(int entity, EntityManager entityManager, LevelManager levelManager, int playerX, int playerY) {
        Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
        for (CombatComp combatComp : combatComps) {
            if (combatComp.highPriority && combatComp.entity != entity && combatComp.stopsPlayerMovement) {
                TileComp enemyTile = entityManager.getComponent(combatComp.entity, TileComp.class);
                AIComp enemyAI = entityManager.getComponent(combatComp.entity, AIComp.class);

                if (enemyTile != null && enemyAI != null) {
                    if (StealthAIActionCreator.canSeeTile(entityManager, levelManager.getGrid(), enemyTile, playerX, playerY, enemyAI))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first pickup not on the ground whose name is exactly "eyeball". No owner is
     * checked, and every off-ground pickup must have a NameComp because it is read without a null
     * check. A name with the "_used" suffix no longer matches.
     */
    private static NameComp hasEyeball(EntityManager entityManager) {
        Array<PickupComp> pickupComps = entityManager.getAllComponentsOfType(PickupComp.class);
        NameComp nameComp;
        for (PickupComp pickupComp : pickupComps) {
            if (!pickupComp.onGround) {
                nameComp = entityManager.getComponent(pickupComp.entity, NameComp.class);
                if (nameComp.name.equals("eyeball"))
                    return nameComp;
            }
        }
        return null;
    }

    /**
     * Every combat entity whose name contains "experiment" is given the player as its goal, with
     * the player's current tile as goalX/goalY, goalPriority 0 and awareness 2. Such entities must
     * carry an AIComp, which is written without a null check.
     */
    private static void resetExperimentEntity(EntityManager entityManager, int playerEntity) {
        Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
        for (CombatComp combatComp : combatComps) {
            NameComp nameComp = entityManager.getComponent(combatComp.entity, NameComp.class);
            if (nameComp != null && nameComp.name.contains("experiment")) {
                AIComp aiComp = entityManager.getComponent(combatComp.entity, AIComp.class);

                TileComp goalTile = entityManager.getComponent(playerEntity, TileComp.class);
                aiComp.goalPriority = 0;
                aiComp.goalEntity = playerEntity;
                aiComp.goalX = goalTile.x;
                aiComp.goalY = goalTile.y;
                aiComp.awareness = 2;
            }
        }
    }

}
