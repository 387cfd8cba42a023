/*
 * Decides one turn for a drone entity, aiming to keep the player about three path steps away while
 * the player is in view. canSeeTile gates the choice with a cheap distance check before a
 * line-of-sight test. While the player is seen, the drone raises awareness, emits a sound and
 * recomputes its path, then steps closer, backs off or waits depending on path length. The path in
 * PathComp persists across turns: the seeing branch overwrites it and the unseen branch keeps
 * using it, so the drone keeps following the last route it saw.
 */
package com.telvador.injection.AIControllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.LevelTile;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.pathfind.AStar;
import com.telvador.injection.pathfind.LineOfSight;
import com.telvador.injection.systems.ActionResult;

public class DroneFollowActionCreator {
	
	public static ActionResult createAction(GameScreen gameScreen, int entity) {
		EntityManager entityManager = gameScreen.getEntityManager();
		LevelManager levelManager = gameScreen.getLevelManager();
		ResourceManager resourceManager = gameScreen.game.resourceManager;
		
		TileComp tileComp = entityManager.getComponent(entity, TileComp.class);
		PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
		AIComp aiComp = entityManager.getComponent(entity,  AIComp.class);
		// The three components are mandatory; missing any yields a failed ActionResult instead of
		// an exception.
		if (tileComp == null || pathComp == null || aiComp == null) {
			System.err.println("[StealthAIActionCreator] Error - Turret Action Creation requires TileComp, PathComp, and AIComp");
			return new ActionResult(false);
		}
		
		// Fallback move cost used when the entity has no TurnComp.
		int moveEnergy = 100;
		TurnComp turnComp = entityManager.getComponent(entity, TurnComp.class);
		if (turnComp != null) {
			moveEnergy = ActionCreator.getMoveEnergy(entity, entityManager, turnComp);
			ActionCreator.getAttackEnergy(entity, entityManager, turnComp);
		}
		
		ActionResult result;
		if (Constants.DEBUG) System.out.println("[DroneFollowActionCreator] Debugging...");
		TileComp playerTile = entityManager.getComponent(gameScreen.getPlayerEntity(), TileComp.class);
		int desiredDist = 3;
		
		// Awareness is reset to 2 every turn and raised to 3 only while the player is visible.
		aiComp.awareness = 2;
		if (canSeeTile(entityManager, levelManager.getGrid(), tileComp, playerTile.x, playerTile.y, aiComp)) {
			gameScreen.getUserInterface().handleTutorial(Constants.tutDrone);
			
			gameScreen.createSound(tileComp.x, tileComp.y, aiComp.currAlertVolume, 90);
			// Roughly one sighting turn in ten raises the alert volume, so the sound grows the
			// longer the player stays in view.
			if (MathUtils.random() < 0.1) aiComp.currAlertVolume++;
			
			aiComp.awareness = 3;
			pathComp.path = AStar.getPath(levelManager.getGrid(), entityManager, gameScreen.getPlayerEntity(), tileComp.x, tileComp.y, playerTile.x, playerTile.y);
			// The path length picks the case: a 5-step path exceeds 3, so the drone steps closer;
			// a 2-step path is too close, so it moves away; exactly 3 makes it hold position.
			if (pathComp.path.size > desiredDist) {
				// Popping the head leaves only the remaining steps stored; entries are flattened
				// grid indices decoded with the level width.
				int nextTileInd = pathComp.path.removeIndex(0);
				int width = levelManager.getWidth();
				int nextTileX = AStar.ind2x(nextTileInd, width);
				int nextTileY = AStar.ind2y(nextTileInd, width);
				result = ActionCreator.generateMoveAction(entity, entityManager, levelManager,
										  nextTileX, nextTileY, moveEnergy, false);
			} else if (pathComp.path.size < desiredDist) {
				result = ActionCreator.getMoveAwayActionDrone(entity, entityManager, levelManager,
											   				  tileComp, playerTile, moveEnergy);
			} else {
				// Holding position still reports success and spends moveEnergy, so the turn is
				// consumed.
				result = new ActionResult(moveEnergy, true);
			}
		
		} else if (pathComp.path.size > 0) {
			// --- Move along path ---
			int nextTileInd = pathComp.path.removeIndex(0);
			// A route stored during an earlier sighting keeps being consumed one tile per turn
			// after the player leaves view.
			int width = levelManager.getWidth();
			int nextTileX = AStar.ind2x(nextTileInd, width);
			int nextTileY = AStar.ind2y(nextTileInd, width);
			result = ActionCreator.generateMoveAction(entity, entityManager, levelManager,
													  nextTileX, nextTileY, moveEnergy, false);
		} else {
			// With no sighting and no stored path the drone idles but still spends its move
			// energy.
			result = new ActionResult(moveEnergy, true);
		}
		
		return result;
	}
	
	public static boolean canSeeTile(EntityManager entityManager, LevelTile[][] grid, TileComp tileComp, int targetX, int targetY, AIComp aiComp) {
		// only do a LOS check if within distance
		Vector2 tilePos = new Vector2(tileComp.x, tileComp.y);
		Vector2 targetPos = new Vector2(targetX, targetY);
		// The +0.5 tolerance widens the Euclidean range: with visionDistance 5, a target at offset
		// (5,1) is about 5.10 away and still passes to the line-of-sight test.
		if (tilePos.dst(targetPos) > aiComp.visionDistance+0.5f) return false;
		return LineOfSight.canSeeFromTo(entityManager, grid, tileComp.x, tileComp.y, targetX, targetY);
	}
}
