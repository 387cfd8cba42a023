/*
 * Holds the game's tuning numbers, shared mutable flags and name-keyed lookup tables, all reached
 * through static members. Static field initializers and static blocks run once, in textual order,
 * when the class is first loaded. That order lets the enemy loop read the ratio and name arrays
 * set above it, and lets each tutorial tip read its message strings. The enemy block combines a
 * tier index 0 to 4 with per-role multipliers to fill five stat maps keyed by enemy name. Later
 * blocks fill description maps, the material-to-upgradeable-item map and an ordered list of log
 * texts, and three helpers turn a level number into an experience threshold, an area filename or
 * an area and floor label.
 */
package com.telvador.injection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Every member is static, so all callers share one copy of each value. The static final ints and
 * floats with constant initializers are compile-time constants that javac copies into each class
 * that reads them, so changing one means recompiling those readers too.
 */
public class Constants {
	// globals
	public static boolean 			DEBUG = false;
	/**
	 * PAUSED, like DEBUG and TUTORIAL_FINISHED, is neither final nor volatile, so any class can
	 * change it at run time and every reader sees it as a plain field.
	 */
	public static boolean			PAUSED = false;
	/**
	 * Starts false every time the class loads; no code in this class ever sets it.
	 */
	public static boolean			TUTORIAL_FINISHED = false;
	
	// game fundamentals
	public static final int			ENEMY_VISION_ANG = 90;
	public static final int			ENEMY_VISION_DIST = 8;
	public static final int			MIN_VISION = 2;
	public static final int			MAX_VISION = 12;
	public static final float		COG_PCT_VISION_DECLINE = 1.0f;
	public static final int			MAX_LOCKED_ITEMS = 4;
	public static final int			MIN_LOCKED_ITEMS = 2;
	public static final int			PERPETUAL_MOTION_ENERGY = 75;
	public static final int			OVERCLOCK_ENERGY = 75;
	/**
	 * Chances and percentages in this class are stored as fractions of 1, so 0.15f here means 15
	 * percent and BOSS_RED_LIQUID_PCT's 0.02f means 2 percent.
	 */
	public static final float 		EVENT_CHANCE = 0.15f;
	public static final float		BOSS_RED_LIQUID_PCT = 0.02f;
	public static final float		BOSS_GREEN_LIQUID_PCT = 0.06f;
	public static final float		BOSS_PAINFUL_PCT = 0.03f;
	public static final int			LIQUID_PATH_DIST_PENALTY = 5;
	public static final int			SPAWN_TURNS = 30;
	public static final int			NUM_BARRELS = 10;
	public static final float		ITEM_DROP_CHANCE = 0.06f;
	public static final float		ITEM_PERCENT_GEAR = 0.125f;
	public static final float		ITEM_PERCENT_MATERIAL = 0.333f;
	public static final float		ITEM_PERCENT_GLOVE = 0.0017f;
	public static final int        	ITEM_SPAWN_MIN = -12;
	public static final int        	ITEM_SPAWN_MAX = 6;
	public static final int 		NUM_ENEMIES = 20;
	public static final int 		NUM_PILLARS = 20;
	/**
	 * At 6, this count is above MAX_LOCKED_ITEMS (4), so it is not bounded by that pair.
	 */
	public static final int 		BOSS_LOCKED_ITEMS = 6;
	public static final int 		VIAL_MIN_RADIUS = 3;
	public static final int 		VIAL_MAX_RADIUS = 4;
	// mine damage per tier
	public static final int[] 		MINE_DAMAGE = {100,200,400,700,1000};
	/**
	 * Ten times the top entry of MINE_DAMAGE (1000). MINE_DAMAGE has five entries, indexed 0 to 4,
	 * and a sixth index throws ArrayIndexOutOfBoundsException. Its final modifier fixes only the
	 * array reference, so its entries can still be overwritten at run time.
	 */
	public static final int			ATOMIC_MINE_DAMAGE = 10000;
	// the chance an enemy will throw a mine at you. Higher is more
	public static float 			MINE_THROW_CHANCE = 0.1f;

	
	// settings
	public static final ObjectMap<String,Float> soundVolumes = new ObjectMap<String,Float>();
	/**
	 * Both volume maps start empty and are filled by the first static block, which finishes before
	 * any other class can read them. ObjectMap.get returns null for a name with no entry, so a
	 * sound left out gets null rather than a default volume.
	 */
	public static final ObjectMap<String,Float> musicVolumes = new ObjectMap<String,Float>();
	public static final boolean		ALLOW_TUTORIAL = true;
	
	// UI
	public static final Color		RADAR_COLOR = new Color(0.7f,1f,0.7f,0.7f);
	/**
	 * Several UI sizes are derived from this one. At 64, DRAG_THRESH is 512, HEALTH_BAR_SIZE 192,
	 * PADDING 32 and INV_TILE_SIZE 128.0f, so changing it rescales all of them together.
	 */
	public static final int         TILE_SIZE = 64;
	public static final float       DRAG_THRESH = TILE_SIZE*8;
	public static final float		DRAG_SPEED = 60f;
	public static final float		CAMERA_HEIGHT = 1400f;
	public static final int 		UIBUTTON_SIZE = 128;
	public static final int			HEALTH_BAR_SIZE = TILE_SIZE*3;
	/**
	 * Integer division. An odd TILE_SIZE loses the half, so 65 would also give 32.
	 */
	public static final int			PADDING = TILE_SIZE/2;
	/**
	 * The int product is widened to float, giving 128.0f while TILE_SIZE is 64.
	 */
	public static final float		INV_TILE_SIZE = TILE_SIZE*2;
	public static final int			INV_WIDTH = 4;
	public static final int			INV_HEIGHT = 5;
	public static final float 		MAX_FRAME_TIME = 0.0167f;
	public static final float		MOVE_TIME = 0.1f;
	public static final float		MOVE_TOLERANCE = 0.01f;
	public static final float		MOVE_ANIM_TIME = 0.1f;
	public static final float		PROJECTILE_MOVE_TIME_MULT = 0.04f;
	public static final float		PROJECTILE_MAX_MOVE_TIME = 0.3f;

	public static final float		INV_BUTTON_FILL = 0.6f;
	public static final float		UI_BUTTON_FILL = 0.85f;
	public static final float		EXPLODE_TIME = 0.2f;
	public static final float		FT_STD_DELAY = 0.25f;
	
	// discovered
	public static final float		DODGE_PER_POINT = 0.03f;
	/**
	 * At 0.03 per point, 30 points add up to exactly 0.9, the value of MAX_DODGE.
	 */
	public static final float		MAX_DODGE = 0.9f;
	public static final float		RIGIDITY_PERCENT = 0.5f;
	public static final float		FORCE_PERCENT = 0.5f;
	public static final float		FAST_PERCENT_MAX = 0.5f;
	public static final float		ARMORED_PERCENT_MAX = 0.5f;
	public static final float		RANGED_PERCENT = 0.2f;
	/**
	 * These boosts and the increases below are multipliers, where 1.7f means 170 percent of the
	 * base value and 2.0f doubles it.
	 */
	public static final float		ARMORED_HEALTH_BOOST = 1.7f;
	public static final float		ARMORED_ABSORPTION_BOOST = 1.7f;
	public static final float		PHASED_DODGE_BOOST = 2.0f;
	public static final float		ENHANCED_DAMAGE_INC = 2.0f;
	public static final float		ENHANCED_DODGE_INC = 2.0f;
	public static final int			MAX_FRAGILE = 20;
	
	// abilities
	public static final int			NUM_ORBS = 6;
	public static final int			DEFAULT_BUFF_LENGTH = 10;
	/**
	 * Defined through DEFAULT_BUFF_LENGTH, so both are 10. Changing the buff length changes the
	 * syringe duration as well once readers are recompiled.
	 */
	public static final int			DEFAULT_SYRINGE_DURATION = DEFAULT_BUFF_LENGTH;
	
	// enemies
	public static int[] 			healthRatios = {1,2,4,9,16};
	/**
	 * healthRatios above and the other ratio arrays below are indexed by tier 0 to 4 in the enemy
	 * loop. They are not final, but the stat maps are computed from them only once, at class load,
	 * so changing an entry later leaves the stored stats unchanged.
	 */
	public static final int			healthPerPoint = 80;
	public static final int			cognitionPerPoint = 80;
	public static int[] 			damageRatios = {1,2,4,7,10};
	public static int[] 			absorpRatios = {0,1,3,7,11};
	/**
	 * Each pair gives a low and a high bound. For damage, 0.8f and 1.2f sit 20 percent either side
	 * of 1.
	 */
	public static final float 		absorptionVarLow = 0.0f, absorptionVarHigh = 1.0f;
	public static final float 		damageVarLow = 0.8f, damageVarHigh = 1.2f;
	public static int[] 			expRatios = {1,10,50,500,2000};
	/**
	 * Each entry is its index plus one, so the enemy loop's (levelRatios[i]-1)*10 gives 0, 10, 20,
	 * 30 and 40 across the tiers.
	 */
	public static int[] 			levelRatios = {1,2,3,4,5};
	
	// items
	public static final float		GREEN_LIQUID_PCT = 0.3f;
	public static final float		RED_LIQUID_PCT = 0.05f;
	public static final float		PAINFUL_PCT = 0.1f;
	public static final int			HIGH_POWER_EMITTER_TURNS = 100;
	public static final int			EMITTER_TURNS = 10;
	public static final float		HIGH_POWER_EMITTER_RADIUS = 40.5f;
	public static final float		EMITTER_RADIUS = 5.5f;
	public static final float		MINE_RADIUS = 5.5f;
	public static final float		ATOMIC_MINE_RADIUS = 15.5f;
	public static final int			MTD_CHARGES = 10;
	public static final int			DEFAULT_COOL_LENGTH = 30;
	
	// combat alteration parameters
	public static final float		COGNITION_PCT = 0.4f;
	public static final float		HEALTH_PCT = 0.4f;
	public static final int			COGNITION_LOSS = 40;
	public static final float		COGNITION_LOSS_CHANCE = 0.5f;
	public static final int			HEALTH_PER_LEVEL = 10;
	public static final int			COGNITION_PER_LEVEL = 10;
	
	public static final float		GEAR_PERCENT_WEAPON = 0.7f;
	public static final float 		UPGRADE_PERCENT = 0.3f;
	
	// active items
	public static final int			CHILLED_INIT = -100;
	public static final int			CHILLED_ENERGY = -80;
	public static final int			OVERHEAT_MULT = 3;
	public static final float		OVERHEAT_PENALTY = 0.1f;
	public static final int			BEND_LIGHT_DURATION = 5;
	public static final int			LIGHT_SPEED_DURATION = 5;
	public static final int			NOISE_CANC_DURATION = 20;
	public static final int			OVERCLOCK_DURATION = 5;
	public static final int			PERPETUAL_MOTION_DURATION = 5;
	public static final int			PIPELINE_DURATION = 2;
	public static final int			REWIRE_DURATION = 10;
	public static final int			SUPERSONIC_DURATION = 10;
	public static final int			SUPERSONIC_DIST = 5;
	public static final float		SOUND_WAVE_VELOCITY = 40f;
	public static final int			MACHINE_LEARNING_DURATION = 20;
	public static final int			FLASH_RADIUS = 10;
	public static final int			BLINDED_DURATION = 10;
	public static final int			SMOKE_TURNS = 12;

	// items
	public static final int 		SHVIAL_MAX_RADIUS = VIAL_MAX_RADIUS+3;
	public static final int 		SHVIAL_MIN_RADIUS = VIAL_MIN_RADIUS+1;
	public static final int 		BARREL_MAX_RADIUS = VIAL_MIN_RADIUS+2;
	public static final int 		BARREL_MIN_RADIUS = VIAL_MIN_RADIUS;
	public static final int			ACTIVE_ITEM_VOLUME = 6;
	public static final int			EXPLOSION_PRIORITY = 50;
	public static final int			COMBAT_PRIORITY = 90;
	public static final int			UNUSUAL_PRIORITY = 10;
	/**
	 * These integer volumes are separate from, and on a different scale than, the float entries of
	 * soundVolumes.
	 */
	public static final int			EXPLOSION_VOLUME = 20;
	public static final int			GUNSHOT_VOLUME = 10;
	public static final int			REGULAR_ITEM_VOLUME = 3;
	public static final int			MELEE_PRECISION_VOLUME = 3;
	public static final int			MELEE_FORCE_VOLUME = 5;

	// weapons
	public static final int			RUSTY_PISTOL_DAMAGE = 20;
	public static final int			BENT_KNIFE_DAMAGE = 30;
	public static final int			CRACKED_BATON_DAMAGE = 30;
	public static final int			MIND_READING_FRAC = 4;
	public static final int			LEECH_FRAC = 4;
	public static final float		GLOVE_PROC = 0.2f;
	public static final int			REBOUND_MULT = 2;
	public static final int			TIMED_MINE_MULT = 2;
	public static final int			TIMED_MINE_TURNS = 5;
	public static final int			REMOTE_MINE_MULT = 1;
	/**
	 * Unlike the int multipliers for timed and remote mines, this one is a float, so an int
	 * multiplied by it gives a float result.
	 */
	public static final float		PROXIMITY_MINE_MULT = 0.8f;
	public static final int 		PROXIMITY_MINE_TRIGGER_RADIUS = 2;
	public static final float		PRECISION_MELEE_PERCENT = 0.5f;
	public static final float		PRECISION_RANGED_PERCENT = 0.5f;

	
	/**
	 * Five entries, indexed 0 to 4, the same length as the ratio arrays.
	 */
	public static final int[] CONFUSION_MULTIPLIER = {1,2,3,5,8};
	
	/**
	 * Each stat map ends up with 25 keys: the 20 role names plus "experiment0" through
	 * "experiment4". get on any other name returns null, and unboxing that null into an int throws
	 * NullPointerException.
	 */
	public static ObjectMap<String, Integer> enemyHealthMap = new ObjectMap<String,Integer>();
	public static ObjectMap<String, Integer> enemyDamageMap = new ObjectMap<String,Integer>();
	public static ObjectMap<String, Integer> enemyAbsorpMap = new ObjectMap<String,Integer>();
	public static ObjectMap<String, Integer> enemyExpMap = new ObjectMap<String,Integer>();
	public static ObjectMap<String, Integer> enemyLevelMap = new ObjectMap<String,Integer>();
	
	/**
	 * Each name array has one slot per tier. The static block fills every slot, and until then
	 * each slot is null.
	 */
	public static String[] enemyMeleeStrings = new String[5];
	public static String[] enemyRangedStrings = new String[5];
	public static String[] enemyToughStrings = new String[5];
	public static String[] enemyBossStrings = new String[5];
	
	static {
		// sound volumes
		soundVolumes.put("pickup", 0.5f);
		// Every sound gets 0.7f except pickup at 0.5f and unlock and the two death sounds at 0.9f.
		soundVolumes.put("explosion", 0.7f);
		soundVolumes.put("emitter", 0.7f);
		soundVolumes.put("gunshot1", 0.7f);
		soundVolumes.put("gunshot2", 0.7f);
		soundVolumes.put("gunshot3", 0.7f);
		soundVolumes.put("force_strike1", 0.7f);
		soundVolumes.put("force_strike2", 0.7f);
		soundVolumes.put("force_strike3", 0.7f);
		soundVolumes.put("precision_strike1", 0.7f);
		soundVolumes.put("precision_strike2", 0.7f);
		soundVolumes.put("precision_strike3", 0.7f);
		soundVolumes.put("ability_chip", 0.7f);
		soundVolumes.put("unlock", 0.9f);
		soundVolumes.put("death_human", 0.9f);
		soundVolumes.put("death_machine", 0.9f);
		soundVolumes.put("shatter", 0.7f);
		
		// music volumes
		musicVolumes.put("theme1", 0.7f);
		
		// enemies
		enemyMeleeStrings[0] = "prison_guard";
		// Index i is the tier. Each tier gets a melee, ranged, tough and boss name, and the loop
		// below pairs that same index with the same ratio entries.
		enemyRangedStrings[0] = "prison_soldier";
		enemyToughStrings[0] = "prison_warden";
		enemyBossStrings[0] = "enforcer";
		
		enemyMeleeStrings[1] = "technician";
		enemyRangedStrings[1] = "engineer";
		enemyToughStrings[1] = "security_officer";
		enemyBossStrings[1] = "mad_scientist";
		
		enemyMeleeStrings[2] = "minibot";
		enemyRangedStrings[2] = "turret";
		enemyToughStrings[2] = "droid";
		enemyBossStrings[2] = "megabot";
		
		enemyMeleeStrings[3] = "senior_technician";
		enemyRangedStrings[3] = "senior_engineer";
		enemyToughStrings[3] = "marine";
		enemyBossStrings[3] = "chief_technical_officer";
		
		enemyMeleeStrings[4] = "SS_agent";
		enemyRangedStrings[4] = "SS_gunner";
		enemyToughStrings[4] = "special_operative";
		enemyBossStrings[4] = "chief_executive_officer";
		
		// The bound 5 matches the length of the name and ratio arrays. Lengthening those arrays
		// without raising it leaves the new tier out of every map, and raising it past a shorter
		// array throws ArrayIndexOutOfBoundsException.
		for( int i=0; i<5; i++ ) {
			// all enemies
			enemyHealthMap.put(enemyMeleeStrings[i], healthRatios[i]*100);
			// At tier 2, healthRatios[2] is 4, so melee and ranged get 400, tough 600 and boss
			// 16000.
			enemyHealthMap.put(enemyRangedStrings[i], healthRatios[i]*100);
			enemyHealthMap.put(enemyToughStrings[i], healthRatios[i]*150);
			enemyHealthMap.put(enemyBossStrings[i], healthRatios[i]*4000);
			enemyDamageMap.put(enemyMeleeStrings[i], damageRatios[i]*10);
			// At tier 2, damageRatios[2] is 4, so melee gets 40, ranged 28, tough 60 and boss 120.
			// Ranged has the smallest multiplier of the four roles.
			enemyDamageMap.put(enemyRangedStrings[i], damageRatios[i]*7);
			enemyDamageMap.put(enemyToughStrings[i], damageRatios[i]*15);
			enemyDamageMap.put(enemyBossStrings[i], damageRatios[i]*30);
			enemyAbsorpMap.put(enemyMeleeStrings[i], absorpRatios[i]*80);
			// absorpRatios[0] is 0, so every tier-0 enemy gets 0 absorption. At tier 2 the ratio
			// is 3, giving 240 for the three regular roles and 480 for the boss.
			enemyAbsorpMap.put(enemyRangedStrings[i], absorpRatios[i]*80);
			enemyAbsorpMap.put(enemyToughStrings[i], absorpRatios[i]*80);
			enemyAbsorpMap.put(enemyBossStrings[i], absorpRatios[i]*160);
			enemyExpMap.put(enemyMeleeStrings[i], expRatios[i]*10);
			// At tier 2, expRatios[2] is 50, so melee and ranged give 500, tough 750 and the boss
			// 500000.
			enemyExpMap.put(enemyRangedStrings[i], expRatios[i]*10);
			enemyExpMap.put(enemyToughStrings[i], expRatios[i]*15);
			enemyExpMap.put(enemyBossStrings[i], expRatios[i]*10000);
			// Each role adds a fixed offset to a tier base of 0 to 40. Tier 0 gives melee 2,
			// ranged 4, tough 8 and boss 15; tier 4 gives 42, 44, 48 and 55.
			enemyLevelMap.put(enemyMeleeStrings[i], (levelRatios[i]-1)*10+2);
			enemyLevelMap.put(enemyRangedStrings[i], (levelRatios[i]-1)*10+4);
			enemyLevelMap.put(enemyToughStrings[i], (levelRatios[i]-1)*10+8);
			enemyLevelMap.put(enemyBossStrings[i], (levelRatios[i]-1)*10+15);
			
			// experiments
			enemyHealthMap.put("experiment" + i, healthRatios[i]*300);
			// Experiment keys are built by string concatenation, "experiment0" to "experiment4".
			// Their level is levelRatios[i]*10, without the role offset, so it runs from 10 to 50.
			// Tier 2 gives health 1200, damage 20, absorption 240, experience 1500 and level 30.
			enemyDamageMap.put("experiment" + i, damageRatios[i]*5);
			enemyAbsorpMap.put("experiment" + i, absorpRatios[i]*80);
			enemyExpMap.put("experiment" + i, expRatios[i]*30);
			enemyLevelMap.put("experiment" + i, levelRatios[i]*10);
		}
	}
	
	

	// valid items by material
	public static ObjectMap<String, Array<String>> validUpgradeItemsByMaterial = new ObjectMap<String,Array<String>>();
	static {
		// The variable is reused, but each material gets a fresh Array before its put. The map
		// keeps a reference to the list, so adding to the previous list instead would change an
		// earlier material's entry.
		Array<String> tempArr;
		
		tempArr = new Array<String>();
		tempArr.add("baton"); tempArr.add("mace"); tempArr.add("battle_axe"); tempArr.add("knife"); tempArr.add("spear"); tempArr.add("katana");
		tempArr.add("pistol"); tempArr.add("shotgun"); tempArr.add("assault_rifle"); tempArr.add("rigid_vest"); tempArr.add("combat_suit");
		// Tiers 1 to 3 of each weapon family plus the first two armors. ObjectMap.put replaces the
		// value for a key already present, so each material name must appear once.
		validUpgradeItemsByMaterial.put("steel_sheets", tempArr);
		
		tempArr = new Array<String>();
		tempArr.add("em_rod"); tempArr.add("double_em_rod"); tempArr.add("faraday_pole"); tempArr.add("stunner");
		tempArr.add("electroblade"); tempArr.add("laser_blade"); tempArr.add("railgun"); tempArr.add("electrified_railgun"); tempArr.add("laser_gun");
		tempArr.add("reinforced_combat_suit"); tempArr.add("force_field_suit");
		validUpgradeItemsByMaterial.put("radiation_absorber", tempArr);
		
		tempArr = new Array<String>();
		tempArr.add("quark_rod"); tempArr.add("quark_staff"); tempArr.add("quark_halberd"); tempArr.add("quark_spike");
		tempArr.add("quark_blade"); tempArr.add("quark_spear"); tempArr.add("x_ray_gun"); tempArr.add("gamma_gun"); tempArr.add("spooky_gun");
		tempArr.add("quark_suit");
		validUpgradeItemsByMaterial.put("subatomic_bonding", tempArr);
		
		tempArr = new Array<String>();
		tempArr.add("pistol"); tempArr.add("shotgun"); tempArr.add("assault_rifle");
		// Its three entries also appear under steel_sheets, so these ranged items are listed under
		// two materials.
		validUpgradeItemsByMaterial.put("spare_parts", tempArr);
		
		tempArr = new Array<String>();
		tempArr.add("railgun"); tempArr.add("electrified_railgun"); tempArr.add("laser_gun");
		validUpgradeItemsByMaterial.put("EM_receptor", tempArr);
		
		// As with spare_parts and EM_receptor, this list repeats the ranged entries of its
		// physical material, here subatomic_bonding.
		tempArr = new Array<String>();
		tempArr.add("x_ray_gun"); tempArr.add("gamma_gun"); tempArr.add("spooky_gun");
		validUpgradeItemsByMaterial.put("quantum_tunneler", tempArr);
	}
	

	// weapon information
	// filename to description
	public static ObjectMap<String, String> weaponInfo = new ObjectMap<String,String>();
	static {
		// starters (3)
		weaponInfo.put("cracked_baton", "Starter force melee weapon. Cracked and fragile; does a small amount of damage.");
		// Three starters plus 27 tiered weapons, 30 keys in total. The tier number in each text is
		// a literal and is not linked to any tier index in this class.
		weaponInfo.put("bent_knife", "Starter precision melee weapon. The blade is a bit bent, so don't count on a pristine slice.");
		weaponInfo.put("rusty_pistol", "Starter ranged weapon. Rust prevents the bullet from flying correctly, but it still does a small amount of damage.");
		
		// actual weapons
		
		// force melees (9)
		weaponInfo.put("baton", "Tier 1 force melee weapon. Used to bat people across the head.");
		// Each family's tiers 1 to 3, 4 to 6 and 7 to 9 are exactly the groups that
		// validUpgradeItemsByMaterial files under steel_sheets, radiation_absorber and
		// subatomic_bonding.
		weaponInfo.put("mace", "Tier 2 force melee weapon. Blunt and sharp at the same time.");
		weaponInfo.put("battle_axe", "Tier 3 force melee weapon. Has a very sharp edge for slicing through organs.");
		weaponInfo.put("em_rod", "Tier 4 force melee weapon. Rod with powerful electromagnetic radiation emitted from the tip. Fries enemes at close range.");
		weaponInfo.put("double_em_rod", "Tier 5 force melee weapon. Rod with powerful electromagnetic radiation emitted from both sides. Fries enemies in half the time!");
		weaponInfo.put("faraday_pole", "Tier 6 force melee weapon. Ironically named, this pole actually stores a tremendous amount of EM energy in the cage at the tip.");
		weaponInfo.put("quark_rod", "Tier 7 force melee weapon. Rod with strange subatomic interaction effects. Invented here. Aptly named eh?");
		weaponInfo.put("quark_staff", "Tier 8 force melee weapon. Staff with strange subatomic interaction effects. Invented here. Aptly named eh?");
		weaponInfo.put("quark_halberd", "Tier 9 force melee weapon. Halberd with strange subatomic interaction effects. Invented here. Aptly named eh?");

		// precision melees (9)
		weaponInfo.put("knife", "Tier 1 precision melee weapon. Standard combat knife. Very sharp.");
		weaponInfo.put("spear", "Tier 2 precision melee weapon. Long sharp poking device. Poke away.");
		weaponInfo.put("katana", "Tier 3 precision melee weapon. Has a very sharp edge for slicing through organs.");
		weaponInfo.put("stunner", "Tier 4 precision melee weapon. Emits a powerful electric shock to your enemy.");
		weaponInfo.put("electroblade", "Tier 5 precision melee weapon. The blade is made out of electric current for precise frying of your enemy parts.");
		weaponInfo.put("laser_blade", "Tier 6 precision melee weapon. The blade is made out of high energy laser beams for even more precise frying of enemies.");
		weaponInfo.put("quark_spike", "Tier 7 precision melee weapon. Spike with strange subatomic interaction effects. Invented here. Aptly named eh?");
		weaponInfo.put("quark_blade", "Tier 8 precision melee weapon. Blade with strange subatomic interaction effects. Invented here. Aptly named eh?");
		weaponInfo.put("quark_spear", "Tier 9 precision melee weapon. Spear with strange subatomic interaction effects. Invented here. Aptly named eh?");

		// ranged (9)
		weaponInfo.put("pistol", "Tier 1 ranged weapon. Standard issue 9 mm.");
		// Ranged tiers 1 to 3, 4 to 6 and 7 to 9 are also the lists stored under spare_parts,
		// EM_receptor and quantum_tunneler.
		weaponInfo.put("shotgun", "Tier 2 ranged weapon. Fires a more powerful slug.");
		weaponInfo.put("assault_rifle", "Tier 3 ranged weapon. A military classic.");
		weaponInfo.put("railgun", "Tier 4 ranged weapon. Uses electromagnetism to fire a sharp metal bullet.");
		weaponInfo.put("electrified_railgun", "Tier 5 ranged weapon. Similar to a railgun, but has an enhanced EM coil to yield a strong current density on the projectile.");
		weaponInfo.put("laser_gun", "Tier 6 ranged weapon. Fires damaging laser beams.");
		weaponInfo.put("x_ray_gun", "Tier 7 ranged weapon. Fires damaging X-ray beams.");
		weaponInfo.put("gamma_gun", "Tier 8 ranged weapon. Gamma radiation. Ouch.");
		weaponInfo.put("spooky_gun", "Tier 9 ranged weapon. Extremely powerful. Exploits quantum entanglement. Thanks Einstein.");
	}
	
	// armor information
	// filename to description
	public static ObjectMap<String, String> armorInfo = new ObjectMap<String,String>();
	static {
		// The five armor keys split like the upgrade map: rigid_vest and combat_suit are under
		// steel_sheets, the reinforced and force-field suits under radiation_absorber, and
		// quark_suit under subatomic_bonding.
		armorInfo.put("rigid_vest", "Strong vest to absorb blows.");
		armorInfo.put("combat_suit", "Full body combat suit, similar to what special forces operatives often use.");
		armorInfo.put("reinforced_combat_suit", "Reinforced with a scale-like material, found to be even tougher than normal combat suits.");
		armorInfo.put("force_field_suit", "A type of combat suit that seems to have a gravity field around it, further reducing damage.");
		armorInfo.put("quark_suit", "Suit that seems to annihilate particles at the subatomic level. What could possibly get through this?");
	}
	
	// gloves
	public static ObjectMap<String, String> gloveInfo = new ObjectMap<String,String>();
	static {
		// Five glove keys. A second put with the same name would silently replace the earlier
		// description.
		gloveInfo.put("glove_of_double_strike", "Occasionally causes attacks to do double damage.");
		gloveInfo.put("glove_of_rebound", "Occasionally causes attacks to rebound at the originator.");
		gloveInfo.put("glove_of_quickness", "Occasionally speeds up movement for the wearer.");
		gloveInfo.put("glove_of_leech", "Occasionally heals the wearer.");
		gloveInfo.put("glove_of_mind_reading", "Occasionally rejuvenates cognitive abilities for the wearer.");
	}
	
	// ability chip info
	// maps names to descriptions
	public static ObjectMap<String, String> abilityInfo = new ObjectMap<String,String>();
	static {
		// There are 23 abilities, inserted in alphabetical order. ObjectMap does not keep
		// insertion order, so iterating this map does not return them sorted.
		abilityInfo.put("adaptive_skin", "Content chip for the RSI program. Absorption increases by 100% for each adjacent enemy.");
		abilityInfo.put("bend_light", "Content chip for the RSI program. Emits an EM field designed to destructively interfere with the outgoing visible light.");
		abilityInfo.put("chemical_immunity", "Content chip for the RSI program. Protects against syringe damage. Also synergizes with the chemicals making them last twice as long.");
		abilityInfo.put("error_correction", "Content chip for the RSI program. Counterattacks and surprise attacks restore a small amount of health and cognition.");
		abilityInfo.put("hack", "Content chip for the RSI program. Hack emitters to have double the range and duration, and mines to have double range and penetrate through walls.");
		abilityInfo.put("heat_shield", "Content chip for the RSI program. Protects the owner from explosions.");
		abilityInfo.put("light_feet", "Content chip for the RSI program. Protects the owner when stepping on dangerous liquids.");
		abilityInfo.put("light_speed", "Content chip for the RSI program. Allows the owner a brief period of time moving and attacking at light speed.");
		abilityInfo.put("machine_learning", "Content chip for the RSI program. Provides an algorithm to learn from dodging ability, enhancing future dodges.");
		abilityInfo.put("meditate", "Content chip for the RSI program. Triggers a series of rapid synapse firings in order to reawaken dormant sections of the brain for increased cognition.");
		abilityInfo.put("momentum", "Content chip for the RSI program. Chains melee attack energy through to all enemies in the vicinity of the target.");
		abilityInfo.put("noise_cancellation", "Content chip for the RSI program. Emits signals to cancel the owner's noise and light emissions.");
		abilityInfo.put("optimization", "Content chip for the RSI program. Cools another RSI chip plugged into the same dock so that it can be used again immediately.");
		abilityInfo.put("overclock", "Content chip for the RSI program. Allows much faster attacks.");
		abilityInfo.put("overheat", "Content chip for the RSI program. Enhances combat damage, at the cost of health.");
		abilityInfo.put("perpetual_motion", "Content chip for the RSI program. Allows much faster movement.");
		abilityInfo.put("pipeline", "Content chip for the RSI program. Allows for a series of uninterrupted close-range, melee attacks, but exposes the owner to a brief period of diminished defenses.");
		abilityInfo.put("placebo", "Content chip for the RSI program. Heals the owner.");
		abilityInfo.put("radar", "Content chip for the RSI program. Scans the current floor and shows the owner all entities for a brief period of time.");
		abilityInfo.put("rewire", "Content chip for the RSI program. Sends out of a high power beam to interrupt an enemy's object recognition logic, making them attack their friends.");
		abilityInfo.put("superposition", "Content chip for the RSI program. Allows for attacking up to 3 objects at once.");
		abilityInfo.put("supersonic", "Content chip for the RSI program. Melee attacks create a sonic boom, stunning the recipient.");
		abilityInfo.put("wormhole", "Content chip for the RSI program. Teleport to any previously explored location.");
	}
	
	// mine info
	// maps names to descriptions
	public static ObjectMap<String, String> mineInfo = new ObjectMap<String,String>();
	static {
		// The damage words in the texts (minor, medium, massive) follow the same order as the mine
		// multipliers above: 0.8f for proximity, 1 for remote and 2 for timed.
		mineInfo.put("proximity", "Explodes when its heat sensor is triggered. Inflicts minor damage.");
		mineInfo.put("remote", "Synced to the remote detonation protocol (RDP). Explodes when triggered by any detonator. Inflicts medium damage.");
		mineInfo.put("timed", "Configured to blow after a predetermined time. Inflicts massive damage.");
	}
	
	// emitter info
	// maps names to descriptions
	public static ObjectMap<String, String> emitterInfo = new ObjectMap<String,String>();
	static {
		// Five emitter keys, each mapped to its display text.
		emitterInfo.put("attracting", "Emits a signal that attracts beings to its location.");
		emitterInfo.put("repelling", "Emits a signal that repels beings to its location.");
		emitterInfo.put("confusing", "Emits a signal confusing attackers, making them attack their friends.");
		emitterInfo.put("stunning", "Emits a signal that stuns enemies in place.");
		emitterInfo.put("painful", "Emits an extremely high frequency wave, causing pain and damage to the receiver.");
	}
	
	// materials info
	// maps names to descriptions
	public static ObjectMap<String, String> materialInfo = new ObjectMap<String,String>();
	static {
		// These are the same six keys used in validUpgradeItemsByMaterial.
		materialInfo.put("steel_sheets", "Physical build material, used to upgrade basic melee weapons and armors.");
		materialInfo.put("radiation_absorber", "Physical build material, used to upgrade more powerful melee weapons and armors that require EM energy.");
		materialInfo.put("subatomic_bonding", "Physical build material, used to upgrade advanced melee weapons and armors that exploit subatomic effects.");
		materialInfo.put("spare_parts", "Energy build material, used to upgrade basic ranged weapons.");
		materialInfo.put("EM_receptor", "Energy build material, used to upgrade more powerful ranged weapons that rely heavily on electromagnetism.");
		materialInfo.put("quantum_tunneler", "Energy build material, used to upgrade advanced ranged weapons with its ability to pull additional energy from particles in superposition.");
	}
	
	// syringe info
	// maps descriptions
	public static ObjectMap<String, String> syringeInfo = new ObjectMap<String,String>();
	static {
		// Four syringe keys, each mapped to its display text.
		syringeInfo.put("speed", "Syringe containing a potent chemical. Gives a brief speed boost at the cost of health.");
		syringeInfo.put("damage", "Syringe containing a potent chemical. Gives a brief damage boost at the cost of health.");
		syringeInfo.put("absorption", "Syringe containing a potent chemical. Gives a brief absorption boost at the cost of health.");
		syringeInfo.put("dodge", "Syringe containing a potent chemical. Gives a brief dodge boost at the cost of health.");
	}
	
	// helper functions
	public static int getExperienceRequired(int levelNum) {
		// Computes 200 times (1.5 to the levelNum, minus 1) in double, narrows it to float and
		// rounds to the nearest int. So 0 gives 0, 1 gives 100, 2 gives 250, 3 gives 475 and 10
		// gives 11333.
		return MathUtils.round((float)(200*(Math.pow(1.5,levelNum)-1)));
	}
	
	// returns the filename portion used to load the level
	public static String getLevelFilename(int level) {
		// The name changes every ten levels: 11 to 20 gives "dark_lab" and 41 to 50
		// "executive_offices". Any level at or below 10, including 0 and negative numbers, gives
		// "prison".
		if( level <= 10 )
			return "prison";
		else if( level <= 20 )
			return "dark_lab";
		else if( level <= 30 )
			return "armory";
		else if( level <= 40 )
			return "advanced_research_facility";
		else if( level <= 50 )
			return "executive_offices";
		else {
			// Returns null after logging rather than throwing, so a caller receives null for 51 or
			// any higher level.
			System.err.println("Error - invalid level #: " + level);
			return null;
		}
	}
	
	/**
	 * Returns a two-element array with the area display name at index 0 and the "Floor n" label at
	 * index 1.
	 */
	public static String[] getLevelName(int level) {
		// The branches depend on their order. Each "level >= 0 && level <= N" test only sees
		// levels that failed the earlier bands, so 25 fails the 10 and 20 bands and lands on
		// Armory.
		String[] pieces = new String[2];
		
		// Hidden area -k is named for area k. A level above 50 or below -5 logs to stderr, and the
		// method returns null instead of an array.
		if( (level >= 0 && level <= 10) || level == -1)
			pieces[0] = "Prison";
		else if( (level >= 0 && level <= 20) || level == -2 )
			pieces[0] = "Dark Lab";
		else if( (level >= 0 && level <= 30) || level == -3 )
			pieces[0] = "Armory";
		else if( (level >= 0 && level <= 40) || level == -4 )
			pieces[0] = "Advanced Research Facility";
		else if( (level >= 0 && level <= 50) || level == -5 )
			pieces[0] = "Executive Offices";
		else {
			System.err.println("Error - invalid level #: " + level);
			return null;
		}
		
		// For level 23 the remainder gives 3. For negative hidden levels Java's % keeps the sign
		// of the dividend, so -3 gives -3 and the label reads "Floor -3".
		int floorNum;
		// every tenth level (except 0) is floor 10 of its area
		if( level%10 == 0 ) {
			if( level == 0 )
				floorNum = 0;
			else
				floorNum = 10;
		}
		else
			floorNum = level % 10;
		
		// Level 37 passes the 40 band and leaves a remainder of 7, so the result is {"Advanced
		// Research Facility", "Floor 7"}.
		pieces[1] = "Floor " + floorNum;
		return pieces;
	}
	
	// tutorial
	// messages
	public static String msgOpening = "You wake up in a hospital bed feeling woozy. You remember nothing. Walk around a bit and shake it off. Move by tapping on the desired location.";
	/**
	 * The message strings are non-final, so they are not compile-time constants. Static
	 * initializers run top to bottom, so each one must stay above the tip that reads it, or the
	 * tip is built with null.
	 */
	public static String msgMoveCancel1 = "Good. Remember that you can cancel movement in progress by tapping again before movement is complete.";
	public static String msgMoveCancel2 = "Now, try attacking a barrel by clicking on it. Or, run up next to it and click the \"weapon\" button.";
	public static String msgMoveCancel3 = "Remember, you must be 1 tile away to perform a melee attack.";
	public static String msgMoveCancel4 = "By the way, you start off with some items to help you out, so make sure you grab those by walking to them and picking them up with the grab button. They have been placed at the bed side where you woke up.";
	public static String msgBarrel = "Great job! Before you continue on, I should just mention that liquid that came out of the barrel. It's dangerous; just avoid it for now...";
	public static String msgForce = "Your first force melee weapon! These weapons harness the force stat for increased damage, and they also give you an absorption boost based on their raw damage number.";
	public static String msgPrecision = "Your first precision melee weapon! These weapons harness the precision stat for increased damage, and they also give  a dodge boost based on their raw damage number. They also get more surprise attack damage than force weapons.";
	public static String msgRanged = "You got a ranged weapon! They act slightly different from melee. Targeting is required, so clicking the weapon button first will put you in targeting mode, and clicking again will fire.";
	public static String msgHealth = "You've lost health (red meter)! When this goes to zero, you die. Health can be replenished with the red energy orbs floating around the complex.";
	public static String msgCognition = "You've lost cognition (blue meter)! Having reduced cognition negatively effects damage absorption, dodge %, and vision. This resource can be replenished with the blue energy orbs floating around the complex.";
	public static String msgLevel = "You've leveled up! You can now put a stat point into an attribute by clicking on the player level button in the top left corner.";
	public static String msgWorkbench1 = "A workbench like this can be found in each area. It has three primary uses: item construction, item destruction, and Mind Transfer Device (MTD) charging.";
	public static String msgWorkbench2 = "Item construction involves upgrading a weapon or armor. Select an item along with the appropriate amount of physical (and possibly energy) materials, and then clicking the Construct button.";
	public static String msgWorkbench3 = "Item deconstruction breaks down a weapon or armor into usable build materials. Select the item you wish to recycle followed by the Deconstruct button.";
	public static String msgWorkbench4 = "If you have an MTD, you may charge it by selecting 1 physical and 1 energy material from the same tier and then clicking the Charge button.";
	public static String msgWait = "Skipping your turn can be a crucial tactic. Unlike normal turns, waiting allows your next turn to act before enemies can check their surroundings on their next turn, allowing opportunities for surprise attacks.";
	public static String msgDrone = "A surveillance drone sees you and is alerting enemies to your location!";
	public static String msgMTD = "You've obtained a Mind Transfer Device (MTD)! Charge it with build materials to store a clone of your consciousness in case of a fatal wound. Each charge corresponds to 10% chance to correctly restore consciousness, and each tier of build materials can be used for 1 restoration.";
	public static String msgCounter = "You performed a counterattack. These are automatically done when attacking immediately after a dodge.";
	public static String msgEndless = "Welcome to endless mode. All enemies are upgraded and continue to get tougher. Levels are bigger. There are workbenches every 5 levels. See how far you get.";
	
	// tutorial tips
	public static TutorialTip tutOpening = new TutorialTip("tutOpening", msgOpening);
	/**
	 * tutMoveCancel and tutWorkbench are the only tips built from a four-string array; the rest
	 * pass a single string. The first argument is the id that allTutorialNames repeats.
	 */
	public static TutorialTip tutMoveCancel = new TutorialTip("tutMoveCancel", new String[]{msgMoveCancel1,msgMoveCancel2,msgMoveCancel3,msgMoveCancel4});
	public static TutorialTip tutBarrel = new TutorialTip("tutBarrel", msgBarrel);
	public static TutorialTip tutForce = new TutorialTip("tutForce", msgForce);
	public static TutorialTip tutPrecision = new TutorialTip("tutPrecision", msgPrecision);
	public static TutorialTip tutRanged = new TutorialTip("tutRanged", msgRanged);
	public static TutorialTip tutHealth = new TutorialTip("tutHealth", msgHealth);
	public static TutorialTip tutCognition = new TutorialTip("tutCognition", msgCognition);
	public static TutorialTip tutLevel = new TutorialTip("tutLevel", msgLevel);
	public static TutorialTip tutWorkbench = new TutorialTip("tutWorkbench", new String[]{msgWorkbench1,msgWorkbench2,msgWorkbench3,msgWorkbench4});
	public static TutorialTip tutWait = new TutorialTip("tutWait", msgWait);
	public static TutorialTip tutDrone = new TutorialTip("tutDrone", msgDrone);
	public static TutorialTip tutMTD = new TutorialTip("tutMTD", msgMTD);
	public static TutorialTip tutCounter = new TutorialTip("tutCounter", msgCounter);
	public static TutorialTip tutEndless = new TutorialTip("tutEndless", msgEndless);
	
	/**
	 * Lists the 15 tip ids in the same order as the tip fields above. It is a separate literal, so
	 * a new tip's id must be added here by hand.
	 */
	public static String[] allTutorialNames = new String[]{"tutOpening","tutMoveCancel","tutBarrel","tutForce","tutPrecision","tutRanged",
		"tutHealth","tutCognition","tutLevel","tutWorkbench","tutWait","tutDrone","tutMTD","tutCounter","tutEndless"};
	
	// victory info
	public static String victoryInfo = "You have successfully battled\nyour way to the CEO's office\nand used your implants to hack\ninto the QuarkTech network to\nshut the company down forever.\nVengeance is yours.";
	
	// hero info
	public static String heroAddedInfo = "This hero's data has been\nsaved in an empty slot.";
	/**
	 * Like victoryInfo, these texts embed \n, so they break onto new lines at exactly those
	 * points.
	 */
	public static String heroReplaceInfo = "Your hero database is full.\nPlease choose a slot to replace\nwith the new data or to discard it.";
	
	// computer logs
	public static Array<String> computerLogs = new Array<String>();
	static {
		// An ordered Array: entries keep insertion order and this load message is index 0.
		// Inserting a log in the middle shifts the index of every later entry.
		computerLogs.add("QuarkTech Advanced Program Documentation loaded successfully.");
		
		computerLogs.add("Advanced Combat Program\n\nMission: Generic research and development in all combat tactics, techniques, and equipment.");
		
		// Adjacent literals joined with + form a constant expression, so each long entry is a
		// single String built at compile time.
		computerLogs.add("Advanced Combat Program: Weapon Classification\n3/28/33\n\nThere are 3 types of weapons: force melee, precision melee, and ranged. "
				+ "Force melee weapons strike from close range, deal increased damage with points in force, and boost the user's absorption. "
				+ "Precision melee weapons strike from close range, deal increased damage with points in precision, and boost the user's dodge. Surprise attacks are also enhanced. "
				+ "Ranged weapons must be fired from a distance, otherwise they are only 50% as effective. They deal increased damage with points in precision, "
				+ "and have no defense benefits. They also tend to be less powerful compared to melee weapons.");
		
		// A double \n after the heading leaves a blank line before the body, and each single \n
		// starts a new line.
		computerLogs.add("Advanced Combat Program: Workbenches\n3/28/33\n\nBoth weapons and armor can be upgraded at workbenches.\n"
				+ "Melee weapon tiers 1-3 require steel sheets (and additionally spare parts for ranged).\n"
				+ "Melee weapon tiers 4-6 require radiation absorbers (and additionally EM receptors for ranged).\n"
				+ "Melee weapon tiers 7-9 require subatomic bonding (and additionally quantum tunnelers for ranged).\n"
				+ "Armor tiers 1 & 2 require steel sheets.\n"
				+ "Armor tiers 3 & 4 require radiation absorbers.\n"
				+ "Armor tier 5 requires subatomic bonding.\n"
				+ "\nNote: Equipment of the same type can also be combined to add 1 level to the higher of the two items.");
		
		computerLogs.add("Advanced Combat Program: Emitters\n3/28/33\n\n"
				+ "The first round of emitters seems to be successful and will be deployed to the relevant personnel. "
				+ "It should be pretty obvious what each one does, but note that there is a colored stripe to help identify "
				+ "each type more quickly.\nNote: these emitters are quite strong, hopefully the RSI program will provide "
				+ "some resistance to the emitters' effects.");
		
		computerLogs.add("Advanced Combat Program: Mines\n3/28/33\n\n"
				+ "Explosives are critical in a variety of combat situations. We have 3 types available: Timed mines do the most damage, "
				+ "but a certain amount of time must be waited before they detonate. Remote mines do a bit less and the detonation is manually triggered. "
				+ "Proximity mines do the least, but detonate as soon as its proximity sensor is triggered.");
		
		computerLogs.add("Advanced Combat Program: Utility Grenades\n3/28/33\n\n"
				+ "Standard smoke and flash grenades have been in production for some time, and no new research is planned. However, we do anticipate the RSI program helping with resisting the flash grenade's blinding effects.");
		
		computerLogs.add("RSI Program\n\nObjective: Demonstrate feasibility and performance limitations of a subject with RSI enhancements. Further details classified Top Secret.");
		
		computerLogs.add("RSI Program: Subject Alpha 0.7.1\n9/13/38\n\nSubject is passing tests in all categories with no detectable bugs. This may be the first successful demonstration of the RSI program.");
		
		// The 40 percent figures are literals in the text and do not follow HEALTH_PCT or
		// COGNITION_PCT.
		computerLogs.add("RSI Program: Energy Dispersion\n9/13/38\n\nDangerous reaction occured upon initial wiring of the brain. There are red, blue, and purple orbs scattered about the complex. "
				+ "We're not sure what caused them, but they clearly came from the subject. Red orbs restore 40% of his health, blue orbs 40% of his cognition, and purple 40% of both.");
		
		computerLogs.add("RSI Program: Stat Points\n9/13/38\n\nRapid injection of base attributes is also possible with this technology. "
				+ "The subject, after enough experience, can add points to health, cognition, force, precision, rigidity, and dodge. Right now points are permanent, "
				+ "although this is a potential future research opportunity.");
		
		// The 30 in this text is a literal, not DEFAULT_COOL_LENGTH, so changing that constant
		// leaves the wording unchanged.
		computerLogs.add("RSI Program: Ability Chips\n9/13/38\n\nRSI subjects have 4 slots for \"ability chips.\" This is one of the core features of the RSI program. "
				+ "These chips can be swapped out with no reboot of the software, and essentially inject additional code into the host that allow for some extremely useful abilities. "
				+ "Note that each ability chip has a 30 time step cooldown in order to prevent overheating.");
		
		// The 10 percent per charge and the 10 charges are written into the text rather than read
		// from MTD_CHARGES, so the two can drift apart.
		computerLogs.add("RSI Program: Mind Transfer Device (MTD)\n9/13/38\n\nThe final \"skill\" of the RSI program is the ability to upload brain states into a Mind Transfer Device for automatic restoration at a future point in time. Some caveats:\n"
				+ "  1. The device right now must be charged up, and each charge gives the device an additional 10% chance of working. So 10 charges means guaranteed restoration success.\n"
				+ "  2. One a restoration is performed, that tier of charges cannot be reused. To mitigate this bug, we have enabled the MTD to be charged up to 3 times, with the 3 different tiers of materials.\n"
				+ "  3. Charge the 1st tier with a steel sheet + spare part.\n"
				+ "     Charge the 2nd tier with a radiation absorber + EM receptor.\n"
				+ "     Charge the 3rd tier with subatomic bonding and a quantum tunneler.\n"
				+ "The device will attempt a restoration with the energy from the lowest tier available, and continue onward.");
	}
}
