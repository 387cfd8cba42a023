/*
 * Applies a used syringe's effects to the player entity. `use` reads the syringe type from the
 * player's syringe name, checks whether the player's CHEMICAL_IMMUNITY buff has turns left, and
 * passes that flag to one of four buff methods. Each buff method shows violet floating text over
 * the player and writes the buff into the player's BuffComp with equal max and remaining times.
 * Without immunity, each also deals a tenth of max health as damage. `specialSyringe` is separate:
 * it restores health and cognition, adds 1000 turn energy and refreshes visibility around the
 * player.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.Color;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.FloatingText;
import com.telvador.injection.LevelManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;

public class Syringes {
    public static void use(int syringeEntity, int player, EntityManager entityManager, UserInterface userInterface) {
        NameComp nameComp = entityManager.getComponent(syringeEntity, NameComp.class);
        // The type is the second underscore-separated part of the name, so "x_speed" gives
        // "speed"; a name with no underscore throws here.
        String syringeType = nameComp.name.split("_")[1];

        boolean immunity = false;
        BuffComp buffComp = entityManager.getComponent(player, BuffComp.class);
        // A missing BuffComp or a missing CHEMICAL_IMMUNITY entry both count as not immune,
        // because the lookup defaults to 0.
        if (buffComp != null && buffComp.buffTimes.get(Buff.CHEMICAL_IMMUNITY, 0) > 0) {
            immunity = true;
        }

        // The message is added before the type is checked, so an unknown type still shows "Used
        // ... syringe" before the error below.
        userInterface.addConsoleMsg("Used " + syringeType + " syringe");
        if (syringeType.equals("speed")) {
            speedSyringe(player, entityManager, immunity);
        } else if (syringeType.equals("damage")) {
            damageSyringe(player, entityManager, immunity);
        } else if (syringeType.equals("absorption")) {
            absorptionSyringe(player, entityManager, immunity);
        } else if (syringeType.equals("dodge")) {
            dodgeSyringe(player, entityManager, immunity);
        } else {
            System.err.println("[Syringes] Error - unimplemented syringe type " + syringeType);
        }
    }

    public static void speedSyringe(int player, EntityManager entityManager, boolean immunity) {
        addFloatingText("ENERGIZED", player, entityManager);
        // With immunity the buff lasts twice DEFAULT_SYRINGE_DURATION and the health cost below is
        // skipped, so immunity is a double benefit.
        int maxTimes = Constants.DEFAULT_SYRINGE_DURATION;
        if (immunity) {
            maxTimes *= 2;
        }

        // Unlike `use`, this assumes the player has a BuffComp.
        BuffComp buffComp = entityManager.getComponent(player, BuffComp.class);
        // Writing maxTimes and buffTimes replaces any running speed buff, so a second syringe
        // resets the duration rather than adding to it; TurnSystem then ticks buffTimes down and
        // removes all three entries when it reaches zero.
        buffComp.maxTimes.put(Buff.ENHANCED_SPEED, maxTimes);
        buffComp.buffTimes.put(Buff.ENHANCED_SPEED, maxTimes);
        // TurnSystem.processBuff has no case for this buff, so the value is only a placeholder
        // entry.
        buffComp.buffValues.put(Buff.ENHANCED_SPEED, 0);

        if (immunity == false) {
            applySyringeDamage(player, entityManager, "Speed Syringe");
        }
    }

    public static void damageSyringe(int player, EntityManager entityManager, boolean immunity) {
        addFloatingText("ENHANCED DAMAGED", player, entityManager);
        int maxTimes = Constants.DEFAULT_SYRINGE_DURATION;
        if (immunity) {
            maxTimes *= 2;
        }

        BuffComp buffComp = entityManager.getComponent(player, BuffComp.class);
        buffComp.maxTimes.put(Buff.ENHANCED_DAMAGE, maxTimes);
        buffComp.buffTimes.put(Buff.ENHANCED_DAMAGE, maxTimes);
        buffComp.buffValues.put(Buff.ENHANCED_DAMAGE, 0);

        if (immunity == false) {
            applySyringeDamage(player, entityManager, "Damage Syringe");
        }
    }

    public static void absorptionSyringe(int player, EntityManager entityManager, boolean immunity) {
        addFloatingText("ENHANCED ABSORPTION", player, entityManager);
        int maxTimes = Constants.DEFAULT_SYRINGE_DURATION;
        if (immunity) {
            maxTimes *= 2;
        }

        BuffComp buffComp = entityManager.getComponent(player, BuffComp.class);
        buffComp.maxTimes.put(Buff.ENHANCED_ABSORPTION, maxTimes);
        buffComp.buffTimes.put(Buff.ENHANCED_ABSORPTION, maxTimes);
        buffComp.buffValues.put(Buff.ENHANCED_ABSORPTION, 0);

        if (immunity == false) {
            applySyringeDamage(player, entityManager, "Absorption Syringe");
        }
    }

    public static void dodgeSyringe(int player, EntityManager entityManager, boolean immunity) {
        addFloatingText("ENHANCED DODGE", player, entityManager);
        int maxTimes = Constants.DEFAULT_SYRINGE_DURATION;
        if (immunity) {
            maxTimes *= 2;
        }

        BuffComp buffComp = entityManager.getComponent(player, BuffComp.class);
        buffComp.maxTimes.put(Buff.ENHANCED_DODGE, maxTimes);
        buffComp.buffTimes.put(Buff.ENHANCED_DODGE, maxTimes);
        buffComp.buffValues.put(Buff.ENHANCED_DODGE, 0);

        if (immunity == false) {
            applySyringeDamage(player, entityManager, "Dodge Syringe");
        }
    }

    /**
     * The cost is a tenth of max health, truncated by integer division: 95 max health deals 9, and
     * under 10 max health deals 0.
     */
    public static void applySyringeDamage(int player, EntityManager entityManager, String attackerName) {
        CombatComp combatComp = entityManager.getComponent(player, CombatComp.class);
        CombatProcessor.applyDamageNoBlood(entityManager, attackerName, combatComp, combatComp.maxHealth / 10);
    }

    /**
     * Not reached through `use`; it needs the LevelManager to refresh visibility after the energy
     * boost.
     */
    public static void specialSyringe(int player, EntityManager entityManager, LevelManager levelManager) {
        addFloatingText("FULLY REJUVINATED", player, entityManager);
        CombatComp combatComp = entityManager.getComponent(player, CombatComp.class);
        TileComp tileComp = entityManager.getComponent(player, TileComp.class);
        CombatProcessor.applyHealth(combatComp, 1f, tileComp.x, tileComp.y, 0.25f);
        CombatProcessor.applyCognition(combatComp, 1f, tileComp.x, tileComp.y, 0.5f);

        // The second text is given a delay so it does not overlap the first at the same position.
        addFloatingText("ULTRA ENERGIZED", player, entityManager, 0.75f);
        TurnComp turnComp = entityManager.getComponent(player, TurnComp.class);
        // TurnSystem lets an entity keep acting while its energy is above zero, so 1000 extra
        // energy buys many actions before the turn passes.
        turnComp.energy += 1000;

        // Uses the shared TurnSystem.turn counter so visibility is stamped with the current turn.
        levelManager.refreshVisibility(tileComp.x, tileComp.y, combatComp, TurnSystem.turn, entityManager);
    }

    /**
     * Floating text is placed at the PositionComp coordinates, not the TileComp tile, and queued
     * on RenderSystem's shared list.
     */
    public static void addFloatingText(String text, int player, EntityManager entityManager) {
        PositionComp positionComp = entityManager.getComponent(player, PositionComp.class);
        RenderSystem.floatingTexts.add(new FloatingText(text, Color.VIOLET, positionComp.x, positionComp.y));
    }

    public static void addFloatingText(String text, int player, EntityManager entityManager, float delay) {
        PositionComp positionComp = entityManager.getComponent(player, PositionComp.class);
        RenderSystem.floatingTexts.add(new FloatingText(text, Color.VIOLET, delay, positionComp.x, positionComp.y));
    }
}
