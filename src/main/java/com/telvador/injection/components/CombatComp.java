/*
 * Combat state for an entity: level, health and cognition pools, upgrade stats, gear totals, and
 * flags for ranged or melee behaviour, boss status, drops and key cards. The copy constructor
 * carries over stats and some flags.
 */
package com.telvador.injection.components;

import com.badlogic.gdx.utils.Array;

public class CombatComp extends Component {

	// Required:
	public int level, experience;
	public int maxHealth, health;
	public int maxCognition, cognition;
	
	// Optional:
	public boolean ranged = false;
	public boolean meleeForce = true;
	public String projectileTexture = "bullet";
	public int meleeTier = 1;
	public boolean isBoss = false;
	public boolean highPriority = true;
	public boolean stopsPlayerMovement = true;
	public float itemDropChance = 0f; // chance of dropping an item on death
	public boolean hasKeyCard = false;
	/**
	 * Each instance gets its own empty list of held entity ids.
	 */
	public Array<Integer> heldEntities = new Array<Integer>();

	// Pulled from Upgrades:
	public int stat_health, stat_cognition, stat_force, stat_precision, stat_rigidity, stat_dodge;
	   
	// Pulled from Gear:
	public int fullDamage, fullAbsorption;
	public float dodgeChance;
	
	// From Status Effects
	public int prevDodgeTurn = -10;
	
	
	public CombatComp() {
	}

	public CombatComp(int entity) {
		super(entity);
	}
	
	/**
	 * Copies stats, gear totals, ranged, highPriority, itemDropChance and hasKeyCard only.
	 * meleeForce, projectileTexture, meleeTier, isBoss, stopsPlayerMovement, dodgeChance,
	 * heldEntities and prevDodgeTurn keep their field defaults, so a copy fires "bullet" and
	 * starts with an empty held list.
	 */
	public CombatComp(int entity, CombatComp parent) {
		super(entity);
		this.level = parent.level;
		this.experience = parent.experience;
		this.maxHealth = parent.maxHealth;
		this.health = parent.health;
		this.maxCognition = parent.maxCognition;
		this.cognition = parent.cognition;
		this.stat_health = parent.stat_health;
		this.stat_cognition = parent.stat_cognition;
		this.stat_force = parent.stat_force;
		this.stat_precision = parent.stat_precision;
		this.stat_rigidity = parent.stat_rigidity;
		this.stat_dodge = parent.stat_dodge;
		this.fullDamage = parent.fullDamage;
		this.fullAbsorption = parent.fullAbsorption;
		this.ranged = parent.ranged;
		this.highPriority = parent.highPriority;
		this.itemDropChance = parent.itemDropChance;
		this.hasKeyCard = parent.hasKeyCard;
	}
	
}
