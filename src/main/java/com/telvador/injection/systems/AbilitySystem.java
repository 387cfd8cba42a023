/*
 * Triggers the ability chip in a numbered inventory slot for the player once its cooldown has run
 * out. Most abilities start a timed buff by writing a duration into the player's BuffComp. A few
 * act at once on cooldowns, health or cognition, and momentum, rewire and wormhole only set static
 * fields on MyUIInputProcessor and return. The other abilities then play a sound and go through
 * resetCool, which restarts the cooldown and refreshes the slot's cooldown label.
 */
package com.telvador.injection.systems;

import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.Inventory;
import com.telvador.injection.MyUIInputProcessor;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.TileComp;

public class AbilitySystem {
    /**
     * abilityNum is the inventory slot, and -1 from getAbilityEntity means the slot is empty and
     * nothing happens. Any currCool at or below zero counts as ready. The ability is chosen by
     * exact, case-sensitive comparison of its name in one if-else chain, so at most one branch
     * runs per call.
     */
    public static void useAbility(GameScreen gameScreen, int abilityNum) {
        int abilityEntity = gameScreen.getUserInterface().inventory.getAbilityEntity(abilityNum);
        if (abilityEntity != -1) {
            EntityManager entityManager = gameScreen.getEntityManager();
            AbilityComp abilityComp = entityManager.getComponent(abilityEntity, AbilityComp.class);
            if (abilityComp.currCool <= 0) {
                if (abilityComp.name.equals("adaptive_skin")) {
                    // Buff branches share one pattern: the player's BuffComp gets the same
                    // duration in maxTimes and buffTimes and a buffValues entry of 0 under the
                    // buff's key. Durations come from Constants, either DEFAULT_BUFF_LENGTH or a
                    // per-ability constant, so changing one ability's length means changing the
                    // constant its branch names.
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.ADAPTIVE_SKIN, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.ADAPTIVE_SKIN, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.ADAPTIVE_SKIN, 0);
                } else if (abilityComp.name.equals("bend_light")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.BEND_LIGHT, Constants.BEND_LIGHT_DURATION);
                    buffComp.buffTimes.put(Buff.BEND_LIGHT, Constants.BEND_LIGHT_DURATION);
                    buffComp.buffValues.put(Buff.BEND_LIGHT, 0);
                } else if (abilityComp.name.equals("chemical_immunity")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.CHEMICAL_IMMUNITY, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.CHEMICAL_IMMUNITY, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.CHEMICAL_IMMUNITY, 0);
                } else if (abilityComp.name.equals("error_correction")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.ERROR_CORRECTION, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.ERROR_CORRECTION, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.ERROR_CORRECTION, 0);
                } else if (abilityComp.name.equals("hack")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.HACK, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.HACK, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.HACK, 0);
                } else if (abilityComp.name.equals("heat_shield")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.HEAT_SHIELD, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.HEAT_SHIELD, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.HEAT_SHIELD, 0);
                } else if (abilityComp.name.equals("light_feet")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.LIGHT_FEET, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.LIGHT_FEET, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.LIGHT_FEET, 0);
                } else if (abilityComp.name.equals("light_speed")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.LIGHT_SPEED, Constants.LIGHT_SPEED_DURATION);
                    buffComp.buffTimes.put(Buff.LIGHT_SPEED, Constants.LIGHT_SPEED_DURATION);
                    buffComp.buffValues.put(Buff.LIGHT_SPEED, 0);
                } else if (abilityComp.name.equals("machine_learning")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.MACHINE_LEARNING, Constants.MACHINE_LEARNING_DURATION);
                    buffComp.buffTimes.put(Buff.MACHINE_LEARNING, Constants.MACHINE_LEARNING_DURATION);
                    buffComp.buffValues.put(Buff.MACHINE_LEARNING, 0);
                } else if (abilityComp.name.equals("momentum")) {
                    // momentum, rewire and wormhole only record a flag, the AbilityComp and the
                    // slot in static fields of MyUIInputProcessor. They return before the sound
                    // and resetCool, so this method leaves their cooldown as it is.
                    MyUIInputProcessor.momentumClicked = true;
                    MyUIInputProcessor.momentumAbility = abilityComp;
                    MyUIInputProcessor.momentumSlot = abilityNum;
                    return;
                } else if (abilityComp.name.equals("noise_cancellation")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.NOISE_CANCELLATION, Constants.NOISE_CANC_DURATION);
                    buffComp.buffTimes.put(Buff.NOISE_CANCELLATION, Constants.NOISE_CANC_DURATION);
                    buffComp.buffValues.put(Buff.NOISE_CANCELLATION, 0);
                } else if (abilityComp.name.equals("overclock")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.OVERCLOCK, Constants.OVERCLOCK_DURATION);
                    buffComp.buffTimes.put(Buff.OVERCLOCK, Constants.OVERCLOCK_DURATION);
                    buffComp.buffValues.put(Buff.OVERCLOCK, 0);
                } else if (abilityComp.name.equals("optimization")) {
                    // Clears the cooldown of the other filled slots among the first four and sets
                    // their labels to 0. The ability then falls through to resetCool like any
                    // other.
                    Inventory inventory = gameScreen.getUserInterface().inventory;
                    for (int i = 0; i < 4; i++) {
                        // Comparing entities rather than slot indexes skips this ability in
                        // whichever slot it sits.
                        if (inventory.getAbilityEntity(i) != abilityEntity) {
                            AbilityComp targetAbilityComp = entityManager.getComponent(inventory.getAbilityEntity(i), AbilityComp.class);
                            // A slot whose entity has no AbilityComp gives null and is skipped.
                            if (targetAbilityComp != null) {
                                targetAbilityComp.currCool = 0;
                                gameScreen.getUserInterface().updateAbilityCoolLabel(i, 0);
                            }
                        }
                    }
                } else if (abilityComp.name.equals("overheat")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.OVERHEAT, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.OVERHEAT, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.OVERHEAT, 0);
                } else if (abilityComp.name.equals("perpetual_motion")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.PERPETUAL_MOTION, Constants.PERPETUAL_MOTION_DURATION);
                    buffComp.buffTimes.put(Buff.PERPETUAL_MOTION, Constants.PERPETUAL_MOTION_DURATION);
                    buffComp.buffValues.put(Buff.PERPETUAL_MOTION, 0);
                } else if (abilityComp.name.equals("pipeline")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.PIPELINE, Constants.PIPELINE_DURATION);
                    buffComp.buffTimes.put(Buff.PIPELINE, Constants.PIPELINE_DURATION);
                    buffComp.buffValues.put(Buff.PIPELINE, 0);
                } else if (abilityComp.name.equals("radar")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.RADAR, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.RADAR, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.RADAR, 0);
                    // Besides the buff, radar sets the static RenderSystem.radarOn flag.
                    RenderSystem.radarOn = true;
                } else if (abilityComp.name.equals("rewire")) {
                    MyUIInputProcessor.rewireClicked = true;
                    MyUIInputProcessor.rewireAbility = abilityComp;
                    MyUIInputProcessor.rewireSlot = abilityNum;
                    return;
                } else if (abilityComp.name.equals("superposition")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.SUPERPOSITION, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffTimes.put(Buff.SUPERPOSITION, Constants.DEFAULT_BUFF_LENGTH);
                    buffComp.buffValues.put(Buff.SUPERPOSITION, 0);
                } else if (abilityComp.name.equals("supersonic")) {
                    BuffComp buffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
                    buffComp.maxTimes.put(Buff.SUPERSONIC, Constants.SUPERSONIC_DURATION);
                    buffComp.buffTimes.put(Buff.SUPERSONIC, Constants.SUPERSONIC_DURATION);
                    buffComp.buffValues.put(Buff.SUPERSONIC, 0);
                } else if (abilityComp.name.equals("placebo")) {
                    CombatComp playerCombat = entityManager.getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
                    TileComp playerTile = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
                    // placebo and meditate add no buff; each calls CombatProcessor with .4f and
                    // the player's tile position.
                    CombatProcessor.applyHealth(playerCombat, .4f, playerTile.x, playerTile.y);
                } else if (abilityComp.name.equals("meditate")) {
                    CombatComp playerCombat = entityManager.getComponent(gameScreen.getPlayerEntity(), CombatComp.class);
                    TileComp playerTile = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
                    CombatProcessor.applyCognition(playerCombat, .4f, playerTile.x, playerTile.y);
                    // refreshVisibility runs right after the cognition change, before the sound
                    // and cooldown.
                    gameScreen.refreshVisibility();
                } else if (abilityComp.name.equals("wormhole")) {
                    MyUIInputProcessor.wormholeClicked = true;
                    MyUIInputProcessor.wormholeAbility = abilityComp;
                    MyUIInputProcessor.wormholeSlot = abilityNum;
                    return;
                } else {
                    // An unknown name is only logged, but the code still goes on to the sound and
                    // resetCool, so the chip enters cooldown anyway.
                    System.err.println("Unimplemented ability: " + abilityComp.name);
                }
                gameScreen.playSound("ability_chip");
                // The cooldown restarts after the effect is applied, so optimization's clearing of
                // the other slots never touches this one.
                resetCool(gameScreen, abilityComp, abilityNum);
            }
        }
    }

    /**
     * Sets currCool to the full totalCool and shows it on the label of slot abilityNum. The caller
     * must pass the slot the ability sits in, because the label is chosen by slot, not by ability.
     */
    public static void resetCool(GameScreen gameScreen, AbilityComp abilityComp, int abilityNum) {
        abilityComp.currCool = abilityComp.totalCool;
        gameScreen.getUserInterface().updateAbilityCoolLabel(abilityNum, abilityComp.currCool);
    }
}
