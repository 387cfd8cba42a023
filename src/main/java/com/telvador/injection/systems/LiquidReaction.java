/*
 * Resolves reactions between a liquid lying on the ground and a liquid in the air on the same
 * tile, then marks every liquid as on the ground again. processReactions visits each liquid and
 * uses liquidsAt to find the ground and air pair on its tile. Depending on the two colors, it
 * either neutralizes through reactionGrey, explodes through reactionExplode, or just removes the
 * air liquid. Both reactions spread recursively to orthogonally adjacent ground liquids. Removal
 * is only by setting DeathComp.dead, so killed liquids are still found by later liquidsAt lookups
 * in the same pass, and the code checks those flags itself.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.telvador.injection.Constants;
import com.telvador.injection.EntityManager;
import com.telvador.injection.EntityTemplates;
import com.telvador.injection.GameScreen;
import com.telvador.injection.ResourceManager;
import com.telvador.injection.UserInterface;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.TileComp;

public class LiquidReaction {
	
	/**
	 * Runs one reaction pass over every liquid component. A tile holding both a ground and an air
	 * liquid is visited once per liquid on it, so the dead check on the air liquid is what keeps
	 * the pair from reacting twice. Only after all tiles are handled are all liquids reset to
	 * on-ground.
	 */
	public static void processReactions(EntityManager entityManager, ResourceManager resourceManager, int levelNum, UserInterface userInterface) {
		Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
		//for red only: if blue on ground, then ground becomes grey
		//green only: if yellow on ground, then ground becomes grey
		
		//blue only: if red on ground, then ground becomes grey
		//yellow only: if green on ground, then ground becomes grey
		
		//yellow on ground: if red in air, then explosion
		//blue on ground: if green in air, then explosion
		
		//red on ground: yellow in air, then explosion
		//green on ground: blue in air, then explosion
		for(LiquidComp liquidComp : liquidComps) {
			TileComp tileComp = entityManager.getComponent(liquidComp.entity, TileComp.class);
			// A liquid without a tile position cannot be matched to a tile, so it is reported and
			// skipped rather than aborting the pass.
			if(tileComp == null) {  
				System.err.println("(LiquidReaction) Error! LiquidComps should have TileComps....");
				continue;
			}
			
			String greyMsg = "Chemicals neutralized.";
			String explodeMsg = "Chemicals exploded violently!";
			boolean didNeutralize = false;
			boolean didExplosion = false;
			
			// Slot 0 holds the ground liquid and slot 1 the air liquid; either may be null.
			LiquidComp[] liquidsAtTile = liquidsAt(entityManager, tileComp.x, tileComp.y);
			
			// A reaction needs both layers present; a lone ground or air liquid is left as it is.
			if(liquidsAtTile[0] != null && liquidsAtTile[1] != null) {
				DeathComp airDeath = entityManager.getComponent(liquidsAtTile[1].entity, DeathComp.class);
				// Every branch below ends with the air liquid dead, so when the loop reaches the
				// other liquid of an already handled pair it stops here.
				if(airDeath.dead) {
					continue;
				}
				
				// Ground color is tested first and air color second. Red/blue and green/yellow
				// neutralize in either order, while red/yellow and green/blue explode in either
				// order.
				if(liquidsAtTile[0].color.equals("red") && liquidsAtTile[1].color.equals("blue")) {
					reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x, tileComp.y, resourceManager);
					userInterface.addConsoleMsg(greyMsg);
					didNeutralize = true;
				} else if(liquidsAtTile[0].color.equals("green") && liquidsAtTile[1].color.equals("yellow")) {
					reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x, tileComp.y, resourceManager);
					userInterface.addConsoleMsg(greyMsg);
					didNeutralize = true;
				} else if(liquidsAtTile[0].color.equals("blue") && liquidsAtTile[1].color.equals("red")) {
					reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x,  tileComp.y, resourceManager);
					userInterface.addConsoleMsg(greyMsg);
					didNeutralize = true;
				} else if(liquidsAtTile[0].color.equals("yellow") && liquidsAtTile[1].color.equals("green")) {
					reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x,  tileComp.y, resourceManager);
					userInterface.addConsoleMsg(greyMsg);
					didNeutralize = true;
				} else if(liquidsAtTile[0].color.equals("red") && liquidsAtTile[1].color.equals("yellow")) {
					reactionExplode(userInterface.getGameScreen(), entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x,  tileComp.y, resourceManager, levelNum);
					userInterface.addConsoleMsg(explodeMsg);
					didExplosion = true;
				} else if(liquidsAtTile[0].color.equals("green") && liquidsAtTile[1].color.equals("blue")) {
					reactionExplode(userInterface.getGameScreen(), entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x, tileComp.y, resourceManager, levelNum);
					userInterface.addConsoleMsg(explodeMsg);
					didExplosion = true;
				} else if(liquidsAtTile[0].color.equals("blue") && liquidsAtTile[1].color.equals("green")) {
					reactionExplode(userInterface.getGameScreen(), entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x, tileComp.y, resourceManager, levelNum);
					userInterface.addConsoleMsg(explodeMsg);
					didExplosion = true;
				} else if(liquidsAtTile[0].color.equals("yellow") && liquidsAtTile[1].color.equals("red")) {
					reactionExplode(userInterface.getGameScreen(), entityManager, liquidsAtTile[0], liquidsAtTile[1], tileComp.x, tileComp.y, resourceManager, levelNum);
					userInterface.addConsoleMsg(explodeMsg);
					didExplosion = true;
				} else {
					// Any other pairing, such as two of the same color or a grey ground, only
					// removes the air liquid and leaves the ground liquid unchanged.
					airDeath.dead = true;
				} 
				
				if(didNeutralize) {
					System.out.println("Need neutralize sound");
					//TODO: NEED SOUND FOR NEUTRALIZE
				}
				
				if(didExplosion) {
					// This is in addition to the explosion sound played inside reactionExplode; it
					// fires once per reacting tile, not once per tile the chain reaches.
					userInterface.getGameScreen().createSound(tileComp.x, tileComp.y, Constants.EXPLOSION_VOLUME, Constants.EXPLOSION_PRIORITY);
				}
			}
			
		}
		
		//Reset all liquids to be on the ground...
		setAllLiquidsOnGround(entityManager);
	}
	
	/**
	 * Flood fill that turns a ground liquid grey, swaps its texture to the grey sheet, kills the
	 * air liquid on that tile, and then recurses into the four neighbors that have a ground liquid
	 * of any color. For example, red, yellow and blue ground liquids side by side, with blue in
	 * the air over the red, all turn grey.
	 */
	private static void reactionGrey(EntityManager entityManager, LiquidComp groundLiquid, 
			LiquidComp airLiquid, int x, int y, ResourceManager resourceManager) {
		// Already grey tiles end the recursion here, so each tile is recolored at most once and
		// the fill cannot loop back and forth between neighbors.
		if(groundLiquid.color.equals("grey")) {  
			return;
		}
		groundLiquid.color = "grey";
		RenderComp groundRender = entityManager.getComponent(groundLiquid.entity, RenderComp.class);
		if(groundRender != null) {
			groundRender.textureName = "grey_liquid_sheet";
			TextureRegion sheet = resourceManager.findRegion("grey_liquid_sheet");
			// Takes the region from the grey sheet using row argument 0 and the render's existing
			// textureSubCol, with a 64 by 64 size.
			groundRender.texture = resourceManager.findSubRegion(sheet,  0, groundRender.textureSubCol, 64, 64);
		}
		
		if(airLiquid != null) {
			entityManager.getComponent(airLiquid.entity, DeathComp.class).dead = true;
		}
		
		// Each neighbor lookup scans every liquid, so a large connected pool costs roughly pool
		// size times liquid count.
		LiquidComp[] liquidsAtTile = liquidsAt(entityManager, x-1, y);
		if(liquidsAtTile[0] != null) {  
			reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], x-1,  y, resourceManager);
		}
		
		liquidsAtTile = liquidsAt(entityManager, x+1, y);
		if(liquidsAtTile[0] != null) {  
			reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], x+1,  y, resourceManager);
		}
		
		liquidsAtTile = liquidsAt(entityManager, x, y-1);
		if(liquidsAtTile[0] != null) {  
			reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], x,  y-1, resourceManager);
		}
		
		liquidsAtTile = liquidsAt(entityManager, x, y+1);
		if(liquidsAtTile[0] != null) {  
			reactionGrey(entityManager, liquidsAtTile[0], liquidsAtTile[1], x,  y+1, resourceManager);
		}
	}
	
	/**
	 * Detonates one tile: it kills the ground liquid, damages combatants there, spawns an
	 * explosion and toxic gas, plays the sound, and kills the air liquid. It then chains into
	 * every adjacent ground liquid of any color that is not already dead. Each tile in the chain
	 * deals its own damage and spawns its own effects.
	 */
	private static void reactionExplode(GameScreen gameScreen, EntityManager entityManager, LiquidComp groundLiquid, 
			LiquidComp airLiquid, int x, int y, ResourceManager resourceManager, int levelNum) {
		// The ground liquid must be marked dead before recursing, because neighbors check this
		// flag. Without it, two adjacent tiles would keep detonating each other.
		entityManager.getComponent(groundLiquid.entity, DeathComp.class).dead = true;
		processExplodeLiquidDamage(entityManager, x, y, levelNum, resourceManager);
		EntityTemplates.createExplosion(entityManager, x, y, resourceManager);
		EntityTemplates.createGas(entityManager, x, y, "toxic_gas", resourceManager);
		gameScreen.playSound("explosion");

		if(airLiquid != null) {   
			entityManager.getComponent(airLiquid.entity, DeathComp.class).dead = true;
		}
		
		LiquidComp[] liquidsAtTile = liquidsAt(entityManager, x-1, y);  
		if(liquidsAtTile[0] != null) {  
			DeathComp nextGroundDeath = entityManager.getComponent(liquidsAtTile[0].entity, DeathComp.class);
			if(!nextGroundDeath.dead) {
				reactionExplode(gameScreen, entityManager, liquidsAtTile[0], liquidsAtTile[1], x-1,  y, resourceManager, levelNum);
			}
		}
		
		liquidsAtTile = liquidsAt(entityManager, x+1, y);
		if(liquidsAtTile[0] != null) {  
			DeathComp nextGroundDeath = entityManager.getComponent(liquidsAtTile[0].entity, DeathComp.class);
			if(!nextGroundDeath.dead) {
				reactionExplode(gameScreen, entityManager, liquidsAtTile[0], liquidsAtTile[1], x+1,  y, resourceManager, levelNum);
			}
		}
		
		liquidsAtTile = liquidsAt(entityManager, x, y-1);
		if(liquidsAtTile[0] != null) {  
			DeathComp nextGroundDeath = entityManager.getComponent(liquidsAtTile[0].entity, DeathComp.class);
			if(!nextGroundDeath.dead) {
				reactionExplode(gameScreen, entityManager, liquidsAtTile[0], liquidsAtTile[1], x,  y-1, resourceManager, levelNum);
			}
		}
		
		liquidsAtTile = liquidsAt(entityManager, x, y+1);
		if(liquidsAtTile[0] != null) {  
			DeathComp nextGroundDeath = entityManager.getComponent(liquidsAtTile[0].entity, DeathComp.class);
			if(!nextGroundDeath.dead) {
				reactionExplode(gameScreen, entityManager, liquidsAtTile[0], liquidsAtTile[1], x,  y+1, resourceManager, levelNum);
			}
		}
	}
	
	/**
	 * Scans all liquid components for the first ground and the first air liquid at (x, y),
	 * returned as {ground, air} with null for a missing layer. Dead liquids are not skipped. Any
	 * extra liquid on the tile is reported and marked dead as a side effect.
	 */
	private static LiquidComp[] liquidsAt(EntityManager entityManager, int x, int y) {
		Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
		LiquidComp groundLiquid = null;
		LiquidComp airLiquid = null;
		for(LiquidComp liquidComp : liquidComps) {
			TileComp tileComp = entityManager.getComponent(liquidComp.entity, TileComp.class);
			if(tileComp == null) {
				System.err.println("(LiquidReaction) Error! LiquidComps should have TileComps....");
				continue;
			}
			if(tileComp.x == x && tileComp.y == y) {
				// Extra liquids are resolved in scan order. For ground, ground, air, the second
				// ground liquid dies and the air liquid still fills its slot. For ground, air,
				// ground, the third liquid dies as a 3+ case.
				if(groundLiquid == null || airLiquid == null) {
					if(liquidComp.onGround) {
						if(groundLiquid == null) {
							groundLiquid = liquidComp;
						} else {
							System.err.println("(LiquidReaction) Error! 2+ ground liquids at 1 tile! This shouldn't happen.");
							DeathComp deathComp = entityManager.getComponent(liquidComp.entity, DeathComp.class);
							deathComp.dead = true;
						}
					} else {
						if(airLiquid == null) {
							airLiquid = liquidComp;
						} else {
							System.err.println("(LiquidReaction) Error! 2+ air liquids at 1 tile! This shouldn't happen.");
							DeathComp deathComp = entityManager.getComponent(liquidComp.entity, DeathComp.class);
							deathComp.dead = true;
						}
					}
				} else {
					System.err.println("(LiquidReaction) Error! 3+ liquids at 1 tile! This shouldn't happen.");
					DeathComp deathComp = entityManager.getComponent(liquidComp.entity, DeathComp.class);
					deathComp.dead = true;
				}
			}
		}
		
		return new LiquidComp[] {groundLiquid, airLiquid};
	}
	
	private static void processExplodeLiquidDamage(EntityManager entityManager, int x, int y, int levelNum, ResourceManager resourceManager) {
		// Integer division buckets levels by tens and caps the result at 4. Levels 0 to 9 give
		// tier 0, level 23 gives 2, and level 40 and above give 4, so MINE_DAMAGE needs at least
		// five entries.
		int tier = Math.min(4, levelNum/10);
		// An explosion deals twice the mine damage listed for that tier.
		int explosionDamage = Constants.MINE_DAMAGE[tier] * 2;
		
		Array<CombatComp> combatComps = entityManager.getAllComponentsOfType(CombatComp.class);
		for(CombatComp combatComp : combatComps) {
			TileComp targetTile = entityManager.getComponent(combatComp.entity, TileComp.class);
			// Only combatants standing exactly on the exploding tile are hurt; neighbors are
			// reached only if the chain itself spreads there.
			if(targetTile != null && targetTile.x == x && targetTile.y == y) {
				CombatProcessor.applyDamage(entityManager, "Explosion", combatComp, explosionDamage, levelNum, resourceManager);
			}
		}
	}
	
	/**
	 * Clears the air state of every liquid, including ones just marked dead, so a liquid counts as
	 * airborne only until the pass that handles it.
	 */
	private static void setAllLiquidsOnGround(EntityManager entityManager) {
		Array<LiquidComp> liquidComps = entityManager.getAllComponentsOfType(LiquidComp.class);
		
		for(LiquidComp liquidComp : liquidComps) {
			liquidComp.onGround = true;
		}
	}
	
}
