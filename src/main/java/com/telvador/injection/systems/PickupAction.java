/*
 * Handles the player picking up an item on their own tile. It gathers the items there that are on
 * the ground and pickupable, and chooses the one drawn on top. That item is either consumed at
 * once, applying its effects and removing the entity, or added to the inventory, with floating
 * INVENTORY FULL text if that fails. A post-it that enters the inventory also records the password
 * knowledge it carries.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.FloatingText;
import com.telvador.injection.GameScreen;
import com.telvador.injection.LevelManager;
import com.telvador.injection.MindTransferDevice;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.PasswordComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;

public class PickupAction {

	public static void pickup(GameScreen gameScreen) {
		EntityManager entityManager = gameScreen.getEntityManager();
		LevelManager levelManager = gameScreen.getLevelManager();
		UserInterface userInterface = gameScreen.getUserInterface();
		int playerEntity = gameScreen.getPlayerEntity();
		
		// The player's tile position is required; every candidate item is compared against it.
		TileComp tileComp = entityManager.getComponent(playerEntity, TileComp.class);
		Array<PickupComp> pickupComps = entityManager.getAllComponentsOfType(PickupComp.class);
		Array<PickupComp> pickupCompsAtTile = new Array<PickupComp>();
		for(PickupComp pickupComp : pickupComps) {
			TileComp pickupTile = entityManager.getComponent(pickupComp.entity, TileComp.class);
			if(pickupComp.onGround && pickupComp.pickupable && pickupTile != null &&
					pickupTile.x == tileComp.x && 
					pickupTile.y == tileComp.y) {
				pickupCompsAtTile.add(pickupComp);
			}
		}
		
		// With nothing pickupable on the tile, the action ends silently, with no sound or message.
		if(pickupCompsAtTile.size == 0) {
			return;
		}
		PickupComp highestPickup = pickupCompsAtTile.get(0);
		RenderComp highestRender = entityManager.getComponent(highestPickup.entity, RenderComp.class);
		// Strict greater-than keeps the earliest item on a tie: draw orders 2, 5, 5 pick the first
		// item with 5.
		for(int i = 1; i < pickupCompsAtTile.size; i++) {
			PickupComp candidatePickup = pickupCompsAtTile.get(i);
			RenderComp renderComp = entityManager.getComponent(candidatePickup.entity, RenderComp.class);
			if(renderComp.drawOrder > highestRender.drawOrder) {
				highestPickup = candidatePickup;
				highestRender = renderComp;
			}
		}
		
		// Consumables always play the pickup sound, while inventory items play it only when they
		// actually fit.
		if(highestPickup.consume) {
			consume(gameScreen, entityManager, levelManager, playerEntity, highestPickup, tileComp);	
			gameScreen.playSound("pickup");
		} else {
			boolean success = tryAddToInventory(gameScreen, entityManager, userInterface, playerEntity, highestPickup);
			if(success) {
				gameScreen.playSound("pickup");
			}
			if(!success) {
				RenderSystem.floatingTexts.add(new FloatingText("INVENTORY FULL", Color.MAGENTA, tileComp.x, tileComp.y));
			}
		}
	}
	
	/**
	 * Applies a consumable's effect and then removes its entity. The mind transfer device installs
	 * the device, reveals the respawn label and shows its tutorial, with no energy cost. Any other
	 * consumable costs the player 100 energy and applies its health and cognition increases.
	 */
	public static void consume(GameScreen gameScreen, EntityManager entityManager, LevelManager levelManager, int playerEntity, PickupComp highestPickup, TileComp tileComp) {
		NameComp nameComp = entityManager.getComponent(highestPickup.entity, NameComp.class);
		if(nameComp.name.equals("mind_transfer_device")) {
			gameScreen.setMindTransferDevice(new MindTransferDevice());
			gameScreen.getUserInterface().lblRespawns.setVisible(true);
			gameScreen.getUserInterface().handleTutorial(Constants.tutMTD);
		} else {
			CombatComp playerCombat = entityManager.getComponent(playerEntity, CombatComp.class);
			TurnComp playerTurn = entityManager.getComponent(playerEntity, TurnComp.class);
			playerTurn.energy -= 100;
			
			boolean didHealth = false;
			// Increases at or below 0.01 count as none, so an item with 0 health and 0.3 cognition
			// only changes cognition.
			if(highestPickup.healthPctInc > 0.01f) {
				didHealth = true;
				CombatProcessor.applyHealth(playerCombat, highestPickup.healthPctInc, tileComp.x, tileComp.y);
			}
			
			if(highestPickup.congitionPctInc > 0.01f) {
				if(didHealth) {
					// When health was also restored, cognition is applied through the variant that
					// takes the extra 0.25 argument.
					CombatProcessor.applyCognition(playerCombat, highestPickup.congitionPctInc, tileComp.x, tileComp.y, 0.25f);
				} else {
					CombatProcessor.applyCognition(playerCombat, highestPickup.congitionPctInc, tileComp.x, tileComp.y);
				}
				// Visibility is recomputed from the player's updated combat state only when
				// cognition was changed.
				levelManager.refreshVisibility(tileComp.x, tileComp.y, playerCombat, TurnSystem.turn, entityManager);	
			}
		}
		
		// The item entity is removed in both branches, so a consumable cannot be used twice.
		entityManager.killEntity(highestPickup.entity);
	}
	
	/**
	 * Adds the item as a stack or as a single slot, depending on its InventoryComp, and returns
	 * whether it fit. After a successful add, an unmemorized post-it has its password recorded.
	 */
	private static boolean tryAddToInventory(GameScreen gameScreen, EntityManager entityManager, UserInterface userInterface, int playerEntity, PickupComp highestPickup) {
		InventoryComp inventoryComp = entityManager.getComponent(highestPickup.entity, InventoryComp.class);
		boolean success;
		if(inventoryComp.isStackable) {
			success = userInterface.inventory.addStackedItem(highestPickup.entity, inventoryComp);
		} else {
			success = userInterface.inventory.addItem(highestPickup.entity, inventoryComp);
		}
		
		if(success) {
			NameComp nameComp = entityManager.getComponent(highestPickup.entity, NameComp.class);
			PasswordComp passwordComp = entityManager.getComponent(highestPickup.entity, PasswordComp.class);
			if(nameComp != null) {
				if(nameComp.name.equals("post_it")) {
					// The memorized flag makes the reward happen once per post-it, even if it is
					// dropped and picked up again.
					if(passwordComp != null && !passwordComp.memorized) {
						passwordComp.memorized = true;
						if(passwordComp.isPartial) {
							// A partial password adds one digit to the safe pin count, for example
							// raising it from 2 to 3.
							gameScreen.getLevelManager().setDigitsMemorized(gameScreen.getLevelManager().getDigitsMemorized() + 1);
							userInterface.setCustomMessage("You've memorized an additional digit to a safe pin.", true);
						} else {
							int tier = passwordComp.tier;
							// A full password marks the quest at index tier as known, so tier must
							// be a valid index into the quest array.
							gameScreen.getQuestComps()[tier].hasPassword = true;
							userInterface.setCustomMessage("The post-it contains important information that you have now remembered.", true);
						}
					}
				}	
			}
		}
		return success;
	}

}
