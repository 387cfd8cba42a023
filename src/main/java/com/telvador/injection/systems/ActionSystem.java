/*
 * Advances each living entity's queued actions one frame at a time, working only on the head of
 * its queue. Moves interpolate the entity toward a tile over the action's move time and are
 * removed once within tolerance. Melee actions resolve combat in a single call and are removed at
 * once. The first frame of a move also picks the walk animation, opens a closed door on the
 * destination, and can trip the level's motion field for the player. Static helpers turn a
 * direction vector into a facing name or angle and clear pending paths and goals.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelTile;
import com.telvador.injection.MyInputProcessor;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.GoalComp;
import com.telvador.injection.components.MapInteractionComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.ProjectileComp;
import com.telvador.injection.components.SingleAction;
import com.telvador.injection.components.TileComp;

public class ActionSystem extends SubSystem {
	// This class processes ActionComp and CameraFollowComp
	
	private TurnSystem turnSystem;

	public ActionSystem(GameScreen gameScreen, TurnSystem turnSystem) {
		super(gameScreen);
		this.turnSystem = turnSystem;
	}

	@Override
	public void process(float deltaTime) {
		Array<ActionComp> actionComps = entityManager.getAllComponentsOfType(ActionComp.class);
		for (ActionComp actionComp : actionComps) {
			DeathComp deathComp = entityManager.getComponent(actionComp.entity, DeathComp.class);
			// Entities without a DeathComp are treated as alive; empty queues are skipped so
			// processActionComp can always read index 0.
			if (deathComp == null || !deathComp.dead) {
				if (actionComp.actionQueue.size != 0) {
					processActionComp(deltaTime, actionComp);
				}
			}
		}
	}
	
	/**
	 * Caller must ensure the queue is non-empty, since the head is read with get(0).
	 */
	public void processActionComp(float deltaTime, ActionComp actionComp) {
		/** Handles the basic process of processing an action. Must be standalone in order for
		 *  enemies to use this (function call must be directed here rather than to process) */
		SingleAction action = actionComp.actionQueue.get(0);
		switch(action.actionType) {
		case MOVE:
			boolean done = processMove(actionComp, deltaTime);
			if (done) {
				// Popping the head only after the move reports completion keeps the same action
				// active across frames until the entity arrives.
				actionComp.actionQueue.removeIndex(0);
				
				// Move finished, so if this entity has a CameraFollowComp, user is done actions
				CameraFollowComp camFollowComp = entityManager.getComponent(actionComp.entity, CameraFollowComp.class);
				if (camFollowComp != null) {
					gameScreen.getUserInterface().handleTutorial(Constants.tutMoveCancel);

					// Refresh visibility
					TileComp tileComp = entityManager.getComponent(actionComp.entity, TileComp.class);
					if (tileComp != null)
						turnSystem.refreshVisibility(actionComp.entity, tileComp, false);
					
				}
			}
			break;
		case MELEE:
			processMelee(actionComp);
			// Melee is removed in the same frame it runs, so each queued melee action resolves
			// combat exactly once.
			actionComp.actionQueue.removeIndex(0);
			break;
		default:
			break;
		}
	}
	
	public boolean processMove(ActionComp actionComp, float deltaTime) {
		/** Returns true if move finished */
		
		int entity = actionComp.entity;
		SingleAction action = actionComp.actionQueue.get(0);
				
		// The active flag makes this setup run only on the first frame of the move, so the door,
		// motion field and spawn effects fire once per action.
		if (!action.active) {
			/* Activate the action - action will remain active until it is cleared from the queue */
			action.active = true;
			
			NameComp nameComp = entityManager.getComponent(entity, NameComp.class);
			AnimationComp animationComp = entityManager.getComponent(entity, AnimationComp.class);
			PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);

			if (nameComp != null && animationComp != null && positionComp != null) {
				Vector2 end = new Vector2(action.destX, action.destY);
				Vector2 start = new Vector2(positionComp.x, positionComp.y);
					
				if (action.animationName.equals("walk")) {
					// The direction comes from the normalized start-to-destination vector, e.g.
					// from (3,3) to (3,4) gives angle 90, so the animation is name + "_walk_up".
					animationComp.animationName = nameComp.name + "_walk_" + getMoveDirection(end.sub(start).nor());
					animationComp.looping = true;
				} else {
					animationComp.animationName = nameComp.name;
					animationComp.looping = false;
				}
				animationComp.isActive = true;
			}
			
			// Opening doors
			if (entityManager.getComponent(entity, MapInteractionComp.class) != null) {
				LevelTile[][] grid = gameScreen.getLevelManager().getGrid();
				// The grid is indexed [y][x]; only entities with a MapInteractionComp open doors,
				// and only a closed door is changed.
				if (grid[action.destY][action.destX] == LevelTile.DOOR_CLOSED)
					grid[action.destY][action.destX] = LevelTile.DOOR_OPEN;
			}

			// Motion field check
			if (entity == gameScreen.getPlayerEntity() && levelManager.getMotionField() != null && !levelManager.isMotionFieldTriggered()) {
				// The field array holds inclusive bounds as minX, maxX, minY, maxY; only the
				// destination tile is tested, and only for the player before the field has fired.
				if (action.destX >= levelManager.getMotionField()[0] && action.destX <= levelManager.getMotionField()[1] && action.destY >= levelManager.getMotionField()[2] && action.destY <= levelManager.getMotionField()[3]) {
					levelManager.setMotionFieldTriggered();
					System.out.println("Motion field triggered!");
					gameScreen.getUserInterface().setCustomMessage("Unauthorized intruder detected!", true);
					gameScreen.getUserInterface().addConsoleMsg("Motion detection system triggered!");
					// Marking the field triggered first means this burst of ten enemies happens
					// once per level.
					for (int i = 0; i < 10; i++)
						gameScreen.spawnNewEnemy();
										
					// Integer division rounds toward zero, e.g. bounds 10..21 and 4..8 put the
					// sound at (15, 6).
					int midX = (levelManager.getMotionField()[0] + levelManager.getMotionField()[1])/2;
					int midY = (levelManager.getMotionField()[2] + levelManager.getMotionField()[3])/2;
					gameScreen.createSound(midX, midY, 40, 90);
				}
			}
		}

		// Get usual data
		PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);
		if (positionComp == null) {
			System.err.println("Error - ActionComp requires PositionComp");
			return false;
		}
		
		// Get difference vectors
		Vector2 diffVec = new Vector2(action.destX, action.destY).sub(new Vector2(positionComp.x, positionComp.y));
		float totalDistLeft = diffVec.len();

		// Get movement vector
		float currDistToMove = deltaTime / action.moveTime * action.totalDist;
		// Clamping to the remaining distance keeps a long frame from overshooting the destination.
		currDistToMove = Math.min(currDistToMove, totalDistLeft);
		// nor() changes diffVec in place, which is why the remaining length is read before it.
		Vector2 move = diffVec.nor().scl(currDistToMove);
		
		// Move the entity
		positionComp.x += move.x;
		positionComp.y += move.y;

		// Center camera on player if needed
		if (entityManager.getComponent(entity, CameraFollowComp.class) != null && currDistToMove > .1f) {
			gameScreen.setCameraPositionTile(positionComp.x, positionComp.y);
			if (gameScreen.getUserInterface().centerCameraShowing)
				gameScreen.getUserInterface().hideCenterCamBtn();
		}
		
		// See if at destination yet
		boolean reached = false;
		Vector2 testVec = new Vector2(action.destX, action.destY).sub(new Vector2(positionComp.x, positionComp.y));
		float dist = testVec.len();
		// Arrival is judged by distance to the destination, not by elapsed time, so a slow frame
		// rate still ends the move.
		if (dist < Constants.MOVE_TOLERANCE) {
			reached = true;
			
			// Just in case we are in projectile--stop animation
			AnimationComp animationComp = entityManager.getComponent(entity, AnimationComp.class);
			if (animationComp != null)
				animationComp.isActive = false;

			ProjectileComp projectileComp = entityManager.getComponent(entity, ProjectileComp.class);
			if (projectileComp != null) {
				projectileComp.destReached = true;
			}
		}
		
		return reached;
	}
	
	public void processMelee(ActionComp actionComp) {
		// Set up variables
		int entity = actionComp.entity;
		SingleAction action = actionComp.actionQueue.get(0);
		
		if (!action.active) {
			action.active = true;
			NameComp nameComp = entityManager.getComponent(entity, NameComp.class);
			AnimationComp animationComp = entityManager.getComponent(entity, AnimationComp.class);
			PositionComp positionComp = entityManager.getComponent(entity, PositionComp.class);

			if (animationComp != null) {
				animationComp.looping = false;
				if (action.animationName.equals("walk")) {
					// Uses the same direction naming as moves, so a melee with the "walk"
					// animation faces the target tile.
					String moveDir = getMoveDirection(new Vector2(action.destX, action.destY).sub(positionComp.x, positionComp.y).nor());
					animationComp.animationName = nameComp.name + "_walk_" + moveDir;
					animationComp.isActive = true;
				} else {
					// Any other melee animation name simply switches the animation off rather than
					// playing it.
					animationComp.isActive = false;
				}
			}
		}
		
		// Either CombatComp may be absent; both are passed straight to the combat processor.
		CombatComp attacker = entityManager.getComponent(entity, CombatComp.class);
		CombatComp defender = entityManager.getComponent(action.targEntity, CombatComp.class);
		
		// Process combat
		CombatProcessor.processCombat(gameScreen, attacker, defender);
		
	}


	/**
	 * Maps a direction to one of four facings by snapping its angle to the nearest 45 degrees;
	 * diagonals fall to left or right, so only straight vertical directions give up or down.
	 */
	public static String getMoveDirection(Vector2 dir) {
		String direction;
		float ANGCONST = 180f/(float)Math.PI;
		float angle = MathUtils.atan2(dir.y, dir.x) * ANGCONST;
		// E.g. (1,1) is 45 degrees, rounding to 1 and "right"; (0,-1) is -90, giving -2 and
		// "down"; (-1,0) is 180, giving 4 and "left".
		int angInt = MathUtils.round(angle/45f);
		switch(angInt) {
		case -4:
			direction = "left";
			break;
		case -3:
			direction = "left";
			break;
		case -2:
			direction = "down";
			break;
		case -1:
			direction = "right";
			break;
		case 0:
			direction = "right";
			break;
		case 1:
			direction = "right";
			break;
		case 2:
			direction = "up";
			break;
		case 3:
			direction = "left";
			break;
		case 4:
			direction = "left";
			break;
		default:
			System.out.println("Error, impossible? move direction! raw angle = " + angle + ", angInt = " + angInt);
			// An out-of-range octant falls back to "down".
			direction = "down";
			break;
		}
		
		return direction;
	}
	
	public static float getVisionDirection(Vector2 dir) {
		float ANGCONST = 180f/(float)Math.PI;
		// Degrees counterclockwise from the positive x axis, in the range -180 to 180.
		return MathUtils.atan2(dir.y, dir.x) * ANGCONST;
	}
	
	/**
	 * The entity must have both a GoalComp and a PathComp, as neither lookup is checked for null.
	 */
	public static void killActions(int entity, EntityManager entityManager) {
		// Stop actions from taking place
		MyInputProcessor.touched = false;
		entityManager.getComponent(entity, GoalComp.class).goalEntity = -1;
		PathComp pathComp = entityManager.getComponent(entity, PathComp.class);
		pathComp.path.clear();
	}
	
	public static void clearEnemyPaths(int playerEntity, EntityManager entityManager) {
		Array<PathComp> pathComps = entityManager.getAllComponentsOfType(PathComp.class);
		// Every path except the player's is emptied, whether or not its owner is an enemy.
		for (PathComp pathComp : pathComps)
			if (pathComp.entity != playerEntity)
				pathComp.path.clear();
	}

	
}
