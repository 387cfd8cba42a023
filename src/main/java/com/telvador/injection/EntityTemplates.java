/*
 * Static factory methods that build every kind of game entity (the player, enemies, turrets and
 * drones, pickups and inventory items, liquids, gases, particles, furniture and effects). Each
 * method asks the EntityManager for a fresh id, creates component objects for that id, sets their
 * fields, and registers each one with addComponent. Textures come from the ResourceManager, either
 * as a whole named region or as a cell cut from a sprite sheet. Combat numbers come from the
 * Constants tables and CombatCalcs. The class keeps no state of its own, so everything it creates
 * lives only in the EntityManager that is passed in.
 */
package com.telvador.injection;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.telvador.injection.components.AIComp;
import com.telvador.injection.components.AbilityComp;
import com.telvador.injection.components.ActionComp;
import com.telvador.injection.components.AnimationComp;
import com.telvador.injection.components.BlockMoveComp;
import com.telvador.injection.components.BuffComp;
import com.telvador.injection.components.CameraFollowComp;
import com.telvador.injection.components.CombatComp;
import com.telvador.injection.components.DeathComp;
import com.telvador.injection.components.DurationComp;
import com.telvador.injection.components.FlashComp;
import com.telvador.injection.components.GasComp;
import com.telvador.injection.components.GoalComp;
import com.telvador.injection.components.HasLiquidComp;
import com.telvador.injection.components.InfoComp;
import com.telvador.injection.components.InventoryComp;
import com.telvador.injection.components.KeyCardComp;
import com.telvador.injection.components.LiquidComp;
import com.telvador.injection.components.MapInteractionComp;
import com.telvador.injection.components.NameComp;
import com.telvador.injection.components.ParticleComp;
import com.telvador.injection.components.PasswordComp;
import com.telvador.injection.components.PathComp;
import com.telvador.injection.components.PickupComp;
import com.telvador.injection.components.PositionComp;
import com.telvador.injection.components.ProjectileStopperComp;
import com.telvador.injection.components.RenderComp;
import com.telvador.injection.components.RotationComp;
import com.telvador.injection.components.SoundComp;
import com.telvador.injection.components.SplatterComp;
import com.telvador.injection.components.TileComp;
import com.telvador.injection.components.TurnComp;
import com.telvador.injection.systems.CombatCalcs;
import com.telvador.injection.systems.NameSystem;

/**
 * Stateless holder of the creation methods. Each method works only on the EntityManager and
 * ResourceManager arguments it is given, and returns the new entity id so the caller can attach
 * more components or keep a reference.
 */
public class EntityTemplates {
	
	/**
	 * Builds the human-controlled entity at tile (x, y). It has a full creature set of components:
	 * position and tile, turn, path, combat, death, movement blocking, buffs and camera follow. It
	 * starts at level 0 with every stat at zero.
	 */
	public static int createPlayer(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId); name.name = "player_none"; name.displayName = "Player";
		em.addComponent(entityId, name);
		
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "player_none";
    	render.textureSubRow = 0; render.textureSubCol = 0; render.textureSubSize = 32;
    	// Cuts a 32x32 cell at row 0, column 0 of the "player_none" sheet and draws it at 64x64.
    	// The lookup key is name.name, so it matches render.textureName only while both are set to
    	// the same string.
    	render.texture = rm.findSubRegion(name.name, render.textureSubRow, render.textureSubCol, render.textureSubSize, render.textureSubSize);
    	// Draw order 1000 is the value every creature in this file uses (enemies, bullets,
    	// turrets, drones). Floor items use 5 or lower, or ask the manager for a per-tile value.
    	render.drawOrder = 1000;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	em.addComponent(entityId, new AnimationComp(entityId));
    	em.addComponent(entityId, new ActionComp(entityId));
    	// HUMAN marks this turn component as driven by input. createEnemy uses AI and
    	// createAutoTurret uses TURRET. turnOrder is set to 0 only here.
    	TurnComp turn = new TurnComp(entityId, TurnComp.ActionCreationType.HUMAN); turn.turnOrder = 0;
    	em.addComponent(entityId, turn);
    	em.addComponent(entityId, new PathComp(entityId));
    	em.addComponent(entityId, new CameraFollowComp(entityId));
    	
    	CombatComp combat = new CombatComp(entityId); 
    	combat.level = 0; combat.experience = 0;
    	// Health and cognition start equal to their maxima, so the entity spawns at full strength.
    	combat.maxHealth = 200; combat.health = combat.maxHealth; combat.maxCognition = 200; combat.cognition = combat.maxCognition;
    	// The stats must be assigned before the next line, because the derived damage, absorption
    	// and dodge values are computed from stat_force, stat_rigidity and stat_dodge.
    	combat.stat_health = 0; combat.stat_cognition = 0; combat.stat_force = 0; combat.stat_precision = 0; combat.stat_rigidity = 0; combat.stat_dodge = 0;
    	// Base damage is computed for the "fist" weapon at upgrade 0, and base absorption for
    	// "none" armor. With no gear, these are the starting values that later equipment changes
    	// build on.
    	combat.fullDamage = CombatCalcs.getFullMeleeForceDamage("fist", 0, combat.stat_force); combat.fullAbsorption = CombatCalcs.getFullAbsorption("none", 0, combat.stat_rigidity, "-", 0);
    	combat.dodgeChance = CombatCalcs.getDodgeChance(combat.stat_dodge, "-", 0);
    	em.addComponent(entityId, combat);
    	
    	// Passing true makes this entity a projectile stopper. Barrels and toxic barrels pass
    	// false.
    	em.addComponent(entityId, new ProjectileStopperComp(entityId, true));
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new GoalComp(entityId, -1));
    	em.addComponent(entityId, new MapInteractionComp(entityId));
    	em.addComponent(entityId, new BlockMoveComp(entityId));
    	em.addComponent(entityId, new BuffComp(entityId));
    	
    	return entityId;
	}
	
	/**
	 * Builds an AI enemy from a base name plus three modifiers. A ranged enemy sets combat.ranged.
	 * A fast ("Phased") enemy gets a display prefix, transparency, +2 level, extra experience and
	 * more dodge. An armored enemy gets a name and texture prefix, +2 level, extra experience,
	 * more health and more absorption. tier picks the experiment variant, the death type, the AI
	 * liquid turns and the endless-mode scaling. In endless mode, floorNum raises the stats
	 * further.
	 */
	public static int createEnemy(EntityManager em, float x, float y, String enemyName, boolean isRanged, boolean isFast, boolean isArmored, int tier, ResourceManager rm, boolean isEndless, int floorNum){
		int entityId = em.createEntity();
    	
		// name
    	NameComp name;
    	// The armored variant has its own name key, "armored_" plus the base name. Any display
    	// name derived by the NameComp constructor is based on that prefixed key.
    	if(isArmored) 	name = new NameComp(entityId, "armored_"+enemyName);
    	else 			name = new NameComp(entityId, enemyName);
    	
    	// Prepends to whatever display name the NameComp constructor set. A fast armored enemy
    	// therefore gets "Phased " in front of the armored display name.
    	if(isFast) name.displayName = "Phased "+name.displayName;
    	// enemyName is changed after the NameComp was built. The name component keeps
    	// "experiment", but every later lookup (texture checks, the Constants maps, the endless
    	// ratios) uses the suffixed key. For example, tier 3 gives "experiment3".
    	if(enemyName.equals("experiment")) enemyName += tier;
		em.addComponent(entityId, name);
		
		// render
    	RenderComp render = new RenderComp(entityId);
    		// The texture key starts as the possibly suffixed enemy name. The next two lines may
    		// override it.
    		String texString = enemyName;
    		if(isArmored) texString = "armored_"+enemyName;
    		// The experiment check runs last, so an armored experiment still ends up with the
    		// "player_none" texture instead of an armored one.
    		if(enemyName.startsWith("experiment")) texString = "player_none";
    		
    	// The chief executive officer is drawn at 128x128 from a 64-pixel sheet cell. Every other
    	// enemy is drawn at 64x64 from a 32-pixel cell, so both are drawn at twice the cell size.
    	render.width = (enemyName.equals("chief_executive_officer")) ? 128 : 64; render.height = (enemyName.equals("chief_executive_officer")) ? 128 : 64;
    	render.textureName = texString;
    	render.textureSubRow = 0; render.textureSubCol = 0; render.textureSubSize = (enemyName.equals("chief_executive_officer")) ? 64 : 32;
    	// Passes texString as the lookup key rather than name.name. This keeps the lookup correct
    	// for experiments, whose texture is not their name.
    	render.texture = rm.findSubRegion(texString, render.textureSubRow, render.textureSubCol, render.textureSubSize, render.textureSubSize);
    	render.drawOrder = 1000;
    	// Turns on the health indicator for this sprite. Turrets and drones also set it, but the
    	// player does not.
    	render.doHealthImg = true;
    	
    	if(isFast){
    		// Phased enemies are drawn at 60% opacity. The same alpha value is used for liquids.
    		render.hasTransparency = true;
    		render.alpha = 0.6f;
    	}
    	
    	em.addComponent(entityId, render);
    	
    	// non-renderable components
    	em.addComponent(entityId, new AnimationComp(entityId));
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	em.addComponent(entityId, new ActionComp(entityId));

    	TurnComp turn = new TurnComp(entityId, TurnComp.ActionCreationType.AI); 
    	// Fast enemies and the chief executive officer get attack and move energy set to 50. All
    	// other enemies keep whatever TurnComp's constructor assigns.
    	if(isFast || enemyName.equals("chief_executive_officer")){
    		turn.attackEnergy = 50; turn.moveEnergy = 50;
    	}
    	em.addComponent(entityId, turn);
    	
    	em.addComponent(entityId, new PathComp(entityId));
    	
    	CombatComp combat = new CombatComp(entityId); 
    	// enemyName, including any experiment tier suffix, must be a key in enemyLevelMap,
    	// enemyExpMap, enemyHealthMap, enemyDamageMap and enemyAbsorpMap.
    	combat.level = Constants.enemyLevelMap.get(enemyName); combat.experience = Constants.enemyExpMap.get(enemyName); 
    		// The unboosted experience is captured first, so each modifier adds one base amount
    		// rather than compounding. For example, base 10 with both fast and armored gives 10 +
    		// 10 + 10 = 30 experience and +4 levels.
    		int baseExp = combat.experience;
    		if(isFast){
    			combat.level += 2;
    			combat.experience += baseExp;
    		}
    		if(isArmored){
    			combat.level += 2;
    			combat.experience += baseExp;
    		}
    	combat.maxHealth = Constants.enemyHealthMap.get(enemyName);
    		// The armored health boost is applied before the endless conversion below. In endless
    		// mode, the boosted value is what gets scaled.
    		if(isArmored) combat.maxHealth *= Constants.ARMORED_HEALTH_BOOST;
    	// Health is reset to the boosted maximum here. In endless mode it is reset again after
    	// scaling.
    	combat.health = combat.maxHealth;
    	combat.maxCognition = 100; combat.cognition = combat.maxCognition;
    	
    	combat.stat_health = 0; combat.stat_cognition = 0; combat.stat_force = 0; combat.stat_precision = 0; combat.stat_rigidity = 0; combat.stat_dodge = 0;
    	// Unlike the player, enemy damage and absorption come straight from per-name tables rather
    	// than from CombatCalcs and the stats, which were all set to zero on the line above.
    	combat.fullDamage = Constants.enemyDamageMap.get(enemyName); combat.fullAbsorption = Constants.enemyAbsorpMap.get(enemyName);
    	
    	// scale stats for endless mode
    	if(isEndless){
    		// Each stat is rescaled separately through endlessStatConversion, using its own ratio
    		// table chosen by the string key. A key other than the five used here would print an
    		// error and leave the value unchanged.
    		combat.level = endlessStatConversion(combat.level, tier, floorNum, "level");
    		combat.experience = endlessStatConversion(combat.experience, tier, floorNum, "experience");
    		combat.maxHealth = endlessStatConversion(combat.maxHealth, tier, floorNum, "health");
    			// maxHealth was just replaced, so health is set again. Otherwise the enemy would
    			// spawn with its pre-scaling health.
    			combat.health = combat.maxHealth;
    	    combat.fullDamage = endlessStatConversion(combat.fullDamage, tier, floorNum, "damage");
    	    combat.fullAbsorption = endlessStatConversion(combat.fullAbsorption, tier, floorNum, "absorp");
    	}
    	
    	// The armored absorption boost comes after the endless scaling. For armored enemies this
    	// multiplies the already-scaled value, whereas armored health was boosted before scaling.
    	if(isArmored) combat.fullAbsorption *= Constants.ARMORED_ABSORPTION_BOOST;
    	
    	// Every enemy starts from the dodge chance for stat 0 with the "-" and 0 arguments. Only
    	// phased enemies are then multiplied by PHASED_DODGE_BOOST. Dodge is never endless-scaled.
    	combat.dodgeChance = CombatCalcs.getDodgeChance(0, "-", 0);
    		if(isFast) combat.dodgeChance *= Constants.PHASED_DODGE_BOOST;
    	
    	combat.ranged = isRanged;
    	combat.itemDropChance = Constants.ITEM_DROP_CHANCE;
    	em.addComponent(entityId, combat);
    	
    	em.addComponent(entityId, new ProjectileStopperComp(entityId, true));
    	
    	// The tier check comes first. A tier-2 enemy is marked as machine-only even if it is the
    	// chief executive officer. Otherwise the chief executive officer is marked as both
    	// biological and machine, and every other enemy keeps DeathComp's defaults.
    	DeathComp death = new DeathComp(entityId);
    		if(tier == 2){
    			death.isBiological = false;
    			death.isMachine = true;
    		}else if(enemyName.equals("chief_executive_officer")){
    			death.isBiological = true;
    			death.isMachine = true;
    		}
    	em.addComponent(entityId, death);
    	
    	em.addComponent(entityId, new MapInteractionComp(entityId));
    	em.addComponent(entityId, new BlockMoveComp(entityId));
    	em.addComponent(entityId, new BuffComp(entityId));
    	
		// Tiers 0 and 1, and any negative tier, give 0 liquid turns. Tiers 2 and 3 give 1, and
		// tier 4 or higher gives 2. The result is passed to the AI component together with the
		// shared mine-throw chance.
		int liquidTurns = 0;
    	if(tier == 2 || tier == 3) liquidTurns = 1;
    	else if(tier >= 4) liquidTurns = 2;
    	
		AIComp aiComp = new AIComp(entityId, liquidTurns, Constants.MINE_THROW_CHANCE);
		em.addComponent(entityId, aiComp);
		
    	return entityId;
	}
	
	/**
	 * Rescales a base enemy stat for endless mode. It picks the ratio table for statType, and
	 * replaces the stat's own tier ratio with a target ratio interpolated from ratios[3] to
	 * ratios[4] by tier/4. It then multiplies by 1.1 for every floor and rounds. tier must index
	 * the chosen table, ratios[tier] must be non-zero, and the table needs at least five entries.
	 */
	private static int endlessStatConversion(int n0, int tier, int floorNum, String statType){
		int[] ratios;
		// String keys select the table. Callers must pass exactly "level", "experience", "health",
		// "damage" or "absorp".
		if(statType.equals("level")) ratios = Constants.levelRatios;
		else if(statType.equals("experience")) ratios = Constants.expRatios;
		else if(statType.equals("health")) ratios = Constants.healthRatios;
		else if(statType.equals("damage")) ratios = Constants.damageRatios;
		else if(statType.equals("absorp")) ratios = Constants.absorpRatios;
		else{
			// An unknown key is reported on stdout and the input is returned unscaled, so a
			// misspelled key degrades silently instead of failing.
			System.out.println("Error, what is "+statType+"???");
			return n0;
		}
		
		// Local debug switch. Setting it to true prints each intermediate value of the conversion
		// below.
		boolean disp = false;
		// Dividing by 4f keeps the fraction. Tier 1 gives 0.25 instead of the 0 integer division
		// would give, and tier 4 gives exactly 1.
		float pct = tier/4f;
		float ratioLo = ratios[3], ratioHi = ratios[4];
		// Interpolates between the two upper ratios. Tier 0 gives ratios[3], tier 4 gives
		// ratios[4], and tiers above 4 extrapolate past ratios[4].
		float newRatio = ratioLo + pct*(ratioHi-ratioLo);
		
		// Divides out the stat's own tier ratio and multiplies in the target one. With table
		// values ratios[2] = 2, ratios[3] = 4, ratios[4] = 6 and input 100 at tier 2: pct is 0.5,
		// newRatio is 5, and n1 = 100 * 5 / 2 = 250.
		float n1 = (n0*newRatio)/ratios[tier];
		if(disp){
			System.out.println("n0 = "+n0);
			System.out.println("\ttier = "+tier);
			System.out.println("\tpct = "+pct);
			System.out.println("\tnewRatio = "+newRatio);
			System.out.println("\tn1 = "+n1);
		}
		
		float levelPct = 1.1f;
		// Adds 10% compounding growth per floor. Continuing the example at floor 3: 250 * 1.331 =
		// 332.75. Floor 0 leaves the value unchanged.
		n1 *= Math.pow(levelPct, floorNum);
		if(disp){
			System.out.println("\tUpgrade");
			System.out.println("\tn1 = "+n1);
		}
		
		// Rounds to the nearest int. The example above returns 333.
		return MathUtils.round(n1);
	}
	
	/**
	 * Builds a consumable floor pickup that restores health. Its 32x32 sheet cell is drawn at
	 * 64x64 with a looping animation. It is the only orb that looks its texture up by name string
	 * and leaves textureName unset.
	 */
	public static int createHealthOrb(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "health_orb"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.texture = rm.findSubRegion("health_orb", 0, 0, 32, 32);
    	// Fixed draw order 5. Orbs do not ask the manager for a per-tile draw order the way
    	// dropped items do.
    	render.drawOrder = 5;
    	// persistentVisibility is set on almost every non-creature entity in this file. Creatures,
    	// bullets and particle-only effects leave it unset.
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	AnimationComp anim = new AnimationComp(entityId); anim.animationName = "health_orb"; anim.isActive = true; anim.looping = true;
    	em.addComponent(entityId, anim);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	// consume is true, so the orb acts as a single-use pickup. Equipment and other items set
    	// consume to false and carry an InventoryComp instead.
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = true; pickup.healthPctInc = 0.4f;
    	em.addComponent(entityId, pickup);
    	
    	return entityId;
	}
	
	/**
	 * Same shape as the health orb, but it restores cognition through congitionPctInc. It sets
	 * textureName first and cuts the cell from the region returned by findRegion.
	 */
	public static int createCognitionOrb(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "cognition_orb"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "cognition_orb";
    	render.texture = rm.findSubRegion(rm.findRegion(render.textureName), 0, 0, 32, 32);
    	render.drawOrder = 5;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	AnimationComp anim = new AnimationComp(entityId); anim.animationName = "cognition_orb"; anim.isActive = true; anim.looping = true;
    	em.addComponent(entityId, anim);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = true; pickup.congitionPctInc = 0.4f;
    	em.addComponent(entityId, pickup);
    	
    	return entityId;
	}
	
	/**
	 * Combines both orb effects: the pickup sets the health and the cognition increments to the
	 * same 0.4.
	 */
	public static int createRejuvinationOrb(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "rejuvination_orb"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "rejuvination_orb";
    	render.texture = rm.findSubRegion(rm.findRegion(render.textureName), 0, 0, 32, 32);
    	render.drawOrder = 5;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	AnimationComp anim = new AnimationComp(entityId); anim.animationName = "rejuvination_orb"; anim.isActive = true; anim.looping = true;
    	em.addComponent(entityId, anim);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = true; pickup.healthPctInc = 0.4f; pickup.congitionPctInc = 0.4f;
    	em.addComponent(entityId, pickup);
    	
    	return entityId;
	}
	
	/**
	 * Builds an equippable, throwable weapon on the floor. The upgrade level is shown in the
	 * display name and stored on the inventory component. meleeForce and ranged are copied into
	 * the inventory flags that describe the weapon type.
	 */
	public static int createWeapon(EntityManager em, float x, float y, String weaponName, int upgrade, boolean meleeForce, boolean ranged, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, weaponName);
    	// Only a positive upgrade changes the name. For example, upgrade 2 appends " +2", and
    	// upgrade 0 leaves the plain display name.
    	if(upgrade > 0) name.displayName += " +"+upgrade;
    	em.addComponent(entityId, name);
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	
    	// Three worn-out weapon names share the texture of their base weapon. Any other name is
    	// used directly as its texture key.
    	if(weaponName.equals("cracked_baton")) render.textureName = "baton";
    	else if(weaponName.equals("bent_knife")) render.textureName = "knife";
    	else if(weaponName.equals("rusty_pistol")) render.textureName = "pistol";
    	else render.textureName = weaponName;
    	
    	render.texture = rm.findRegion(render.textureName);
    	// The draw order is requested per tile from the entity manager rather than fixed.
    	// Coordinates are rounded to the nearest tile, so x = 2.5 is looked up as tile 3.
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	// The button labels, in this order, are the actions offered for the item. Weapons, armor,
    	// gloves, boots and ability chips all have Equip. Keys, mines, vials and similar items
    	// offer only Throw, Drop and Info.
    	inventory.buttonNames.add("Equip"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isWeapon = true; inventory.isRanged = ranged; inventory.isMeleeForce = meleeForce;
    	inventory.upgradable = true; inventory.upgrade = upgrade;
    	em.addComponent(entityId, inventory);
    	
    	// The description is looked up by the original weapon name, not by the texture alias, so
    	// weaponInfo needs an entry for each raw name.
    	em.addComponent(entityId, new InfoComp(entityId, Constants.weaponInfo.get(weaponName)));
    	
    	return entityId;
	}
	
	/**
	 * Same construction as createWeapon, but the item is flagged as armor, its texture key is the
	 * armor name, and its description comes from armorInfo.
	 */
	public static int createArmor(EntityManager em, float x, float y, String armorName, int upgrade, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, armorName);
    	if(upgrade > 0) name.displayName += " +"+upgrade;
    	em.addComponent(entityId, name);
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = armorName;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Equip"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isArmor = true;
    	inventory.upgradable = true; inventory.upgrade = upgrade;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, Constants.armorInfo.get(armorName)));
    	
    	return entityId;
	}
	
	/**
	 * Builds an equippable glove whose buff is chosen from substrings of its name. The texture is
	 * the shared "glove" image whatever the name.
	 */
	public static int createGlove(EntityManager em, float x, float y, String gloveName, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, gloveName));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	
    	render.textureName = "glove";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Equip"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isGlove = true;
    		// The checks run in a fixed order and the first match wins. A name containing none of
    		// the five substrings leaves the buff at InventoryComp's default.
    		if(gloveName.contains("double_strike"))  	inventory.buff = Buff.DOUBLE_STRIKE;
        		else if(gloveName.contains("rebound"))  inventory.buff = Buff.REBOUND;
       			else if(gloveName.contains("quickness"))inventory.buff = Buff.QUICKNESS;
       			else if(gloveName.contains("leech")) 	inventory.buff = Buff.LEECH;
    			else if(gloveName.contains("mind_reading")) inventory.buff = Buff.MIND_READING;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, Constants.gloveInfo.get(gloveName)));
    	
    	return entityId;
	}
	
	/**
	 * Builds an equippable "hazard_boot" with one randomly chosen colour resistance. The same
	 * random pick sets both the buff and the colour word in its description, so the two always
	 * agree.
	 */
	public static int createBoot(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "hazard_boot"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	
    	render.textureName = "boot";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Equip"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isBoot = true;
    	String resist;
    	// MathUtils.random(0, 3) includes both ends, so each of the four cases has a one-in-four
    	// chance. The default branch handles 3.
    	switch (MathUtils.random(0, 3)){
	    	case 0: inventory.buff = Buff.RESIST_RED; 		resist = "red"; break;
	    	case 1: inventory.buff = Buff.RESIST_GREEN; 	resist = "green"; break;
	    	case 2: inventory.buff = Buff.RESIST_BLUE; 		resist = "blue"; break;
	    	default: inventory.buff = Buff.RESIST_YELLOW; 	resist = "yellow";
    	}
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "This boot has a "+resist+" colored chemical seal on the bottom of it - possibly designed to be resistant to a chemical."));
    	
    	return entityId;
	}
	
	/**
	 * Builds an equippable ability chip with the shared "ability_chip" texture. The ability name
	 * is stored both as the entity name and in an AbilityComp, and is used again as the key into
	 * abilityInfo.
	 */
	public static int createAbility(EntityManager em, float x, float y, String abilityName, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, abilityName));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "ability_chip";	
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Equip"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = true;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new AbilityComp(entityId, abilityName));
    	
    	em.addComponent(entityId, new InfoComp(entityId, Constants.abilityInfo.get(abilityName)));
    	
    	return entityId;
	}
	
	/**
	 * Builds a key card for one floor. It has no Equip button. The floor number is stored in a
	 * KeyCardComp and repeated in the description.
	 */
	public static int createKeyCard(EntityManager em, float x, float y, int floorNum, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "key_card"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "key_card";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new KeyCardComp(entityId, floorNum));
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Closed area access card for floor "+floorNum));
    	
    	return entityId;
	}
	
	/**
	 * Builds one tile of coloured liquid. The texture column comes from a per-colour sheet
	 * according to getIndexFromCount, and the tile is turned by the given rotation. It is drawn at
	 * draw order 1, below floor items, with 60% opacity.
	 */
	public static int createLiquid(EntityManager em, float x, float y, String color, int count, boolean hallway, int rotation, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, color+"_liquid"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = color+"_liquid_sheet";
    	TextureRegion sheet = rm.findRegion(color+"_liquid_sheet");
    	render.textureSubRow = 0; render.textureSubCol = getIndexFromCount(count, hallway); 
    	// Cells of the liquid sheet are 64x64 and are drawn at the same size, unlike the 32-pixel
    	// creature cells that are scaled up.
    	render.texture = rm.findSubRegion(sheet, render.textureSubRow, render.textureSubCol, 64, 64);
    	render.drawOrder = 1;
    	render.persistentVisibility = true;
    	render.hasTransparency = true; render.alpha = 0.6f;
    	em.addComponent(entityId, render);
    	
    	RotationComp rot = new RotationComp(entityId);
    	// Each liquid gets its own Affine2 instance. Unlike bullets, arbitraryRot is not set here.
    	rot.rotation = rotation; rot.affine = new Affine2();
    	em.addComponent(entityId, rot);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	em.addComponent(entityId, new LiquidComp(entityId, color));
    	em.addComponent(entityId, new DeathComp(entityId));
    	
    	return entityId;
	}
	
	/**
	 * Convenience overload that gives the gas a lifetime of 20 turns.
	 */
	public static int createGas(EntityManager em, float x, float y, String name, ResourceManager rm){
		return createGas(em, x, y, name, 20, rm);
	}
	
	/**
	 * Builds a gas cloud that has no sprite. It is shown only by a particle effect, and the
	 * DurationComp expires it after the given number of turns.
	 */
	public static int createGas(EntityManager em, float x, float y, String name, int turns, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, name));
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	ParticleComp particle = new ParticleComp(entityId);
    	particle.name = name;
    	// The particle asset is loaded by the same name used for the NameComp and the GasComp, so
    	// that name must exist as a particle resource.
    	particle.particleEffect = rm.loadParticle(name);
    	// The effect works in pixels while the position component works in tiles, so the tile
    	// coordinates are multiplied by TILE_SIZE. The effect is started at once, so it is already
    	// running when the entity is registered.
    	particle.particleEffect.setPosition(x*Constants.TILE_SIZE, y*Constants.TILE_SIZE);
    	particle.particleEffect.start();
    	em.addComponent(entityId, particle);
    	
    	em.addComponent(entityId, new GasComp(entityId, name));
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new DurationComp(entityId, turns));
    	
    	return entityId;
	}
	
	/**
	 * Maps a liquid neighbour count to a column of the liquid sheet. Counts 0 and 1 map to
	 * themselves. Count 2 maps to column 2 in a room or column 3 in a hallway, and any count above
	 * 2 skips one column, so 3 maps to 4 and 4 maps to 5. Column 3 is reached only by a hallway
	 * count of 2, and negative counts are returned unchanged.
	 */
	private static int getIndexFromCount(int count, boolean hallway){
		if(count < 2){
			return count;
		}else{
			if(count == 2){ // special case
				if(hallway) return count+1;
				else return count;
			}else{ // anything over 2 has an extra one
				return count+1;
			}
		}
	}

	/**
	 * Builds a breakable barrel that holds liquid. It has a one-point CombatComp so it can be
	 * destroyed, and a HasLiquidComp with the barrel radius range but no colour.
	 */
	public static int createBarrel(EntityManager em, float x, float y, int fileIndex, ResourceManager rm){
		int entityId = em.createEntity();
		
    	em.addComponent(entityId, new NameComp(entityId, "barrel"));
    	
    	String texName = "barrel";
    	// Level files with index above 10 use a themed barrel texture. For those, "barrel_" is
    	// followed by the level filename.
    	if(fileIndex > 10) texName += "_"+Constants.getLevelFilename(fileIndex);
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = texName;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 3;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	CombatComp combat = new CombatComp(entityId); 
    	combat.level = 0;
    	// With 1 maximum health and no dodge chance, the barrel has a single hit point and every
    	// attack on it lands unless something outside this method intervenes.
    	combat.maxHealth = 1; combat.health = combat.maxHealth; combat.maxCognition = 100; combat.cognition = combat.maxCognition;
    	combat.stat_dodge = -10;
    	combat.fullDamage = 0; combat.fullAbsorption = 0;
    	combat.dodgeChance = 0;
    	combat.ranged = false; combat.highPriority = false;
    	em.addComponent(entityId, combat);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	// false here, whereas creatures pass true to their ProjectileStopperComp.
    	em.addComponent(entityId, new ProjectileStopperComp(entityId, false));
    	em.addComponent(entityId, new HasLiquidComp(entityId, Constants.BARREL_MIN_RADIUS, Constants.BARREL_MAX_RADIUS));
    	
    	return entityId;
	}
	
	/**
	 * Builds a projectile sprite. It has a position and a death component but no tile component.
	 * Only the exact name "bullet" is drawn at 32 pixels; every other projectile name is drawn at
	 * 64.
	 */
	public static int createBullet(EntityManager em, float x, float y, String bulletName, int rot, ResourceManager rm){
		int entityId = em.createEntity();
    	em.addComponent(entityId, new NameComp(entityId, bulletName));
    	
    	int projSize = 32;
    	if(!bulletName.equals("bullet")) projSize = 64;
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = projSize; render.height = projSize;
    	render.textureName = bulletName;
    	render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 1000;
    	em.addComponent(entityId, render);
    	
    	// A rotation component is added only for a non-zero angle, so unrotated projectiles carry
    	// none. Code that reads rotation must handle its absence.
    	if(rot != 0){ 
    		// sprite is rotated by an arbitrary angle when drawn
        	RotationComp rotation = new RotationComp(entityId);
        	rotation.rotation = rot;
        	rotation.affine = new Affine2();
        	rotation.arbitraryRot = true; 
        	em.addComponent(entityId, rotation);
    	}
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new DeathComp(entityId));
    	
    	return entityId;
	}
	
	/**
	 * Builds a throwable mine of a given type and tier. The internal name and texture key include
	 * the tier, so type "x" at tier 2 becomes "mine_x2". The display name is derived from the type
	 * only, so it leaves the tier out.
	 */
	public static int createMine(EntityManager em, float x, float y, String type, int tier, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, "mine_"+type+tier);
    	name.displayName = NameSystem.convertToDisplayName(type+"_mine");
		em.addComponent(entityId, name);
		
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "mine_"+type+tier;
    	render.textureSubRow = 0; render.textureSubCol = 0;
    	// Uses the 64x64 cell at row 0, column 0 of the mine sheet as the texture.
    	render.texture = rm.findSubRegion(rm.findRegion(render.textureName), render.textureSubRow, render.textureSubCol, 64, 64);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	// The description states the tier and type, then appends the per-type text from mineInfo.
    	em.addComponent(entityId, new InfoComp(entityId, "Tier "+tier+" "+type+" mine. "+Constants.mineInfo.get(type)));
    	
    	return entityId;
	}
	
	/**
	 * Builds a throwable emitter of a given type. Its construction matches createMine except that
	 * the names carry no tier and it has no DeathComp.
	 */
	public static int createEmitter(EntityManager em, float x, float y, String type, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, type+"_emitter"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = type+"_emitter";
		render.textureSubRow = 0; render.textureSubCol = 0;
		render.texture = rm.findSubRegion(rm.findRegion(render.textureName), render.textureSubRow, render.textureSubCol, 64, 64);
		render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, type+" emitter. "+Constants.emitterInfo.get(type)));
    	
    	return entityId;
	}
	
	/**
	 * Builds a single throwable vial of coloured liquid. It is stackable starting at one, and
	 * projectileDies is set so it does not survive being thrown. The HasLiquidComp carries the
	 * vial radius range and the colour of liquid it releases.
	 */
	public static int createVial(EntityManager em, float x, float y, String color, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, color+"_vial"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = color+"_vial";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 3;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new HasLiquidComp(entityId, Constants.VIAL_MIN_RADIUS, Constants.VIAL_MAX_RADIUS, color));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false; inventory.projectileDies = true;
    	inventory.isStackable = true; inventory.numStack = 1;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Vial of "+color+" liquid. Shatters and releases a small amount when thrown."));
    	
    	return entityId;
	}
	
	/**
	 * Builds a particle-only explosion with no sprite and no tile component. The particle is
	 * positioned in pixels from the tile coordinates and started immediately, as in createGas.
	 */
	public static int createExplosion(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	em.addComponent(entityId, new NameComp(entityId, "explosion"));
    	
    	ParticleComp particle = new ParticleComp(entityId);
    	particle.name = "explosion";
    	particle.particleEffect = rm.loadParticle(particle.name);
    	particle.particleEffect.setPosition(x*Constants.TILE_SIZE, y*Constants.TILE_SIZE);
    	particle.particleEffect.start();
    	em.addComponent(entityId, particle);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new DeathComp(entityId));
    	return entityId;
	}
	
	/**
	 * Same as createExplosion but loads the "explosion_big" particle under that name.
	 */
	public static int createBigExplosion(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	em.addComponent(entityId, new NameComp(entityId, "explosion_big"));
    	
    	ParticleComp particle = new ParticleComp(entityId);
    	particle.name = "explosion_big";
    	particle.particleEffect = rm.loadParticle(particle.name);
    	particle.particleEffect.setPosition(x*Constants.TILE_SIZE, y*Constants.TILE_SIZE);
    	particle.particleEffect.start();
    	em.addComponent(entityId, particle);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new DeathComp(entityId));
    	return entityId;
	}
	
	/**
	 * Builds a stack of crafting material. numStack is set to quantity, and the name is used as
	 * the texture key and as the key into materialInfo.
	 */
	public static int createBuildMaterial(EntityManager em, float x, float y, String name, int quantity, ResourceManager rm){
    	int entityId = em.createEntity();
    	em.addComponent(entityId, new NameComp(entityId, name));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = name;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	
    	inventory.isStackable = true; inventory.numStack = quantity;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, Constants.materialInfo.get(name)));
    	
    	return entityId;
	}
	
	/**
	 * Builds a 128x128 workbench, two tiles wide. The position component is shifted half a tile on
	 * both axes while the TileComp keeps the unshifted (x, y), so the two components hold
	 * different coordinates.
	 */
	public static int createWorkbench(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
		
    	em.addComponent(entityId, new NameComp(entityId, "workbench"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 128; render.height = 128;
    	render.textureName = "workbench";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 2;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x+.5f, y+.5f));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	return entityId;
	}
	
	/**
	 * Same layout as createWorkbench with the "mainframe" texture: 128x128 size, a half-tile shift
	 * in position, and an unshifted tile.
	 */
	public static int createMainframe(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
		em.addComponent(entityId, new NameComp(entityId, "mainframe"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 128; render.height = 128;
    	render.textureName = "mainframe";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 2;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x+.5f, y+.5f));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	return entityId;
	}
	
	/**
	 * Builds a closed safe as a plain positioned sprite with a tile. It has no pickup or inventory
	 * components.
	 */
	public static int createSafe(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "safe"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "safe";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 2;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	return entityId;
	}
	
	/**
	 * Builds a usable, stackable syringe. The internal name puts "syringe_" first and the display
	 * name is converted from name + "_syringe". Both the texture key and the syringeInfo lookup
	 * depend on the raw name.
	 */
	public static int createSyringe(EntityManager em, float x, float y, String name, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	NameComp namecomp = new NameComp(entityId, "syringe_"+name);
    	namecomp.displayName = NameSystem.convertToDisplayName(name+"_syringe");
    	em.addComponent(entityId, namecomp);
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "syringe_"+name;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	// Syringes, the special syringe and the orb cube are the items here that offer a "Use"
    	// button.
    	inventory.buttonNames.add("Use"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isStackable = true; inventory.numStack = 1;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, Constants.syringeInfo.get(name)));
    	
    	return entityId;
	}
	
	/**
	 * Same as createSyringe but with a fixed name, texture and description instead of per-type
	 * lookups.
	 */
	public static int createSpecialSyringe(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "special_syringe"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "special_syringe";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Use"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isStackable = true; inventory.numStack = 1;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Powerful, glimmering syringe of a special chemical currently being research. It's believed to have very advantageous effects."));
    	
    	return entityId;
	}
	
	/**
	 * Builds readable notes on the floor. The notes need the GameScreen because their quest
	 * component is produced by QuestManager.createQuest for this entity id and floor.
	 */
	public static int createNotes(GameScreen gs, EntityManager em, float x, float y, int floorNum, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "notes"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "notes";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Read"); inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	em.addComponent(entityId, inventory);
    	
    	// The quest component is created after the entity id exists, because createQuest is given
    	// that id.
    	em.addComponent(entityId, QuestManager.createQuest(gs, entityId, floorNum));
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Top Secret documents dropped by someone. You do not have Top Secret clearance, best thing is probably to leave them be and move on."));
    	
    	return entityId;
	}
	
	/**
	 * Overload for a whole post-it. It leaves splitPassword false.
	 */
	public static int createPostIt(EntityManager em, float x, float y, int floorNum, ResourceManager rm, boolean hasPassword){
		return createPostIt(em, x, y, floorNum, rm, hasPassword, false);
	}
	
	/**
	 * Builds a post-it that may carry a password. splitPassword takes precedence: a torn post-it
	 * always gets a partial PasswordComp built with 0, whatever hasPassword says. Otherwise the
	 * floor-bound PasswordComp is added only when hasPassword is true, and without it the note has
	 * only its description.
	 */
	public static int createPostIt(EntityManager em, float x, float y, int floorNum, ResourceManager rm, boolean hasPassword, boolean splitPassword){
		int entityId = em.createEntity();

		em.addComponent(entityId, new NameComp(entityId, "post_it"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "post_it";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	em.addComponent(entityId, inventory);
    	
    	if(splitPassword){
    		em.addComponent(entityId, new InfoComp(entityId, "Torn post-it with 1 digit on it. Probably part of a 4-digit pin."));
    		PasswordComp password = new PasswordComp(entityId, 0);
    		password.isPartial = true;
    		em.addComponent(entityId, password);
    	}else { 
    		em.addComponent(entityId, new InfoComp(entityId, "Post-it with some important numbers. Who writes a password on a post-it??"));
    		if(hasPassword) em.addComponent(entityId, new PasswordComp(entityId, floorNum));
    	}
    	
    	return entityId;
	}
	
	/**
	 * Builds a throwable atomic mine. The whole named region is used as its texture, while the
	 * sub-row and sub-column fields are still recorded as 0.
	 */
	public static int createAtomicMine(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, "atomic_mine");
		em.addComponent(entityId, name);
		
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "atomic_mine";
    	render.textureSubRow = 0; render.textureSubCol = 0;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new InfoComp(entityId, "The explosives division's cutting edge new device. Be careful, people died building this."));
    	
    	return entityId;
	}
	
	/**
	 * Builds a throwable high-power emitter. It uses the whole named region as its texture and a
	 * fixed description instead of the per-type emitterInfo lookup.
	 */
	public static int createHighPowerEmitter(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "high_power_emitter"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "high_power_emitter";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Very powerful emitter, please do not activate in the presence of staff."));
    	
    	return entityId;
	}
	
	/**
	 * Builds a reusable empty vial. It starts with the "_empty" texture and no HasLiquidComp,
	 * offers "Collect", and clears projectileDies so the vial is not destroyed when thrown, unlike
	 * createVial.
	 */
	public static int createShatterproofVial(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "shatterproof_vial"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "shatterproof_vial_empty";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 3;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Collect"); inventory.buttonNames.add("Throw"); 
    	inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false; inventory.projectileDies = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Large vial that can be filled with any liquid. "
    			+ "Manufactured with a new shatterproof material, so feel free to reuse!."));
    	
    	return entityId;
	}
	
	/**
	 * Builds an empty orb cube. It starts with the "_empty" texture and offers both "Collect" and
	 * "Use" ahead of the usual throw, drop and info actions. Like the shatterproof vial, it is not
	 * destroyed when thrown.
	 */
	public static int createOrbCube(EntityManager em, float x, float y, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "orb_cube"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "orb_cube_empty";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 3;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Collect"); inventory.buttonNames.add("Use");
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false; inventory.projectileDies = false;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "Mysterious-looking cube that can contain the core of an energy orb to be used on demand."));
    	
    	return entityId;
	}
	
	/**
	 * Builds one randomly sized, randomly chosen splatter particle. If metal is true it is a
	 * machine-part fragment, otherwise blood. It flies a short random distance in a random
	 * direction. Width and height are drawn separately from 8 to 32 inclusive, so splatters are
	 * usually not square.
	 */
	public static int createBlood(EntityManager em, float x, float y, boolean metal, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "blood"));
    	
    	RenderComp render = new RenderComp(entityId);
    	int minSize = 8, maxSize = 32;
    	render.width = MathUtils.random(minSize, maxSize); render.height = MathUtils.random(minSize, maxSize);
    	
    	render.textureName = (metal) ? "machine_parts" : "blood";
    	TextureRegion sheet = rm.findRegion(render.textureName);
		// Picks one of the nine 32-pixel cells in the top-left 3x3 block of the sheet.
		render.textureSubRow = MathUtils.random(0, 2);
		render.textureSubCol = MathUtils.random(0, 2);
		render.textureSubSize = 32;
		render.texture = rm.findSubRegion(sheet, render.textureSubRow, render.textureSubCol, render.textureSubSize, render.textureSubSize);
    	render.drawOrder = 2;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	float dist = 2f;
    	float time = 0.2f;
    	
    	SplatterComp splatter = new SplatterComp(entityId);
    	
    	float angle = MathUtils.random()*360;
    	splatter.active = true;
    	// Vector2.rotate takes degrees, so any angle from MathUtils.random()*360 points in some
    	// direction around the full circle.
    	splatter.dir = new Vector2(1, 0).rotate(angle);
    	splatter.distLeft = MathUtils.random()*dist;
    	// Speed is distance divided by a fixed time, so every splatter covers its distance in the
    	// same 0.2 time units. For example, a distance of 1.5 gives a speed of 7.5.
    	splatter.speed = splatter.distLeft/time;
    	em.addComponent(entityId, splatter);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	
    	return entityId;
	}
	
	/**
	 * Builds a sound-wave marker. Its RenderComp starts at zero size, and the SoundComp holds the
	 * maximum distance and lifetime.
	 */
	public static int createSoundWave(EntityManager em, float x, float y, int maxDistance, int lifeTime, ResourceManager rm){
		int entityId = em.createEntity();
		
    	em.addComponent(entityId, new NameComp(entityId, "sound_wave"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 0; render.height = 0;
    	render.textureName = "sound_wave";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 5;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	
    	em.addComponent(entityId, new SoundComp(entityId, maxDistance, lifeTime));
    	
    	return entityId;
	}
	
	/**
	 * Builds a throwable, stackable smoke grenade that does not survive being thrown. numStack is
	 * not assigned here, so the stack starts at InventoryComp's default.
	 */
	public static int createSmokeGrenade(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, "smoke_grenade");
		em.addComponent(entityId, name);
		
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "grenade_smoke";
    	render.textureSubRow = 0; render.textureSubCol = 0;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	inventory.isStackable = true; inventory.projectileDies = true;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new InfoComp(entityId, "Lets out a cloud of smoke, blocking visibility."));
    	
    	return entityId;
	}
	
	/**
	 * Same construction as createSmokeGrenade, with the "grenade_flash" texture and its own
	 * description.
	 */
	public static int createFlashGrenade(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	NameComp name = new NameComp(entityId, "flash_grenade");
		em.addComponent(entityId, name);
		
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "grenade_flash";
    	render.textureSubRow = 0; render.textureSubCol = 0;
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	inventory.isAbiliy = false;
    	inventory.isStackable = true; inventory.projectileDies = true;
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new InfoComp(entityId, "Creates a massive flash of blinding light that temporarily blinds enemies."));
    	
    	return entityId;
	}
	
	/**
	 * Builds a bed sprite two tiles wide and one tile high, at draw order 0. It has a position but
	 * no tile component.
	 */
	public static int createBed(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "bed"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 128; render.height = 64;
    	render.textureName = "bed";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 0;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	
    	return entityId;
	}
	
	/**
	 * Builds one animated motion-detector sprite, drawn from the 64x64 cell at row 0, column 0 of
	 * its sheet. It has no tile component.
	 */
	public static int createMotionDetector(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "motion_detector"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "motion_detector";
		render.textureSubRow = 0; render.textureSubCol = 0;
		render.texture = rm.findSubRegion(rm.findRegion(render.textureName), render.textureSubRow, render.textureSubCol, 64, 64);
		render.drawOrder = 2;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		AnimationComp animation = new AnimationComp(entityId);
		animation.animationName = "motion_detector"; animation.isActive = true; animation.looping = true;
		em.addComponent(entityId, animation);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
		
		return entityId;
	}
	
	/**
	 * Builds the field sprite that covers a width x height block of tiles. Its size is converted
	 * to pixels with TILE_SIZE. The centre uses integer division because width and height are
	 * ints: width 3 gives x + 1, not x + 1.5.
	 */
	public static int createMotionField(EntityManager em, float x, float y, int width, int height, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "motion_field"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = width*Constants.TILE_SIZE; render.height = height*Constants.TILE_SIZE;
		render.textureName = "motion_field";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 0;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, (width/2)+x, (height/2)+y));
		
		return entityId;
	}
	
	/**
	 * Places a motion detector on each corner of a width x height tile box starting at (x, y),
	 * with a field spanning between them. For width 5 and height 4, the detectors sit at x and x +
	 * 4 and at y and y + 3. The field is built as 4 x 3 and centred at (x + 2, y + 1). The created
	 * ids are discarded.
	 */
	public static void createMotionApparatus(EntityManager em, float x, float y, int width, int height, ResourceManager rm){
		createMotionDetector(em, x, y, rm);
		createMotionDetector(em, x+width-1, y, rm);
		createMotionDetector(em, x+width-1, y+height-1, rm);
		createMotionDetector(em, x, y+height-1, rm);
		createMotionField(em, x, y, width-1, height-1, rm);
	}
	
	/**
	 * Builds an opened safe as a plain positioned sprite. Unlike createSafe, it has no tile
	 * component.
	 */
	public static int createOpenSafe(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
		em.addComponent(entityId, new NameComp(entityId, "safe_open"));
		
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "safe_open";
		render.texture = rm.findRegion(render.textureName);
		render.drawOrder = 2;
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
		
		return entityId;
	}
	
	/**
	 * Same one-hit breakable setup as createBarrel with a fixed toxic texture. It has no
	 * HasLiquidComp and no level-themed texture lookup.
	 */
	public static int createToxicBarrel(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "barrel_toxic"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "barrel_toxic";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 3;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	CombatComp combat = new CombatComp(entityId); 
    	combat.level = 0;
    	combat.maxHealth = 1; combat.health = combat.maxHealth; combat.maxCognition = 100; combat.cognition = combat.maxCognition;
    	combat.stat_dodge = -10;
    	combat.fullDamage = 0; combat.fullAbsorption = 0;
    	combat.dodgeChance = 0;
    	combat.ranged = false; combat.highPriority = false;
    	em.addComponent(entityId, combat);
    	
    	em.addComponent(entityId, new DeathComp(entityId));
    	em.addComponent(entityId, new ProjectileStopperComp(entityId, false));
    	
    	return entityId;
	}
	
	/**
	 * Builds a caution sign as a plain positioned sprite with no tile component.
	 */
	public static int createCautionSign(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "caution_sign"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "caution_sign";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 2;
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	
    	return entityId;
	}

	/**
	 * Builds a stationary ranged turret with 360-degree vision. Its stats are the tier's entries
	 * in the shared ratio tables times fixed multipliers: experience x15, health x500, damage x15
	 * and absorption x80. tier must be a valid index into all four tables.
	 */
	public static int createAutoTurret(EntityManager em, float x, float y, int tier, ResourceManager rm){
	    	int entityId = em.createEntity();
	    	
	    	em.addComponent(entityId, new NameComp(entityId, "auto_turret"));
	    	
	    	RenderComp render = new RenderComp(entityId);
	    	render.width = 64; render.height = 64;
	    	render.textureName = "auto_turret";
	    	// textureSubSize is not assigned in this method, so the cell cut from the
	    	// "auto_turret" sheet uses the RenderComp default for its size.
	    	render.texture = rm.findSubRegion(render.textureName, 0, 0, render.textureSubSize, render.textureSubSize);
	    	render.drawOrder = 1000;
	    	render.doHealthImg = true;
	    	em.addComponent(entityId, render);
	    	
	    	em.addComponent(entityId, new PositionComp(entityId, x, y));
	    	em.addComponent(entityId, new TileComp(entityId, x, y));
	    	em.addComponent(entityId, new ActionComp(entityId));
	    	// The TURRET action type and the missing PathComp keep the turret in place. It also
	    	// has no BuffComp or AnimationComp.
	    	em.addComponent(entityId, new TurnComp(entityId, TurnComp.ActionCreationType.TURRET));
	    	
	    	CombatComp combat = new CombatComp(entityId); 
	    	combat.level = 0;
	    	combat.experience = Constants.expRatios[tier]*15;
	    	combat.maxHealth = Constants.healthRatios[tier]*500; combat.health = combat.maxHealth; 
	    		combat.maxCognition = 100; combat.cognition = combat.maxCognition;
	    	combat.stat_health = 0; combat.stat_cognition = 0; combat.stat_force = 0; combat.stat_precision = 0; combat.stat_rigidity = 0; combat.stat_dodge = 0;
	    	combat.fullDamage = Constants.damageRatios[tier]*15; combat.fullAbsorption = Constants.absorpRatios[tier]*80;
	    	combat.dodgeChance = CombatCalcs.getDodgeChance(0, "-", 0);
	    	combat.ranged = true;
	    	combat.itemDropChance = Constants.ITEM_DROP_CHANCE;
	    	em.addComponent(entityId, combat);
	    	
	    	em.addComponent(entityId, new ProjectileStopperComp(entityId, true));
	    	em.addComponent(entityId, new DeathComp(entityId));
	    	em.addComponent(entityId, new MapInteractionComp(entityId));
	    	em.addComponent(entityId, new BlockMoveComp(entityId));
	    	
	    	// Zero liquid turns and a zero mine-throw chance.
	    	AIComp aiComp = new AIComp(entityId, 0, 0f);
	    	aiComp.vision360 = true;
	    	em.addComponent(entityId, aiComp);
	    	
	    	return entityId;
		}
	
	/**
	 * Builds a flying drone. The caller chooses which action type drives it, so the same method
	 * serves any ActionCreationType. Stats follow the turret's tier multipliers, except health
	 * uses x400.
	 */
	public static int createDrone(EntityManager em, float x, float y, int tier, TurnComp.ActionCreationType actionCreationType, ResourceManager rm){
	    	int entityId = em.createEntity();
	    	
	    	em.addComponent(entityId, new NameComp(entityId, "drone"));
	    	
	    	RenderComp render = new RenderComp(entityId);
	    	render.width = 64; render.height = 64;
	    	render.textureName = "drone";
	    	render.textureSubRow = 0; render.textureSubCol= 0; render.textureSubSize = 64;
	    	render.texture = rm.findSubRegion(render.textureName, 0, 0, render.textureSubSize, render.textureSubSize);
	    	render.drawOrder = 1000;
	    	render.doHealthImg = true;
	    	em.addComponent(entityId, render);
	    	
	    	AnimationComp anim = new AnimationComp(entityId); anim.animationName = "drone"; anim.isActive = true; anim.looping = true;
	    	em.addComponent(entityId, anim);
	    	
	    	em.addComponent(entityId, new PositionComp(entityId, x, y));
	    	em.addComponent(entityId, new TileComp(entityId, x, y));
	    	em.addComponent(entityId, new ActionComp(entityId));
	    	// airborne is set only on drones in this file.
	    	TurnComp turnComp = new TurnComp(entityId, actionCreationType); turnComp.airborne = true;
	    	em.addComponent(entityId, turnComp);
	    	em.addComponent(entityId, new PathComp(entityId));
	    	
	    	CombatComp combat = new CombatComp(entityId); 
	    	combat.level = 0;
	    	combat.experience = Constants.expRatios[tier]*15;
	    	combat.maxHealth = Constants.healthRatios[tier]*400; combat.health = combat.maxHealth; 
	    		combat.maxCognition = 100; combat.cognition = combat.maxCognition;
	    	combat.stat_health = 0; combat.stat_cognition = 0; combat.stat_force = 0; combat.stat_precision = 0; combat.stat_rigidity = 0; combat.stat_dodge = 0;
	    	combat.fullDamage = Constants.damageRatios[tier]*15; combat.fullAbsorption = Constants.absorpRatios[tier]*80;
	    	combat.dodgeChance = CombatCalcs.getDodgeChance(0, "-", 0);
	    	// The drone is melee, drops no items and does not stop the player's movement. It also
	    	// gets no BlockMoveComp, unlike the player, enemies and turrets.
	    	combat.ranged = false;
	    	combat.itemDropChance = 0;
	    	combat.stopsPlayerMovement = false;
	    	em.addComponent(entityId, combat);
	    	
	    	em.addComponent(entityId, new ProjectileStopperComp(entityId, true));
	    	
	    	DeathComp death = new DeathComp(entityId);
			// Drones are always machines and never biological, whatever the tier.
			death.isBiological = false;
			death.isMachine = true;
	    	em.addComponent(entityId, death);
	    	
	    	em.addComponent(entityId, new MapInteractionComp(entityId));
	    	em.addComponent(entityId, new BuffComp(entityId));
	    	
	    	AIComp aiComp = new AIComp(entityId, 0, 0f);
	    	aiComp.vision360 = true;
	    	em.addComponent(entityId, aiComp);
	    	
	    	return entityId;
		}

	/**
	 * Builds a throwable eyeball item with a fixed description and no Equip or Use action.
	 */
	public static int createEyeball(EntityManager em, float x, float y, ResourceManager rm){
		
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "eyeball"));
    	
    	RenderComp render = new RenderComp(entityId);
    	render.width = 64; render.height = 64;
    	render.textureName = "eyeball";
    	render.texture =  rm.findRegion(render.textureName);
    	render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
    	render.persistentVisibility = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = false;
    	em.addComponent(entityId, pickup);
    	
    	InventoryComp inventory = new InventoryComp(entityId);
    	inventory.buttonNames.add("Throw"); inventory.buttonNames.add("Drop"); inventory.buttonNames.add("Info");
    	em.addComponent(entityId, inventory);
    	
    	em.addComponent(entityId, new InfoComp(entityId, "A human eyeball. Probably doesn't work very well for vision."));
    	
    	return entityId;
	}
	
	/**
	 * Builds an animated pickup that is consumed on pickup. It has no inventory or info component,
	 * so it cannot be carried or inspected as an item.
	 */
	public static int createMindTransferDevice(EntityManager em, float x, float y, ResourceManager rm){
		int entityId = em.createEntity();
		
    	em.addComponent(entityId, new NameComp(entityId, "mind_transfer_device"));
    	
		RenderComp render = new RenderComp(entityId);
		render.width = 64; render.height = 64;
		render.textureName = "mind_transfer_device";
		render.textureSubRow = 0; render.textureSubCol = 0; render.textureSubSize = 64;
		render.texture = rm.findSubRegion("mind_transfer_device", render.textureSubRow, render.textureSubCol, render.textureSubSize, render.textureSubSize);
		render.drawOrder = em.getNextDrawOrderForTile(MathUtils.round(x), MathUtils.round(y));
		render.persistentVisibility = true;
		em.addComponent(entityId, render);
		
		AnimationComp anim = new AnimationComp(entityId); anim.animationName = "mind_transfer_device"; anim.isActive = true; anim.looping = true;
    	em.addComponent(entityId, anim);
		
		em.addComponent(entityId, new PositionComp(entityId, x, y));
    	em.addComponent(entityId, new TileComp(entityId, x, y));
    	
    	PickupComp pickup = new PickupComp(entityId);
    	pickup.onGround = true; pickup.pickupable = true; pickup.consume = true;
    	em.addComponent(entityId, pickup);
    	
    	return entityId;
	}
	
	/**
	 * Builds a full-screen flash overlay that starts invisible at alpha 0. The FlashComp changes
	 * its alpha over time. Draw order 2001 places it above the 1000 used by creatures, and
	 * alwaysDraw keeps it drawn wherever the camera is.
	 */
	public static int createRespawnFlash(EntityManager em, ResourceManager rm){
    	int entityId = em.createEntity();
    	
    	em.addComponent(entityId, new NameComp(entityId, "respawn_flash"));
    	
    	RenderComp render = new RenderComp(entityId);
    	// The 12800-pixel square is sized to cover the view from its fixed position at (0, 0),
    	// which is why the method takes no coordinates.
    	render.width = 12800; render.height = 12800; 
    	render.textureName = "respawn_flash";
    	render.texture = rm.findRegion(render.textureName);
    	render.drawOrder = 2001;
    	render.persistentVisibility = true;
    	render.hasTransparency = true;
    	render.alpha = 0;
    	render.alwaysDraw = true;
    	em.addComponent(entityId, render);
    	
    	em.addComponent(entityId, new PositionComp(entityId, 0, 0));
    	em.addComponent(entityId, new FlashComp(entityId));
    	
    	return entityId;
	}
}
