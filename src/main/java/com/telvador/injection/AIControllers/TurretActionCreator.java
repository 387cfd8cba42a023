/*
 * Decides a turret's action for one turn: fire at the player when the player is in range and in
 * line of sight, otherwise produce no attack. createAction reads the entity's tile and AI
 * components and works out the move and attack energy costs. It then asks canSeeTile about the
 * player's tile and hands off to ActionCreator.generateRangedAction when that test passes.
 * canSeeTile runs a cheap distance test first and only then the grid line-of-sight check.
 */
package com.telvador.injection.AIControllers;

import com.badlogic.gdx.math.Vector2;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.pathfind.LineOfSight;
import com.telvador.injection.systems.ActionResult;

public class TurretActionCreator {

	public static ActionResult createAction(GameScreen gameScreen, int entity) {
		EntityManager entityManager  = gameScreen.getEntityManager();
		LevelManager levelManager = gameScreen.getLevelManager();

		ResourceManager resourceManager = gameScreen.game.resourceManager;
		
		TileComp tile = entityManager.getComponent(entity, TileComp.class);
		AIComp ai = entityManager.getComponent(entity, AIComp.class);
		ActionResult result;
		
		// Both components are required; without either, the result is a failed ActionResult and
		// nothing else is read.
		if (tile == null || ai == null) {
			System.err.println("[StealthAIActionCreator] Error - Turret Action Creation requires TileComp and AIComp");
			result = new ActionResult(false);
		} else {

			// These defaults of 100 apply only when the entity has no TurnComp; otherwise both
			// costs come from the ActionCreator helpers.
			int moveEnergy = 100;
			int attackEnergy = 100;
			TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
			if (turnComp != null) {
				moveEnergy = ActionCreator.getMoveEnergy(entity, entityManager, turnComp);
				attackEnergy = ActionCreator.getAttackEnergy(entity, entityManager, turnComp);
			}

			if (Constants.DEBUG) { System.out.println("[TurretActionCreator] Debugging..."); }
			LevelTile[][] grid = levelManager.getGrid();
			int playerEntity = gameScreen.getPlayerEntity();
			// playerTile is dereferenced below, so the player entity must carry a TileComp.
			TileComp playerTile = entityManager.getComponent(playerEntity, TileComp.class);
			if (canSeeTile(entityManager, grid, tile, playerTile.x, playerTile.y, ai)) {
				// Firing also needs a CombatComp, whose projectileTexture is passed on as the
				// projectile's graphic.
				CombatComp combat = entityManager.getComponent(entity, CombatComp.class);
				result = ActionCreator.generateRangedAction(entity, entityManager, levelManager, tile, playerTile.x, playerTile.y, playerEntity, attackEnergy, resourceManager, combat.projectileTexture);
			} else {
				// No ranged action is built here; the result is made from the move energy and a
				// true flag.
				result = new ActionResult(moveEnergy, true);
			}
		}
		return result;
	}

	public static boolean canSeeTile(EntityManager entityManager, LevelTile[][] grid, TileComp tile, int destX, int destY, AIComp ai) {
		Vector2 start = new Vector2(tile.x, tile.y);
		Vector2 dest = new Vector2(destX, destY);
		// Euclidean distance with 0.5 of slack. With visionDistance 5, an offset of (3,4) gives
		// 5.0, which is within 5.5; an offset of (4,4) gives about 5.66 and fails before any
		// line-of-sight work.
		if (start.dst(dest) > ai.visionDistance+0.5f) {return false;}
		return LineOfSight.canSeeFromTo(entityManager, grid, tile.x, tile.y, destX, destY);
	}

}
