/*
 * Switches placed items between active and inactive states and resolves mine explosions.
 * Activation starts a looping animation named after the item, shows the detonate button for remote
 * or atomic items, and starts an emitter's sound loop. Deactivation removes the animation,
 * rechecks whether the detonate button should stay visible, and swaps an emitter to its spent
 * texture while stopping its loop. An explosion damages combatants within the item's radius,
 * picking its damage from the tier digit and type in the item's texture name.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.pathfind.LineOfSight;

public class ActiveItems {
	/** Helper class, handles everything to do with active items activation and deactivation */
	
	public static void activate(EntityManager entityManager, int item, UserInterface userInterface) {
		NameComp nameComp = entityManager.getComponent(item, NameComp.class);
		// Items whose names contain "atomic" or "high_power" get no animation here; every other
		// item loops an animation keyed by its own name.
		if (!nameComp.name.contains("atomic") && !nameComp.name.contains("high_power")) {
			AnimationComp animationComp = new AnimationComp(item);
			animationComp.animationName = nameComp.name;
			animationComp.isActive = true;
			animationComp.looping = true;
			entityManager.addComponent(item, animationComp);
		}
		
		// Special stuff to handle certain items - TODO do these if checks already in UI class before calling this?
		if (nameComp.name.contains("remote") || nameComp.name.contains("atomic")) {
			if (!userInterface.btnDetonate.isVisible())
				userInterface.btnDetonate.setVisible(true);
		} if (nameComp.name.contains("emitter")) {
			// The loop is keyed by the item entity so stopLoop can end this emitter's sound alone.
			userInterface.getGameScreen().startLoop("emitter", item);
		}
		
	}
	
	/**
	 * Unlike activate, no name checks or UI changes apply: the item just starts its looping
	 * animation.
	 */
	public static void activateProximity(EntityManager entityManager, int item) {
		NameComp nameComp = entityManager.getComponent(item, NameComp.class); 
		
		// activate
		AnimationComp animationComp = new AnimationComp(item);
		animationComp.animationName = nameComp.name;
		animationComp.isActive = true;
		animationComp.looping = true;
		entityManager.addComponent(item, animationComp);	
	}
	
	public static void deactivate(EntityManager entityManager, int item, UserInterface userInterface) {
		// Always stops animation
		entityManager.removeComponent(item, AnimationComp.class);
		
		// deactivate specific items - TODO do these if checks in UI class before calling this?
		NameComp itemNameComp = entityManager.getComponent(item, NameComp.class); 
		// Remote and atomic items take the first branch, so an item also named "emitter" would not
		// be handled as one here.
		if (itemNameComp.name.contains("remote") || itemNameComp.name.contains("atomic")) {
			handleDetonateButton(entityManager, userInterface);
		} else if (itemNameComp.name.contains("emitter")) {
			RenderComp renderComp = entityManager.getComponent(item, RenderComp.class);
			renderComp.texture = userInterface.getGameScreen().game.resourceManager.findRegion("emitter_dead");
			renderComp.textureName = "emitter_dead";
			// Both sub row and sub column are set to -1 along with the new texture name and
			// region.
			renderComp.textureSubRow = -1;
			renderComp.textureSubCol = -1;
			userInterface.getGameScreen().stopLoop("emitter", item);
		}
	
		
	}
	
	public static void handleDetonateButton(EntityManager entityManager, UserInterface userInterface) {
		// Detonate button stays visible while any remote or atomic item is active
		Array<ActiveItemComp> activeItemComps = entityManager.getAllComponentsOfType(ActiveItemComp.class);
		boolean remoteStillActive = false;
		for (ActiveItemComp activeItemComp : activeItemComps) {
			NameComp nameComp = entityManager.getComponent(activeItemComp.entity, NameComp.class);
			if (nameComp.name.contains("remote") || nameComp.name.contains("atomic")) {
				remoteStillActive = true;
				break;
			}
		}
		// A scan that finds nothing hides the button, so the last remote or atomic item going
		// inactive clears it.
		userInterface.btnDetonate.setVisible(remoteStillActive);
	}
	
	
	public static void explodeMine(GameScreen gameScreen, EntityManager entityManager, int item, int levelNum, ResourceManager resourceManager) {
		// Stop if deathComp says so
		DeathComp deathComp = entityManager.getComponent(item, DeathComp.class);
		// The dead flag set below makes a second call for the same mine return here with no
		// effect.
		if (deathComp.dead) return; 
				
		// Deal damage to all targets - TODO only to combat comp hostiles
		int tier;
		ActiveItemComp activeItemComp = entityManager.getComponent(item, ActiveItemComp.class);
		TileComp mineTile = entityManager.getComponent(item, TileComp.class);
		// The explosion visual is created before damage, at the mine's tile.
		EntityTemplates.createBigExplosion(entityManager, mineTile.x, mineTile.y, resourceManager);
		
		
		Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
		RenderComp renderComp = entityManager.getComponent(item, RenderComp.class);
		if (renderComp.textureName.contains("atomic"))
			tier = -1;
		else
			tier = Integer.parseInt(renderComp.textureName.substring(renderComp.textureName.length()-1));
		for (CombatComp combatComp : combatComps) {
			TileComp targetTile = entityManager.getComponent(combatComp.entity, TileComp.class);
			if (targetTile != null) {
				// Range is straight-line tile distance, e.g. mine at (5,5) and target at (8,9) is
				// 5 tiles, inside a radius of 5.
				if (new Vector2(targetTile.x, targetTile.y).dst(mineTile.x, mineTile.y) <= activeItemComp.radius) {
					// Hacked mines skip the line-of-sight test and hit everything within the
					// radius.
					if (activeItemComp.hacked || LineOfSight.canSeeFromTo(entityManager, gameScreen.getLevelManager().getGrid(), mineTile.x, mineTile.y, targetTile.x, targetTile.y)) {
						BuffComp buffComp = entityManager.getComponent(combatComp.entity, BuffComp.class);
						// A target with any remaining heat shield time takes no damage from this
						// blast.
						if (buffComp != null && buffComp.buffTimes.get(Buff.HEAT_SHIELD, 0) > 0) {
							// Heat shield blocks the explosion
						} else {
							if (tier == -1) {
								CombatProcessor.applyDamage(entityManager, item, combatComp, Constants.ATOMIC_MINE_DAMAGE, levelNum, resourceManager);
							} else {
								// A tier N mine reads MINE_DAMAGE[N-1]; hacking doubles it and the
								// type multiplier is applied afterwards, with timed taking
								// precedence over remote and proximity.
								int mineDamage = Constants.MINE_DAMAGE[tier-1];
								if (activeItemComp.hacked) mineDamage *= 2;
								if (renderComp.textureName.contains("timed")) mineDamage *= Constants.TIMED_MINE_MULT;
								else if (renderComp.textureName.contains("remote")) mineDamage *= Constants.REMOTE_MINE_MULT;
								else if (renderComp.textureName.contains("proximity")) mineDamage *= Constants.PROXIMITY_MINE_MULT;
								CombatProcessor.applyDamage(entityManager, item, combatComp, mineDamage, levelNum, resourceManager);
							}
						}
					}
				}
			}
		}
		
		// Marked dead only after all damage is dealt, so a mine fires fully once.
		deathComp.dead = true;
		
		// The AI-audible sound is optional per item, but the explosion sound effect always plays.
		if (activeItemComp.makesSound) gameScreen.createSound(mineTile.x, mineTile.y, Constants.EXPLOSION_VOLUME, Constants.EXPLOSION_PRIORITY);
		gameScreen.playSound("explosion");
	}
	
	
}
