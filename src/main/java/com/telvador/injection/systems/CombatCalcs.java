/*
 * Pure static formulas turning weapon and armor names, upgrade levels and character stats into
 * damage, absorption and dodge values. Raw values scale the tier base by 30 percent per upgrade
 * level; full values add the stat bonus to that same multiplier, and armor can gain a bonus from a
 * force melee weapon. The random methods then scale a full value by a factor drawn between the
 * configured low and high variance.
 */
package com.telvador.injection.systems;

import com.badlogic.gdx.math.MathUtils;
import com.telvador.injection.Armors;
import com.telvador.injection.Constants;
import com.telvador.injection.Weapons;

public class CombatCalcs {
	/**
	 * Absorption per armor tier, indexed 0 to 5; a negative tier is treated as zero absorption in
	 * both armor methods.
	 */
	static int[] armorAbsorps = { 0, 12, 35, 50, 75, 120 };

	// All of these take data in and spit out useful calculated variables
	
	// WEAPON RELATED METHODS
	public static int getRawMeleeForceDamage(String name, int upgrade) { // TODO clean up weapons table!
		int damage;
		if (name.equals("cracked_baton")) {
			damage = Constants.CRACKED_BATON_DAMAGE; // Innate weapon
		} else {
			int tier = Weapons.getWeaponTier(name);
			// E.g. a tier 2 weapon at upgrade 1 gives round(2 * 20 * 1.3) = 52.
			damage = MathUtils.round(tier * 20 * (1 + .3f * upgrade));
		}
		return damage;
	}

	public static int getRawMeleePrecisionDamage(String name, int upgrade) {
		int damage;
		if (name.equals("bent_knife")) {
			damage = Constants.BENT_KNIFE_DAMAGE; // Innate weapon
		} else {
			int tier = Weapons.getWeaponTier(name);
			damage = MathUtils.round(tier * 20 * (1 + .3f * upgrade));
		}

		return damage;
	}

	public static int getRawRangedDamage(String name, int upgrade) {
		int damage;
		if (name.equals("rusty_pistol")) {
			damage = Constants.RUSTY_PISTOL_DAMAGE; // Innate weapon
		} else {
			int tier = Weapons.getWeaponTier(name);
			// Ranged uses 15 per tier instead of 20, so tier 2 at upgrade 1 gives round(2 * 15 *
			// 1.3) = 39.
			damage = MathUtils.round(tier * 15 * (1 + .3f * upgrade));
		}
		return damage;
	}
	
	public static int getRawArmorAbsorption(String name, int upgrade) {
		int tier = Armors.getArmorTier(name);
		return MathUtils.round((tier >= 0 ? armorAbsorps[tier] : 0)  * (1 + .3f * upgrade));
	}
	
	
	// PLAYER STATS RELATED METHODS
	public static int getFullMeleeForceDamage(String name, int upgrade, int force) {
		int base = (name.equals("cracked_baton") ? Constants.CRACKED_BATON_DAMAGE : Weapons.getWeaponTier(name) * 20);
		// The upgrade and stat bonuses add together before multiplying the base, rather than
		// compounding.
		return MathUtils.round(base * (1 + .3f * upgrade + Constants.FORCE_PERCENT * force));
	}

	public static int getFullMeleePrecisionDamage(String name, int upgrade, int precision) {
		int base = (name.equals("bent_knife") ? Constants.BENT_KNIFE_DAMAGE : Weapons.getWeaponTier(name) * 20);
		return MathUtils.round(base * (1 + .3f * upgrade + Constants.PRECISION_MELEE_PERCENT * precision));
	}

	public static int getFullRangedDamage(String name, int upgrade, int precision) {
		int base = (name.equals("rusty_pistol") ? Constants.RUSTY_PISTOL_DAMAGE : Weapons.getWeaponTier(name) * 15);
		return MathUtils.round(base * (1 + .3f * upgrade + Constants.PRECISION_RANGED_PERCENT * precision));
	}
	
	public static int getFullAbsorption(String name, int upgrade, int rigidity, String wepName, int wepUpgrade) {
		int tier = Armors.getArmorTier(name);
		int baseAbsorp = tier >= 0 ? armorAbsorps[tier] : 0;
		// A force melee weapon adds one eighth of its raw damage; e.g. armor tier 2 (35) with no
		// upgrades plus a 52-damage weapon gives round(35 + 6.5) = 42.
		float spikesBonus = (Weapons.isMeleeForce(wepName) ? CombatCalcs.getRawMeleeForceDamage(wepName, wepUpgrade) : 0)/8f;
		return MathUtils.round(baseAbsorp * (1 + .3f * upgrade + Constants.RIGIDITY_PERCENT * rigidity) + spikesBonus);
	}
	
	public static float getDodgeChance(int dodge, String wepName, int wepUpgrade) {
		// A precision melee weapon adds its raw damage divided by 1000, e.g. 52 damage adds 0.052.
		float dodgeWepBonus = (Weapons.isMeleePrecision(wepName) ? CombatCalcs.getRawMeleePrecisionDamage(wepName, wepUpgrade) : 0)/1000f; // Requires precision base dam
		// Base dodge is 0.1 plus the per-point bonus and weapon bonus, capped at MAX_DODGE.
		return Math.min(Constants.MAX_DODGE, .1f + Constants.DODGE_PER_POINT * dodge + dodgeWepBonus);
	}
	

	// RANDOM METHODS
	public static int getRandomMeleeForceDamage(int fullWeaponDamage) {
		// The factor is uniform within the variance bounds and the product is rounded to the
		// nearest integer.
		return MathUtils.round(fullWeaponDamage * MathUtils.random(Constants.damageVarLow, Constants.damageVarHigh));
	}

	public static int getRandomMeleePrecisionDamage(int fullWeaponDamage) {
		return MathUtils.round(fullWeaponDamage * MathUtils.random(Constants.damageVarLow, Constants.damageVarHigh));
	}

	public static int getRandomRangedDamage(int fullWeaponDamage) {
		return MathUtils.round(fullWeaponDamage * MathUtils.random(Constants.damageVarLow, Constants.damageVarHigh));
	}
	
	public static int getRandomAbsorption(int fullAbsorption) {
		// Absorption has its own variance bounds, separate from the damage ones.
		return MathUtils.round(fullAbsorption * MathUtils.random(Constants.absorptionVarLow, Constants.absorptionVarHigh));
	}

}
