/*
 * Scans every active item in the level and reacts to the emitters whose radius covers the entity.
 * Painful emitters deal damage for each one in range and never stop the scan. Among the other
 * emitters, only the first in range decides the returned EmitterResult; later ones are skipped.
 * The two helper methods build the attracting and repelling results and change the entity's AI
 * goal or position along the way. If no non-painful emitter applies, the result is a failed
 * ActionResult flagged false.
 */
package com.telvador.injection.AIControllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.systems.ActionResult;
import com.telvador.injection.systems.CombatProcessor;
import com.telvador.injection.systems.EmitterResult;

public class EmitterActionCreator {
	
	public static EmitterResult createAction(GameScreen gameScreen, int entity, int moveEnergy, int attackEnergy) {
		EntityManager entityManager = gameScreen.getEntityManager();
		LevelManager levelManager = gameScreen.getLevelManager();
		// Every active item is fetched; emitters are told apart from other items only by
		// substrings of their NameComp name.
		Array<ActiveItemComp> activeItemComps = entityManager.getAllComponentsOfType(ActiveItemComp.class);
		
		TileComp entityTile = entityManager.getComponent(entity, TileComp.class);
		AIComp entityAI = entityManager.getComponent(entity, AIComp.class);
		
		EmitterResult result = null;
		for (ActiveItemComp activeItemComp : activeItemComps) {
			NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
			TileComp tileComp = entityManager.getComponent(activeItemComp.entity, TileComp.class);
			// One active item lacking a name or tile aborts the whole scan, dropping any result
			// already found.
			if (nameComp == null || tileComp == null) {
				System.err.println("(EmitterActionCreator) Error - nameComp and tileComp must both be !null");
				return new EmitterResult(new ActionResult(false), false);
			}
			
			Vector2 tilePos = new Vector2(tileComp.x, tileComp.y);
			// An item exactly at its radius counts as in range: with radius 3, offset (2,2) is
			// about 2.83 and applies, while offset (3,1) is about 3.16 and is skipped.
			float distance = tilePos.dst(entityTile.x, entityTile.y);
			
			if (distance > activeItemComp.radius) {
				continue;
			} else if (nameComp.name.contains("emitter")) {
				// Standing inside any emitter, painful ones included, resets tempLiquidTurns.
				if (entityAI != null) entityAI.tempLiquidTurns = 0;
				if (nameComp.name.contains("painful")) {
					CombatComp combatComp = entityManager.getComponent(entity, CombatComp.class);
					// Damage is a rounded share of max health; bosses use their own percentage.
					// This runs before the result check below, so every painful emitter in range
					// still hurts after another emitter has set the result.
					int painDamage = MathUtils.round(combatComp.maxHealth * Constants.PAINFUL_PCT);
					if (combatComp.isBoss) painDamage = MathUtils.round(combatComp.maxHealth * Constants.BOSS_PAINFUL_PCT);
					CombatProcessor.applyDamageNoBlood(entityManager, nameComp.displayName, combatComp, painDamage);
					continue;
				} else if (result != null) continue;
				
				// Reached only while no result is set, which gives first-match priority in the
				// order the items were returned.
				if (nameComp.name.contains("attracting")) {
					result = createAttractingAction(entity, entityManager, activeItemComp);
				} else if (nameComp.name.contains("repelling")) {
					result = createRepellingAction(entity, entityManager, levelManager, moveEnergy, activeItemComp);
				} else if (nameComp.name.contains("confusing") || nameComp.name.contains("high_power")) {
					// Confusion is written straight into the buff maps with time 2 and value 0;
					// the entity keeps its turn because the ActionResult fails and the flag is
					// false.
					BuffComp buffComp = entityManager.getComponent(entity, BuffComp.class);
					buffComp.buffTimes.put(Buff.CONFUSED, 2);
					buffComp.maxTimes.put(Buff.CONFUSED, 2);
					buffComp.buffValues.put(Buff.CONFUSED, 0);
					result = new EmitterResult(new ActionResult(false), false);
				} else if (nameComp.name.contains("stunning")) {
					// Stunning spends the whole move energy and flags the turn as handled.
					result = new EmitterResult(new ActionResult(moveEnergy, true), true);
				}
			}
		}
		
		// Reached when nothing matched or only painful emitters were in range.
		if (result == null) return new EmitterResult(new ActionResult(false), false);
		else return result;
	}
	
	/**
	 * Redirects the AI toward the emitter with goal priority 100 and awareness 2. When the entity
	 * already stands on the emitter's tile, its move energy is subtracted directly from TurnComp
	 * and success is reported. Otherwise a failed ActionResult flagged true is returned.
	 */
	public static EmitterResult createAttractingAction(int entity, EntityManager entityManager, ActiveItemComp activeItemComp) {
		if (Constants.DEBUG) System.out.println("Debugging...");
		AIComp aiComp = entityManager.getComponent(entity, AIComp.class);
		aiComp.awareness = 2;
		aiComp.goalEntity = activeItemComp.entity;
		aiComp.goalPriority = 100;
		
		TileComp goalTile = entityManager.getComponent(activeItemComp.entity, TileComp.class);
		aiComp.goalX = goalTile.x;
		aiComp.goalY = goalTile.y;
		
		EmitterResult result;
		TileComp entityTile = entityManager.getComponent(entity, TileComp.class);
		if (entityTile.x == goalTile.x && entityTile.y == goalTile.y) {
			TurnComp entityTurn = entityManager.getComponent(entity, TurnComp.class);
			entityTurn.energy -= entityTurn.moveEnergy;
			result = new EmitterResult(new ActionResult(true), true);
		} else {
			result = new EmitterResult(new ActionResult(false), true);
		}
		
		return result;
	}
	
	/**
	 * Tries to move the entity away from the emitter's tile. A successful move has its energy
	 * forced to 100 regardless of moveEnergy. If no move is possible, a successful 100-energy
	 * ActionResult is returned instead, so the entity still loses its turn.
	 */
	public static EmitterResult createRepellingAction(int entity, EntityManager entityManager, LevelManager levelManager,
													  int moveEnergy, ActiveItemComp activeItemComp) {
		TileComp entityTile = entityManager.getComponent(entity, TileComp.class);
		TileComp emitterTile = entityManager.getComponent(activeItemComp.entity, TileComp.class);
		ActionResult result = ActionCreator.getMoveAwayAction(entity, entityManager, levelManager, 
															  entityTile, emitterTile.x, emitterTile.y, moveEnergy);
		EmitterResult emitterResult;
		if (result.success) {
			result.energy = 100;
			emitterResult = new EmitterResult(result, true);
		} else {
			emitterResult = new EmitterResult(new ActionResult(100, true), true);
		}
		
		return emitterResult;
	}
}
