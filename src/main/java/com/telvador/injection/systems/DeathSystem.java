/*
 * Removes dead entities once each, running their death effects first. Each frame, process scans
 * every DeathComp and handles the ones newly marked dead. A dying player (the entity with a
 * CameraFollowComp) first spends mind transfer device charges for a chance to respawn. Entities
 * that stay dead spill liquid through releaseLiquid, spawn gas if they are toxic barrels, and, if
 * they fight, pass through processCombatDeath for experience, messages and drops. They are then
 * taken off the turn system and killed. checkLeveled is called from processCombatDeath and calls
 * itself to apply any level-ups.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.FloatingText;
import com.telvador.injection.GameManagement;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelTile;
import com.telvador.injection.MindTransferDevice;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.pathfind.LineOfSight;

public class DeathSystem extends SubSystem {
	
	private ResourceManager resourceManager;
	
	private TurnSystem turnSys;
	
	/**
	 * Keeps the turn system so dead entities can be removed from turn order and visibility
	 * refreshed on level-up.
	 */
	public DeathSystem(GameScreen gameScreen, TurnSystem turnSys){
		super(gameScreen);
		resourceManager = gameScreen.game.resourceManager;
		this.turnSys = turnSys;
	}
	
	@Override
	public void process(float deltaTime) {
		Array<DeathComp> deathComps = entityManager.getAllComponentsOfType(DeathComp.class);
		for (DeathComp deathComp : deathComps){
			
			if (deathComp.dead && !deathComp.processed){
				// Set before any effect runs, so each death is handled exactly once even though
				// the component stays in the list until the entity is killed.
				deathComp.processed = true;
				
				if (entityManager.getComponent(deathComp.entity, CameraFollowComp.class) != null){
					//Player death
					boolean respawning = false;
					MindTransferDevice mindTransferDevice = gameScreen.getMindTransferDevice();
					if (mindTransferDevice != null){
						// Tiers are tried in order 0 to 2, and each tier is used up (set to -1)
						// whether its roll wins or not. A charge of 4 gives a 0.4 chance; a charge
						// of 10 always wins because random() is below 1. Negative tiers are
						// skipped, and the loop stops at the first success.
						for (int i = 0; i < 3; i++){
							if (mindTransferDevice.tierCharges[i] >= 0){
								float respawnPct = mindTransferDevice.tierCharges[i] / 10f;
								mindTransferDevice.tierCharges[i] = -1;
								gameScreen.getUserInterface().updateRespawnsLabel(mindTransferDevice);
								if (MathUtils.random() < respawnPct){
									respawning = true;
									break;
								}
							}
						}
					}
					// A respawn restores full health, sets cognition to 0 and clears both death
					// flags so a later death is handled again. It then skips the removal steps
					// through continue.
					if (respawning){
						//Player gets to respawn!
						System.out.println("Respawned!");
						gameScreen.getUserInterface().addConsoleMsg("You respawned!");
						CombatComp combatComp = entityManager.getComponent(deathComp.entity, CombatComp.class);
						combatComp.health = combatComp.maxHealth;
						combatComp.cognition = 0;
						deathComp.dead = false;
						deathComp.processed = false;
						gameScreen.refreshVisibility();
						TurnSystem.turn++;
						EntityTemplates.createRespawnFlash(entityManager, resourceManager);
						continue;
					}else{
						//Player loses
						GameManagement.gameLost(gameScreen, deathComp);
					}
				}
				
				// The liquid is centred on the dying entity's tile.
				HasLiquidComp hasLiquidComp = entityManager.getComponent(deathComp.entity, HasLiquidComp.class);
				if (hasLiquidComp != null){
					TileComp tileComp = entityManager.getComponent(hasLiquidComp.entity, TileComp.class);
					releaseLiquid(hasLiquidComp, tileComp.x, tileComp.y);
				}
				
				NameComp nameComp = entityManager.getComponent(deathComp.entity, NameComp.class);
				if (nameComp.name.equals("barrel_toxic")){
					TileComp tileComp = entityManager.getComponent(deathComp.entity, TileComp.class);
					EntityTemplates.createGas(entityManager, tileComp.x, tileComp.y, "toxic_gas", 200, resourceManager);
				}
				
				CombatComp combatComp = entityManager.getComponent(deathComp.entity, CombatComp.class);
				if (combatComp != null){
					if (combatComp.highPriority){
						if (deathComp.isMachine){
							gameScreen.playSound("death_machine");
						}else{
							gameScreen.playSound("death_human");
						}
					}
					processCombatDeath(combatComp);
				}
				
				// Deregistered before being killed, so the turn system never refers to a removed
				// entity.
				turnSys.deregisterEntity(deathComp.entity);
				
				entityManager.killEntity(deathComp.entity);
			}
		}
	}
	
	/**
	 * Picks a random radius between minRadius and maxRadius and marks tiles in a mask around (x,
	 * y). Each tile then becomes a liquid entity shaped by its liquid neighbours.
	 */
	public void releaseLiquid(HasLiquidComp hasLiquidComp, int x, int y){
		int radius = MathUtils.random(hasLiquidComp.minRadius, hasLiquidComp.maxRadius);
		LevelTile grid[][] = levelManager.getGrid();
		
		// Sized by maxRadius so that any picked radius fits. The offsets convert level coordinates
		// to mask indices, so (x, y) maps to the mask centre.
		boolean liquidTiles[][] = new boolean[hasLiquidComp.maxRadius*2 + 1][hasLiquidComp.maxRadius*2 + 1];
		int x_offset = x - hasLiquidComp.maxRadius;
		int y_offset = y - hasLiquidComp.maxRadius;
		
		for (int ix = x - radius; ix <= x + radius; ix++){
			for (int iy = y - radius; iy <= y + radius; iy++){
				// Leaves out the outermost row and column on each side of the level.
				if (ix > 0 && iy > 0 && ix < levelManager.getWidth()-1 && iy < levelManager.getHeight()-1){
					float dist = new Vector2(ix, iy).dst(x, y);
					// The chance falls linearly from 1 at the centre to 0 at the radius, so with
					// radius 3 a tile 1.5 away is picked half the time. Corner tiles beyond the
					// radius get a negative chance and are never picked. With radius 0 the ratio
					// is NaN, so no tile is picked.
					float probability = (radius - dist)/radius;
					if (MathUtils.random() < probability){
						// The grid is indexed [y][x]. A tile must be neither empty nor a wall, and
						// must be in line of sight of the origin so liquid does not pass through
						// walls.
						if (grid[iy][ix] != LevelTile.EMPTY && grid[iy][ix] != LevelTile.WALL){
							if (LineOfSight.canSeeFromTo(entityManager, levelManager.getGrid(), x, y, ix, iy)){
								liquidTiles[iy - y_offset][ix - x_offset] = true;
							}
						}
					}
				}
			}
		}
		
		for (int subX = 0; subX < liquidTiles[0].length; subX++){
			for (int subY = 0; subY < liquidTiles.length; subY++){
				if (liquidTiles[subY][subX]){
					//This tile is liquid
					int count = 0;
					
					boolean doubleEdge = false;
					
					// Counts the liquid tiles directly left, right, above and below. The count
					// picks the edge shape, and the side pattern picks the rotation.
					boolean left = false, right = false, top = false, bottom = false;
					int rotation = 0;
					if (liquidTiles[subY][subX-1]){
						left = true;
						count++;
					}
					if (liquidTiles[subY][subX+1]){
						right = true;
						count++;
					}
					if (liquidTiles[subY-1][subX]){
						top = true;
						count++;
					}
					if (liquidTiles[subY+1][subX]){
						bottom = true;
						count++;
					}
					
					// With 0 or 4 neighbours the rotation stays 0, and a single neighbour above
					// also keeps 0.
					if (count == 1){
						if (left){
							rotation = -90;
						}else if (right){
							rotation = 90;
						}else if (bottom){
							rotation = 180;
						}
						
					}else if (count == 2){
						if (left && bottom){
							rotation = 180;
						}else if (bottom && right){
							rotation = 90;
						}else if (top && left){
							rotation = -90;
						}else if (top && right){
							//default
						}else{
							doubleEdge = true;
							if (left){
								rotation = 90;
							}
						}
					}else if (count == 3){
						// For three neighbours the rotation follows the missing side; a missing
						// left side keeps 0.
						if (!bottom){
							rotation = -90;
						}else if (!top){
							rotation = 90;
						}else if (!right){
							rotation = 180;
						}
					}
					
					EntityTemplates.createLiquid(entityManager, subX + x_offset, subY + y_offset, hasLiquidComp.color, count, doubleEdge, rotation, resourceManager);
				}
			}
		}
		
		// Runs after every liquid tile exists, so reactions see the whole spill.
		LiquidReaction.processReactions(entityManager, resourceManager, levelManager.getLevelNum(), gameScreen.getUserInterface());
	}
	
	/**
	 * Gives the victim's experience to the player, reports the kill, and drops loot on the
	 * victim's tile.
	 */
	public void processCombatDeath(CombatComp combatComp){
		int playerEntity = gameScreen.getPlayerEntity();
		CombatComp playerCombat = entityManager.getComponent(playerEntity, CombatComp.class);
		if (playerCombat != null){
			playerCombat.experience += combatComp.experience;
			checkLeveled(playerCombat, entityManager, gameScreen.getUserInterface());
		}
		
		// Runs even when the player has no CombatComp.
		gameScreen.getUserInterface().updateExperienceBar();
		
		NameComp nameComp = entityManager.getComponent(combatComp.entity, NameComp.class);
		if (nameComp.name.equals("barrel")){
			gameScreen.getUserInterface().addConsoleMsg("You broke a barrel.");
		}else{
			gameScreen.getUserInterface().addConsoleMsg("You killed " + nameComp.displayName + ".");	
		}
		
		float roll = MathUtils.random();
		// An itemDropChance of 0.25 drops a random item one time in four, and the item's level
		// comes from the victim's level.
		if (roll < combatComp.itemDropChance){
			//Create item
			int itemEntity = LevelSetupSystem.createRandomItem(entityManager, levelManager, 
					resourceManager, combatComp.level);
			//Set position of item to same as this enemy
			TileComp defTile = entityManager.getComponent(combatComp.entity, TileComp.class);
			PositionComp itemPos = entityManager.getComponent(itemEntity, PositionComp.class);
			TileComp itemTile = entityManager.getComponent(itemEntity, TileComp.class);
			// Both PositionComp and TileComp get tile coordinates. The render is activated and
			// given the next draw order on that tile, so the drop is drawn above whatever is
			// already there.
			itemPos.x = defTile.x;
			itemPos.y = defTile.y;
			itemTile.x = defTile.x;
			itemTile.y = defTile.y;
			RenderComp itemRender = entityManager.getComponent(itemEntity, RenderComp.class);
			itemRender.active = true;
			itemRender.drawOrder = entityManager.getNextDrawOrderForTile(itemTile.x, itemTile.y);
		}
		
		if (combatComp.hasKeyCard){
			// Created at (0, 0), then moved to the victim's tile like the random drop.
			int itemEntity = EntityTemplates.createKeyCard(entityManager, 0, 0, levelManager.getLevelNum(), resourceManager);
			//Set position of item to same as this enemy
			TileComp defTile = entityManager.getComponent(combatComp.entity, TileComp.class);
			PositionComp itemPos = entityManager.getComponent(itemEntity, PositionComp.class);
			TileComp itemTile = entityManager.getComponent(itemEntity, TileComp.class);
			itemPos.x = defTile.x;
			itemPos.y = defTile.y;
			itemTile.x = defTile.x;
			itemTile.y = defTile.y;
			RenderComp itemRender = entityManager.getComponent(itemEntity, RenderComp.class);
			itemRender.active = true;
			itemRender.drawOrder = entityManager.getNextDrawOrderForTile(itemTile.x, itemTile.y);
		}
		
		// Held entities are put on the victim's tile, made visible, and made pickupable again.
		for (int dropEnt : combatComp.heldEntities){
			TileComp defTile = entityManager.getComponent(combatComp.entity, TileComp.class);
			PositionComp itemPos = entityManager.getComponent(dropEnt, PositionComp.class);
			TileComp itemTile = entityManager.getComponent(dropEnt, TileComp.class);
			itemPos.x = defTile.x;
			itemPos.y = defTile.y;
			itemTile.x = defTile.x;
			itemTile.y = defTile.y;
			RenderComp itemRender = entityManager.getComponent(dropEnt, RenderComp.class);
			itemRender.active = true;
			itemRender.drawOrder = entityManager.getNextDrawOrderForTile(itemTile.x, itemTile.y);
			PickupComp pickupComp = entityManager.getComponent(dropEnt, PickupComp.class);
			pickupComp.pickupable = true;
		}
	}
	
	/**
	 * If experience reaches the threshold for the next level, raises the level and max stats,
	 * refills health and cognition, grants one stat point, and updates the labels.
	 */
	public void checkLeveled(CombatComp combatComp, EntityManager entityManager, UserInterface userInterface){
		if (combatComp.experience >= Constants.getExperienceRequired(combatComp.level+1)){
			userInterface.handleTutorial(Constants.tutLevel);
			//Player levels up!
			combatComp.level++;
			combatComp.maxHealth += Constants.HEALTH_PER_LEVEL;
			combatComp.maxCognition += Constants.COGNITION_PER_LEVEL;
			combatComp.health = combatComp.maxHealth;
			combatComp.cognition = combatComp.maxCognition;
			//Update UI
			userInterface.lblInfo_Health.setText("" + combatComp.maxHealth);
			userInterface.lblInfo_Cognition.setText("" + combatComp.maxCognition);
			userInterface.btnPlayerLevel.setText("" + combatComp.level);
			
			//Give stat increase point
			userInterface.getGameScreen().setPlayerStatPoints(userInterface.getGameScreen().getPlayerStatPoints() + 1);
			userInterface.lblStat_Points.setText("" + userInterface.getGameScreen().getPlayerStatPoints());
			
			TileComp tileComp = entityManager.getComponent(combatComp.entity, TileComp.class);
			RenderSystem.floatingTexts.add(new FloatingText("LEVEL UP!", Color.LIME, tileComp.x, tileComp.y));
			
			turnSys.refreshVisibility(tileComp.entity, tileComp, false);
			
			// The recursive call applies several level-ups from one large experience gain. It
			// stops once experience falls below the next threshold.
			checkLeveled(combatComp, entityManager, userInterface);
		}
	}

}
