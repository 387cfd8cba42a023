/*
 * Runs the turn order for every registered entity, one at a time in a cycle. Each entity spends
 * energy per successful action; once its energy is zero or less it gains 100 and its turn ends,
 * unless a speed buff grants it an extra turn. `process` keeps going while actions succeed. It
 * stops early when a human entity still has queued actions, when the current TurnComp is blocking,
 * or when an action creator fails, and it resumes from the same index on the next call. The
 * camera-followed entity's turns drive global counters: the static turn, level turns, sound ticks,
 * duration timers, active item timers and ability cooldowns. Every entity's turn end ticks its
 * buffs and applies liquids, gas and proximity mines on its tile.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.AIControllers.DroneFollowActionCreator;
import com.telvador.injection.AIControllers.HumanActionCreator;
import com.telvador.injection.AIControllers.StealthAIActionCreator;
import com.telvador.injection.AIControllers.TurretActionCreator;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.GameScreen;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.DurationComp;
import com.telvador.injection.components.GasComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;

public class TurnSystem extends SubSystem {
    /**
     * Counts turn starts of the camera-followed entity and is read elsewhere, for example by
     * Syringes.specialSyringe, as the current turn.
     */
    public static int turn = 0;
    public static boolean playerWaited = false;
    public Array<Integer> registeredEntities = new Array<>();
    /**
     * Kept across `process` calls so a turn paused for input or animation resumes with the same
     * entity.
     */
    int currEntityIndex = 0;
    /**
     * Ensures beginTurn runs once per turn even when `process` returns mid-turn and is re-entered
     * later.
     */
    boolean isBeginningTurn = true;
    public ResourceManager resourceManager;
    public UserInterface userInterface;

    public TurnSystem(GameScreen gameScreen) {
        super(gameScreen);
        this.resourceManager = gameScreen.game.resourceManager;
        this.userInterface = gameScreen.getUserInterface();
    }

    @Override
    public void process(float deltaTime) {
        if (registeredEntities.size != 0) {
            // Seeded as a success with no cost so the loop runs at least once.
            ActionResult result = new ActionResult(0, true);
            while (result.success) {
                int entity = registeredEntities.get(currEntityIndex);
                TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
                ActionComp actionComp = entityManager.getComponent(entity, ActionComp.class);
                // Queued human actions must be played out by the action system first; returning
                // leaves isBeginningTurn unchanged, so the turn resumes without repeating
                // beginTurn.
                if (turnComp.actionCreationType == TurnComp.ActionCreationType.HUMAN && actionComp.actionQueue.size > 0) {
                    return;
                }

                if (isBeginningTurn) {
                    beginTurn(entity);
                    isBeginningTurn = false;
                }
                // Checked after beginTurn has already run, so a blocked entity keeps its turn
                // start and waits.
                if (turnComp.blocking) {
                    return;
                }

                // An entity arriving with zero or negative energy takes no action and goes
                // straight to the refill below.
                if (turnComp.energy > 0) {
                    if (turnComp.actionCreationType == TurnComp.ActionCreationType.HUMAN) {
                        result = HumanActionCreator.createAction(gameScreen, entity);
                        // Runs the new action at once with zero delta instead of waiting for the
                        // action system's own update.
                        if (result.processImmediately) {
                            gameScreen.getActionSystem().processActionComp(0, actionComp);
                        }
                    } else if (turnComp.actionCreationType == TurnComp.ActionCreationType.AI) {
                        result = StealthAIActionCreator.createAction(gameScreen, entity);
                    } else if (turnComp.actionCreationType == TurnComp.ActionCreationType.TURRET) {
                        result = TurretActionCreator.createAction(gameScreen, entity);
                    } else if (turnComp.actionCreationType == TurnComp.ActionCreationType.DRONE_FOLLOW) {
                        result = DroneFollowActionCreator.createAction(gameScreen, entity);
                    } else {
                        System.err.println("[TurnSystem] Error - unimplemented ActionCreationType " + turnComp.actionCreationType);
                        // A failed result ends this call's loop; the same entity is asked again on
                        // the next `process` call.
                        result = new ActionResult(0, false);
                    }

                    if (result.success) {
                        // Cost is deducted only on success and may overshoot: 30 energy and a 100
                        // cost gives -70, so after the +100 refill the entity starts its next turn
                        // with 30.
                        turnComp.energy -= result.energy;
                    }
                }

                if (turnComp.energy <= 0) {
                    // The refill goes to the entity whose turn is ending, so any debt from
                    // overspending carries into its next turn.
                    turnComp.energy += 100;

                    BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
                    Buff speedBuff = null;
                    if (buffComp != null) {
                        // LIGHT_SPEED takes priority, so only one speed buff is spent per extra
                        // turn even when both are active.
                        if (buffComp.buffTimes.get(Buff.LIGHT_SPEED, 0) > 0) {
                            speedBuff = Buff.LIGHT_SPEED;
                        } else if (buffComp.buffTimes.get(Buff.ENHANCED_SPEED, 0) > 0) {
                            speedBuff = Buff.ENHANCED_SPEED;
                        }
                    }

                    if (speedBuff != null) { // With a speed buff, just tick that buff and don't move on to the next entity
                        // Only the speed buff is ticked here; tickBuffs and the tile effects in
                        // endTurn are skipped for the extra turn.
                        buffComp.buffTimes.put(speedBuff, buffComp.buffTimes.get(speedBuff) - 1);
                        processBuff(entity, speedBuff, buffComp.buffValues.get(speedBuff));

                        if (buffComp.buffTimes.get(speedBuff) <= 0) {
                            endBuff(entity, buffComp, speedBuff);
                        }
                    } else {
                        endTurn(entity);
                        incrementCurrEntityIndex();
                    }

                    // The next iteration reruns beginTurn, even for an extra turn, so a
                    // camera-followed entity with a speed buff also advances the global turn
                    // count.
                    isBeginningTurn = true;
                }
            }
        }
    }

    /**
     * Wraps to index 0 after the last entity, making the order cyclic.
     */
    public void incrementCurrEntityIndex() {
        currEntityIndex++;
        if (currEntityIndex >= registeredEntities.size) {
            currEntityIndex = 0;
        }
    }

    /**
     * Only the camera-followed entity advances the global counters, so they count that entity's
     * turns, not every entity's.
     */
    public void beginTurn(int entity) {
        TileComp entityTile = entityManager.getComponent(entity, TileComp.class);
        if (entityTile == null) {
            System.err.println("TurnComp entity must also have TileComp");
        } else if (entityManager.getComponent(entity, CameraFollowComp.class) != null) {
            turn++;
            // Passing true lets a newly seen enemy cancel the entity's queued actions.
            refreshVisibility(entity, entityTile, true);
            gameScreen.incLevelTurn();
            gameScreen.tickSoundInfos();

            Array<DurationComp> durationComps = entityManager.getAllComponentsOfType(DurationComp.class);
            for (DurationComp durationComp : durationComps) {
                // Decremented once per camera-followed turn and marked dead only below zero:
                // turnsLeft 2 becomes 1, 0, then -1, so the entity dies on the third turn. The
                // entity must have a DeathComp.
                durationComp.turnsLeft--;
                if (durationComp.turnsLeft < 0) {
                    DeathComp deathComp = entityManager.getComponent(durationComp.entity, DeathComp.class);
                    deathComp.dead = true;
                }
            }
        }
    }

    public void endTurn(int entity) {
        // Buffs are ticked before the liquid effects below, so a buff applied this turn, such as
        // 10 turns of BURNING, starts counting from the next turn end.
        tickBuffs(entity);
        TileComp entityTile = entityManager.getComponent(entity, TileComp.class);
        if (entityTile == null) {
            System.err.println("TurnComp entity must also have TileComp");
        } else {
            TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
            // Airborne entities skip liquid effects, but gas below still applies to them.
            if (turnComp.airborne == false) {
                Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
                for (LiquidComp liquidComp : liquidComps) {
                    TileComp tileComp = entityManager.getComponent(liquidComp.entity, TileComp.class);
                    if (tileComp == null) {
                        System.err.println("LiquidComp entity must also have TileComp");
                    } else {
                        if (entityTile.x == tileComp.x && entityTile.y == tileComp.y) {
                            processOnLiquid(entity, liquidComp);
                        }
                    }
                }
            }

            Array<GasComp> gasComps = entityManager.getAllComponentsOfType(GasComp.class);
            for (GasComp gasComp : gasComps) {
                TileComp tileComp = entityManager.getComponent(gasComp.entity, TileComp.class);
                if (tileComp == null) {
                    System.err.println("GasComp entity must also have TileComp");
                } else {
                    if (entityTile.x == tileComp.x && entityTile.y == tileComp.y) {
                        processOnGas(entity, gasComp);
                    }
                }
            }

            Array<ActiveItemComp> activeItemComps = entityManager.getAllComponentsOfType(ActiveItemComp.class);
            for (ActiveItemComp activeItemComp : activeItemComps) {
                NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
                // Only items whose name contains "proximity" trigger by distance; timed items are
                // handled further down.
                if (nameComp.name.contains("proximity") == false) {
                    continue;
                }

                TileComp tileComp = entityManager.getComponent(activeItemComp.entity, TileComp.class);
                if (tileComp == null) {
                    continue;
                }

                // Uses straight-line tile distance: a mine at (3,4) and an entity at (0,0) are 5
                // apart, so the mine triggers when its radius is at least 5.
                if (new Vector2(tileComp.x, tileComp.y).dst(entityTile.x, entityTile.y) <= activeItemComp.radius) {
                    ActiveItems.explodeMine(gameScreen, entityManager, activeItemComp.entity, levelManager.getLevelNum(), resourceManager);
                }
            }

            // Item timers and cooldowns tick only when the camera-followed entity's turn ends,
            // once per player turn.
            if (entityManager.getComponent(entity, CameraFollowComp.class) != null) {
                refreshVisibility(entity, entityTile, false);

                Array<ActiveItemComp> allActiveItems = entityManager.getAllComponentsOfType(ActiveItemComp.class);
                for (ActiveItemComp activeItemComp : allActiveItems) {
                    activeItemComp.turnsLeft--;
                    // Fires only on the exact step to zero; a timed item explodes and then, like
                    // any expiring item, is deactivated and loses its ActiveItemComp.
                    if (activeItemComp.turnsLeft == 0) {
                        NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
                        if (nameComp.name.contains("timed")) {
                            ActiveItems.explodeMine(gameScreen, entityManager, activeItemComp.entity, levelManager.getLevelNum(), resourceManager);
                        }
                        ActiveItems.deactivate(entityManager, activeItemComp.entity, userInterface);

                        entityManager.removeComponent(activeItemComp.entity, ActiveItemComp.class);
                    }
                }

                // There are four ability slots, and -1 marks an empty slot; the label is updated
                // with each new cooldown value.
                for (int i = 0; i < 4; i++) {
                    int abilityEntity = userInterface.inventory.getAbilityEntity(i);
                    if (abilityEntity != -1) {
                        AbilityComp abilityComp = entityManager.getComponent(abilityEntity, AbilityComp.class);
                        if (abilityComp != null) {
                            abilityComp.currCool--;
                            userInterface.updateAbilityCoolLabel(i, abilityComp.currCool);
                        }
                    }
                }
            }
        }
    }

    public void refreshVisibility(int entity, TileComp entityTile, boolean beginTurn) {
        CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
        // The end-of-turn refresh passes false, so only a turn start can cancel queued actions
        // when a new enemy appears.
        boolean sawNewEnemy = levelManager.refreshVisibility(entityTile.x, entityTile.y, combatComp, turn, entityManager, beginTurn);

        if (beginTurn && sawNewEnemy) {
            ActionSystem.killActions(entity, entityManager);
        }
    }

    public void tickBuffs(int entity) {
        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
        if (buffComp != null) {
            // Iterates over a copy of the keys so endBuff can remove entries without disturbing
            // the loop.
            for (Buff buff : buffComp.buffTimes.keys().toArray()) {
                // A buff set to N turns is processed N times: with 1 turn left it drops to 0, is
                // processed once more and is then removed.
                buffComp.buffTimes.put(buff, buffComp.buffTimes.get(buff) - 1);
                processBuff(entity, buff, buffComp.buffValues.get(buff));
                if (buffComp.buffTimes.get(buff) <= 0) {
                    endBuff(entity, buffComp, buff);
                }
            }
        }
    }

    /**
     * All three maps are cleared together, keeping them keyed by the same set of buffs.
     */
    public void endBuff(int entity, BuffComp buffComp, Buff buff) {
        if (buff == Buff.HEARS_PLAYER) {
            PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
            if (pathComp != null) {
                pathComp.path.clear();
            }
        } else if (buff == Buff.RADAR) {
            // Radar is a single static render flag, so ending any entity's RADAR buff turns it
            // off.
            RenderSystem.radarOn = false;
        }

        buffComp.maxTimes.remove(buff);
        buffComp.buffTimes.remove(buff);
        buffComp.buffValues.remove(buff);
    }

    public void processBuff(int entity, Buff buff, int buffValue) {
        TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
        CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
        // Only CHILLED and BURNING act per tick; any other buff just counts down.
        switch (buff) {
            case CHILLED:
                // CHILLED changes energy by its stored value, Constants.CHILLED_ENERGY, on each of
                // its ticks.
                turnComp.energy += buffValue;
                break;
            case BURNING:
                if (combatComp != null) {
                    CombatProcessor.applyDamageNoBlood(entityManager, "Red Liquid", combatComp, buffValue);
                }
                break;
        }
    }

    public void processOnLiquid(int entity, LiquidComp liquidComp) {
        BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
        // LIGHT_FEET bypasses every liquid color.
        if (buffComp != null && buffComp.buffTimes.get(Buff.LIGHT_FEET, 0) > 0) {
            return;
        }

        // Only the single boot buff gives resistance, and each boot resists one color.
        boolean resist_red = (buffComp != null) && (buffComp.bootBuff == Buff.RESIST_RED);
        boolean resist_green = (buffComp != null) && (buffComp.bootBuff == Buff.RESIST_GREEN);
        boolean resist_blue = (buffComp != null) && (buffComp.bootBuff == Buff.RESIST_BLUE);
        boolean resist_yellow = (buffComp != null) && (buffComp.bootBuff == Buff.RESIST_YELLOW);
        // Red needs a BuffComp to hold BURNING; stepping in again resets the burn to 10 turns
        // instead of stacking it.
        if (liquidComp.color.equals("red") && buffComp != null && (resist_red == false)) {
            CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
            if (combatComp != null) {
                buffComp.maxTimes.put(Buff.BURNING, 10);
                buffComp.buffTimes.put(Buff.BURNING, 10);

                // Damage per burn tick is a share of max health, with a separate share for bosses,
                // rounded to an int.
                int redDamage = MathUtils.round(combatComp.maxHealth * Constants.RED_LIQUID_PCT);
                if (combatComp.isBoss) {
                    redDamage = MathUtils.round(combatComp.maxHealth * Constants.BOSS_RED_LIQUID_PCT);
                }

                buffComp.buffValues.put(Buff.BURNING, redDamage);
            }
        } else if (liquidComp.color.equals("green") && (resist_green == false)) {
            CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
            if (combatComp != null) {
                int greenDamage = MathUtils.round(combatComp.maxHealth * Constants.GREEN_LIQUID_PCT);
                if (combatComp.isBoss) {
                    greenDamage = MathUtils.round(combatComp.maxHealth * Constants.BOSS_GREEN_LIQUID_PCT);
                }

                CombatProcessor.applyDamageNoBlood(entityManager, "Green Liquid", combatComp, greenDamage);
            }
        } else if (liquidComp.color.equals("blue") && buffComp != null && (resist_blue == false)) {
            // The -1 default treats a missing entry as not chilled, so the 100-energy penalty
            // applies only on first contact, while refreshing keeps CHILLED at 2 ticks.
            if (buffComp.buffTimes.get(Buff.CHILLED, -1) <= 0) { // if not already chilled, take away 100 turn energy
                TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
                turnComp.energy -= 100;
            }

            buffComp.maxTimes.put(Buff.CHILLED, 2);
            buffComp.buffTimes.put(Buff.CHILLED, 2);
            buffComp.buffValues.put(Buff.CHILLED, Constants.CHILLED_ENERGY);
        } else if (liquidComp.color.equals("yellow") && buffComp != null && (resist_yellow == false)) {
            buffComp.maxTimes.put(Buff.NAUSEOUS, 1);
            buffComp.buffTimes.put(Buff.NAUSEOUS, 1);
            buffComp.buffValues.put(Buff.NAUSEOUS, 0);
        } else if (liquidComp.color.equals("grey")) { // grey liquid has no effect

        } else {
            System.err.println("Unimplemented liquid color: " + liquidComp.color);
        }
    }

    public void processOnGas(int entity, GasComp gasComp) {
        if (gasComp.name.equals("toxic_gas")) {
            CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
            if (combatComp != null) {
                // Damage is rounded then halved with integer division: 25 max health gives
                // round(7.5) = 8, then 4.
                int greenDamage = MathUtils.round(combatComp.maxHealth * 0.3f);
                CombatProcessor.applyDamageNoBlood(entityManager, "Toxic Gas", combatComp, greenDamage / 2);
            }
        }
    }

    public void registerEntity(int entity, boolean insertAtBeginning) {
        if (insertAtBeginning) {
            // Inserting at index 0 shifts every other entity one index up.
            registeredEntities.insert(0, entity);
        } else {
            registeredEntities.add(entity);
        }
    }

    public void deregisterEntity(int entity) {
        // Removes the first entry equal to the entity; the index goes back to 0 only when it now
        // points past the end.
        registeredEntities.removeValue(entity, false);
        if (currEntityIndex >= registeredEntities.size) {
            currEntityIndex = 0;
        }
    }
}
