/*
 * Holds three static tables of ten weapon names, one per weapon family, where index i holds the
 * weapon of tier i+1. A static initializer builds the reverse name-to-tier map from these tables.
 * The string getters clamp a tier into the table, getWeaponTier looks a name up, and the
 * is-methods test membership with a few special-cased names.
 */
package com.telvador.injection;

import com.badlogic.gdx.utils.ObjectMap;

public class Weapons {
	/**
	 * Index i holds the tier i+1 weapon of its family.
	 */
	private static final String[] meleeForceWeapons = new String[10];
	private static final String[] meleePrecisionWeapons = new String[10];
	private static final String[] rangedWeapons = new String[10];
	private static final ObjectMap<String, Integer> weaponTiers;
	static {
		meleeForceWeapons[0] = "fist";
		meleeForceWeapons[1] = "baton";
		meleeForceWeapons[2] = "mace";
		meleeForceWeapons[3] = "battle_axe";
		meleeForceWeapons[4] = "em_rod";
		meleeForceWeapons[5] = "double_em_rod";
		meleeForceWeapons[6] = "faraday_pole";
		meleeForceWeapons[7] = "quark_rod";
		meleeForceWeapons[8] = "quark_staff";
		meleeForceWeapons[9] = "quark_halberd";
		
		meleePrecisionWeapons[0] = "none";
		meleePrecisionWeapons[1] = "knife";
		meleePrecisionWeapons[2] = "spear";
		meleePrecisionWeapons[3] = "katana";
		meleePrecisionWeapons[4] = "stunner";
		meleePrecisionWeapons[5] = "electroblade";
		meleePrecisionWeapons[6] = "laser_blade";
		meleePrecisionWeapons[7] = "quark_spike";
		meleePrecisionWeapons[8] = "quark_blade";
		meleePrecisionWeapons[9] = "quark_spear";

		rangedWeapons[0] = "none";
		rangedWeapons[1] = "pistol";
		rangedWeapons[2] = "shotgun";
		rangedWeapons[3] = "assault_rifle";
		rangedWeapons[4] = "railgun";
		rangedWeapons[5] = "electrified_railgun";
		rangedWeapons[6] = "laser_gun";
		rangedWeapons[7] = "x_ray_gun";
		rangedWeapons[8] = "gamma_gun";
		rangedWeapons[9] = "spooky_gun";
		
		weaponTiers = new ObjectMap<String, Integer>();
		// Index 0 of the precision and ranged tables ("none") is left out of the map, but "fist"
		// maps to tier 1.
		for (int i=0; i<10; i++) {
			weaponTiers.put(meleeForceWeapons[i], i+1);
			if (i > 0) {
				weaponTiers.put(meleePrecisionWeapons[i], i+1);
				weaponTiers.put(rangedWeapons[i], i+1);
			}
		}
	}
	
	public static String getMeleeForceString(int tier) {
		// Tiers below 2 clamp to index 1 and tiers above 10 to index 9: tier 0 or 1 gives "baton",
		// tier 5 gives index 4 "em_rod", tier 12 gives "quark_halberd".
		return tier < 2 ? meleeForceWeapons[1] : tier > 10 ? meleeForceWeapons[9] : meleeForceWeapons[tier-1];
	}
	public static String getMeleePrecisionString(int tier) {
		return tier < 2 ? meleePrecisionWeapons[1] : tier > 10 ? meleePrecisionWeapons[9] : meleePrecisionWeapons[tier-1];
	}
	public static String getRangedString(int tier) {
		return tier < 2 ? rangedWeapons[1] : tier > 10 ? rangedWeapons[9] : rangedWeapons[tier-1];
	}
	
	public static int getWeaponTier(String name) {
		// Names missing from the map, including "none", report tier 1.
		return weaponTiers.get(name, 1);
	}

	public static boolean isMeleeForce(String name) {
		// "fist" is in the force table but is rejected first, while "cracked_baton" is accepted
		// without being in any table.
		if (name.equals("fist")) return false;
		if (name.equals("cracked_baton")) return true;
		for (String mfName : meleeForceWeapons) {
			if (mfName.equals(name)) return true;
		}
		return false;
	}
	public static boolean isMeleePrecision(String name) {
		// "bent_knife" is accepted without a table entry; any other name must match the precision
		// table exactly.
		if (name.equals("bent_knife")) return true;
		for (String mpName : meleePrecisionWeapons) {
			if (mpName.equals(name)) return true;
		}
		return false;
	}
}
