/*
 * Resolves every live projectile once per process call. Each one's float position is rounded to a
 * grid cell, and that cell is checked for a projectile stopper, ignoring the owner's own cell. The
 * result is a hit (ranged combat or a confusion buff), a stop at a wall, closed or locked door, or
 * the destination, or a plain move of the projectile's tile. Stopping charges the owner's turn and
 * either kills the projectile, with grenade and vial effects, or drops it as an item through land.
 * Landed mines and emitters become active items, and the player's HACK buff enlarges them.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Buff;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelTile;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.ActiveItemComp;
import com.telvador.injection.components.BlockVisionComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.ProjectileComp;
import com.telvador.injection.components.ProjectileStopperComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;

public class ProjectileSystem extends SubSystem {
	private UserInterface userInterface;
	/**
	 * Used only when a shatterproof vial lands, to spill its liquid onto the landing cell.
	 */
	private DeathSystem deathSystem;
	
	public ProjectileSystem(GameScreen gameScreen, DeathSystem deathSystem) {
		super(gameScreen);
		
		userInterface = gameScreen.getUserInterface();
		this.deathSystem = deathSystem;
	}
	
	@Override
	public void process(float deltaTime) {		
		Array<ProjectileComp> projectileComps = entityManager.getAllComponentsOfType(ProjectileComp.class);
		// Fetched once per call and rescanned for every projectile, so the stopper lookup costs
		// projectiles times stoppers.
		Array<ProjectileStopperComp> projectileStopperComps = entityManager.getAllComponentsOfType(ProjectileStopperComp.class);
		
		for (ProjectileComp projectileComp : projectileComps) {
			
			PositionComp projPositionComp = entityManager.getComponent(projectileComp.entity, PositionComp.class);
			// MathUtils.round adds 0.5 and floors, so a position of (3.6, 2.4) tests cell (4, 2).
			int projX = MathUtils.round(projPositionComp.x);
			int projY = MathUtils.round(projPositionComp.y);
			TileComp ownerTile = entityManager.getComponent(projectileComp.owner, TileComp.class);
			
			// -1 marks that no stopper was found on the cell.
			int targetEntity = -1;
			ProjectileStopperComp targetProjStopper = null;
			CombatComp targetCombat = null;
			// Find projectile stoppers on the tile
			for (ProjectileStopperComp projectileStopperComp : projectileStopperComps) {
				TileComp testTile = entityManager.getComponent(projectileStopperComp.entity, TileComp.class);
				
				if (projX == testTile.x && projY == testTile.y) {					
					// Stoppers sharing the owner's cell are skipped, so a shot cannot hit its own
					// shooter's cell. With no owner tile nothing is skipped.
					if (ownerTile != null && projX == ownerTile.x && projY == ownerTile.y) { continue; }
					
					// When several stoppers share the cell, the last one scanned is kept, unless a
					// high-priority combatant turns up and ends the scan at once.
					targetEntity = testTile.entity;
					targetProjStopper = projectileStopperComp;
					targetCombat = entityManager.getComponent(projectileStopperComp.entity, CombatComp.class);
					
					// Break if high priority
					if (targetCombat.highPriority) { break; }
				}
			}
			
			if (targetProjStopper != null) {
				if (targetProjStopper.allowsPenetration) {
					// A penetrating stopper lets the projectile's tile move onto the stopper's
					// cell before stopping. stopProjectile then makes its noise and drops the item
					// there, not on the cell before.
					TileComp projTile = entityManager.getComponent(projectileComp.entity, TileComp.class);
					if (projTile != null) {
						projTile.x = projX;
						projTile.y = projY;
					}
				}
			}
			
			// Is projectile stopped
			boolean stopped = false;
			if (targetEntity > -1) {
				stopped = true;
				
				if (projectileComp.isRangedCombat) {
					CombatComp ownerCombat = entityManager.getComponent(projectileComp.owner, CombatComp.class);
					// Damage and effects between owner and target are left to CombatProcessor; the
					// projectile only picks the pair.
					CombatProcessor.processCombat(gameScreen, ownerCombat, targetCombat);
					
				} else if (projectileComp.isRewire) {
					BuffComp buffComp = entityManager.getComponent(targetEntity, BuffComp.class);
					if (buffComp != null) {
						// Both max and remaining time are set, so the confusion starts full for
						// REWIRE_DURATION turns.
						buffComp.maxTimes.put(Buff.CONFUSED, Constants.REWIRE_DURATION);
						buffComp.buffTimes.put(Buff.CONFUSED, Constants.REWIRE_DURATION);
						buffComp.buffValues.put(Buff.CONFUSED, 0);
					}
					
				}

				stopProjectile(projectileComp);
			} else if (projectileComp.destReached) {
				stopProjectile(projectileComp);
			} else {
				// The grid is indexed by row y, then column x. The tile is not moved on a wall or
				// door, so the projectile stops on its previous cell.
				LevelTile tile = levelManager.getGrid()[projY][projX];
				if (tile == LevelTile.WALL || tile == LevelTile.DOOR_CLOSED || tile == LevelTile.DOOR_LOCKED) {
					stopped = true;
					stopProjectile(projectileComp); 
				}
			}
			
			if (!stopped) {
				// Move projectile
				TileComp tileComp = entityManager.getComponent(projectileComp.entity, TileComp.class);
				// The tile follows the rounded position only while the projectile is still flying.
				if (tileComp != null) { tileComp.x = projX; tileComp.y = projY; }
			}
			
			// The alerted flag makes this fire once per projectile. It fires only when the owner
			// has a camera-follow component, even if the shot stops on this same frame.
			if (projectileComp.isRangedCombat && projectileComp.dies && !projectileComp.alerted) {
				CameraFollowComp cfc = entityManager.getComponent(projectileComp.owner, CameraFollowComp.class);
				if (cfc != null) {
					projectileComp.alerted = true;
					
					if (gameScreen.doSound) {
						RenderComp renderComp = entityManager.getComponent(projectileComp.entity, RenderComp.class);
						// The played sample depends on texture name. Other textures play nothing
						// but still emit the in-world sound below at the owner's cell.
						if (renderComp.textureName.equals("bullet")) {
							gameScreen.playSound("gunshot1");
						} else if (renderComp.textureName.equals("em_beam")) {
							gameScreen.playSound("gunshot2");
						} else if (renderComp.textureName.equals("particle_beam")) {
							gameScreen.playSound("gunshot3");
						} 
					}
					
					if (cfc != null) { gameScreen.createSound(ownerTile.x, ownerTile.y, Constants.GUNSHOT_VOLUME, Constants.COMBAT_PRIORITY); }
				}
			}
		}
	}
	
	/**
	 * Every stop path in process ends here. Subtracting the shot's energy and clearing blocking
	 * hands control back to the owner's turn.
	 */
	public void stopProjectile(ProjectileComp projectileComp) {
		TurnComp ownerTurn = entityManager.getComponent(projectileComp.owner, TurnComp.class);
		if (ownerTurn != null) {
			// Pass fire action
			ownerTurn.energy -= projectileComp.energy;
			ownerTurn.blocking = false;
		}
		
		if (projectileComp.dies) {
			DeathComp deathComp = entityManager.getComponent(projectileComp.entity, DeathComp.class);
			if (deathComp != null) { deathComp.dead = true; }
			
			TileComp tileComp = entityManager.getComponent(projectileComp.entity, TileComp.class);
			// The impact noise is made at the projectile's last tile, with fixed volume and
			// priority arguments.
			if (tileComp != null) { gameScreen.createSound(tileComp.x, tileComp.y, 6, 10); } 
			
			NameComp nameComp = entityManager.getComponent(projectileComp.entity, NameComp.class);
			// Grenades match by exact name; any name containing "vial" only plays a shatter sound.
			if (nameComp.name.equals("smoke_grenade")) {
				createSmoke(tileComp.x, tileComp.y);
			} else if (nameComp.name.equals("flash_grenade")) {
				createFlash(tileComp.x, tileComp.y);
			} else if (nameComp.name.contains("vial")) {
				gameScreen.playSound("shatter");
			}
		} else { 
			// A projectile that survives snaps its float position onto its tile. Removing
			// ProjectileComp and ActionComp takes it out of the next process pass before it
			// becomes a ground item.
			PositionComp projPosition = entityManager.getComponent(projectileComp.entity, PositionComp.class);
			TileComp projTile = entityManager.getComponent(projectileComp.entity, TileComp.class);
			projPosition.x = projTile.x;
			projPosition.y = projTile.y;
			
			entityManager.removeComponent(projectileComp.entity, ProjectileComp.class);
			entityManager.removeComponent(projectileComp.entity, ActionComp.class);
			land(projectileComp.entity);
		}
		
	}
	
	/**
	 * Turns a landed item into ground content. Names containing "mine" or "emitter" become active,
	 * unpickupable devices; anything else becomes an ordinary pickupable item.
	 */
	public void land(int item) {
		NameComp nameComp = entityManager.getComponent(item, NameComp.class); 
		TileComp tileComp = entityManager.getComponent(item, TileComp.class);
		
		RenderComp renderComp = entityManager.getComponent(item, RenderComp.class);
		
		if (nameComp.name.contains("mine") || nameComp.name.contains("emitter")) {
			renderComp.drawOrder = 4;
			
			boolean hack = false;
			BuffComp playerBuffComp = entityManager.getComponent(gameScreen.getPlayerEntity(), BuffComp.class);
			if (playerBuffComp != null) {
				// A missing HACK entry reads as 0, so only a running HACK buff on the player
				// counts.
				if (playerBuffComp.buffTimes.get(Buff.HACK, 0) > 0) {
					hack = true;
				}
			}
			
			ActiveItemComp activeItemComp = new ActiveItemComp(item);
			
			if (nameComp.name.contains("emitter")) {
				activeItemComp.showRadius = true;
				activeItemComp.radius = Constants.EMITTER_RADIUS;
				activeItemComp.color = new Color(0.5f, 0.5f, 1, 0.2f);
				
				// Hacking doubles the emitter radius, so EMITTER_RADIUS r becomes 2r, and tints
				// the ring.
				if (hack) { activeItemComp.radius *= 2; activeItemComp.color = new Color(0.5f, 0.7f, 1, 0.2f); }
				
			} else if (nameComp.name.contains("mine")) {
				activeItemComp.showRadius = true;
				if (nameComp.name.contains("atomic")) {
					activeItemComp.radius = Constants.ATOMIC_MINE_RADIUS;
				} else {
					activeItemComp.radius = Constants.MINE_RADIUS;
				}
				activeItemComp.color = new Color(1, 0.5f, 0.5f, 0.2f);
				
				if (hack) { 
					activeItemComp.color = new Color(1, 0.8f, 0.5f, 0.2f); 
					activeItemComp.hacked = true;
					activeItemComp.radius *= 2;
				} 
			}
			
			// Emitters get EMITTER_TURNS, doubled when hacked. Timed mines get TIMED_MINE_TURNS,
			// and every other mine gets -1.
			if (nameComp.name.contains("emitter")) {
				activeItemComp.turnsLeft = Constants.EMITTER_TURNS;
				if (hack) { activeItemComp.turnsLeft *= 2; }
				
			} else if (nameComp.name.contains("timed")) {
				activeItemComp.turnsLeft = Constants.TIMED_MINE_TURNS;
				
			} else {
				activeItemComp.turnsLeft = -1;
			}
			
			//HAX!
			if (nameComp.name.contains("high_power")) {
				// Applied after the hack doubling, so a high-power item always ends with its own
				// fixed radius and turns, whether hacked or not.
				activeItemComp.radius = Constants.HIGH_POWER_EMITTER_RADIUS;
				activeItemComp.turnsLeft = Constants.HIGH_POWER_EMITTER_TURNS;
			}
			
			// The component must be attached before activate, which works from the item's entity.
			entityManager.addComponent(item, activeItemComp);
			ActiveItems.activate(entityManager, item, userInterface);
			
			PickupComp pickupComp = entityManager.getComponent(item, PickupComp.class);
			pickupComp.onGround = true;
			// Placed devices stay on the ground but cannot be picked back up.
			pickupComp.pickupable = false;
			
			gameScreen.createSound(tileComp.x, tileComp.y, Constants.ACTIVE_ITEM_VOLUME, Constants.UNUSUAL_PRIORITY);
			
		} else {
			// Ordinary items are stacked above whatever is already drawn on their cell.
			renderComp.drawOrder = entityManager.getNextDrawOrderForTile(tileComp.x, tileComp.y);
			
			PickupComp pickupComp = entityManager.getComponent(item, PickupComp.class);
			pickupComp.onGround = true;
			pickupComp.pickupable = true;
			
			if (nameComp.name.equals("shatterproof_vial")) {
				HasLiquidComp hasLiquidComp = entityManager.getComponent(item, HasLiquidComp.class);
				if (hasLiquidComp != null) {
					// The HasLiquidComp is removed after release so the liquid is spilled only
					// once; the texture then switches to the empty vial.
					deathSystem.releaseLiquid(hasLiquidComp, tileComp.x, tileComp.y);
					entityManager.removeComponent(item, HasLiquidComp.class);
				}
				
				RenderComp vialRender = entityManager.getComponent(item, RenderComp.class);
				vialRender.textureName = "shatterproof_vial_empty";
				vialRender.texture = gameScreen.game.resourceManager.findRegion(vialRender.textureName); 
			}
			
			gameScreen.createSound(tileComp.x, tileComp.y, Constants.REGULAR_ITEM_VOLUME, Constants.UNUSUAL_PRIORITY);
		}
	}
	
	private void createSmoke(int x, int y) {
		// MathUtils.random(int, int) includes both ends, so the radius is 3, 4 or 5.
		int radius = MathUtils.random(3, 5);
		
		LevelTile[][] grid = levelManager.getGrid();
		for (int ix = x - radius; ix <= x + radius; ix++)	{
			for (int iy = y - radius; iy <= y + radius; iy++)	{
				// Border cells are excluded, so no gas is placed on the map's outer ring.
				if (ix > 0 && iy > 0 && ix < levelManager.getWidth() - 1 && iy < levelManager.getHeight() - 1)	{
					float dist = new Vector2(ix, iy).dst(x, y);
					// The chance falls linearly with distance. With radius 4, a cell 2 away has
					// chance 0.5. The centre always gets smoke, because random() is below 1, and
					// cells at or beyond the radius never do.
					float probability = (radius - dist) / radius;
					if (MathUtils.random() < probability) {
						// Smoke goes only on tiles that are neither EMPTY nor WALL; each gas
						// entity also blocks vision.
						if (grid[iy][ix] != LevelTile.EMPTY && grid[iy][ix] != LevelTile.WALL) {
							int gasEnt = EntityTemplates.createGas(entityManager, ix, iy, "smoke", Constants.SMOKE_TURNS, gameScreen.game.resourceManager);
							entityManager.addComponent(gasEnt, new BlockVisionComp(gasEnt));
						}
					}
				}
			}
		}
	}
	
	private void createFlash(int x, int y) {
		Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
		for (CombatComp combatComp : combatComps) {
			// Only high-priority combatants other than the player can be blinded.
			if (combatComp.highPriority && combatComp.entity != gameScreen.getPlayerEntity()) {
				
				TileComp tileComp = entityManager.getComponent(combatComp.entity, TileComp.class);
				// Euclidean distance, inclusive of FLASH_RADIUS, from the grenade's cell.
				if (new Vector2(x, y).dst(tileComp.x, tileComp.y) <= Constants.FLASH_RADIUS) {
					
					BuffComp buffComp = entityManager.getComponent(combatComp.entity, BuffComp.class);
					if (buffComp != null) {
						buffComp.buffTimes.put(Buff.BLINDED, Constants.BLINDED_DURATION);
						buffComp.maxTimes.put(Buff.BLINDED, Constants.BLINDED_DURATION);
						buffComp.buffValues.put(Buff.BLINDED, 0);
						
						PathComp pathComp = entityManager.getComponent(combatComp.entity, PathComp.class);
						// Clearing the path drops the route the blinded entity was following.
						if (pathComp != null) { pathComp.path.clear(); }
					}
				}
			}
		}
	}
}
